/*
 * Contract for a report source that collects MdmServerResponse entries and exposes a count, a
 * status, headers and a byte stream with its length, and that can be flushed or reset.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Map;

public interface DataSource2 {
    boolean contains(MdmServerResponse mdmServerResponse);

    String getName();

    boolean isUpdatedBetween(StatsLookup statsLookup, Date date, Date date2);

    void add(MdmServerResponse mdmServerResponse);

    void flush();

    int getCount();

    int getStatus();

    Map<String, String> getHeaders();

    long getLength();

    DataInputStream openStream();

    /** 0 check-in, 1 usage. */
    int getReportType();

    void reset();
}
