/*
 * Builds a ReportSender as an anonymous subclass whose content writes one usage table tag. It
 * checks that the report's stream inflates to XML containing the protocol, device, start-time and
 * usage parts. It also checks that the failure counter shows through getStatus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.zip.InflaterInputStream;

/**
 * Job 5: the first commit has no concrete report and no sender, so this builds a usage report
 * through ReportSender's own steps and reads what it writes; failures are counted in mdm.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

  private final Application context = RuntimeEnvironment.getApplication();

  @Test
  public void writesTheCompressedReportAndCountsFailures() throws Exception {
    StatsLookup lookup = new StatsLookup(context);
    // Only writeContent produces output; the other overrides return fixed values, with
    // shouldSendReport always true.
    ReportSender report = new ReportSender(new ReportContext(context)) {
      @Override protected void writeContent(XmlSerializer serializer) throws java.io.IOException {
        writeTagWithTable(serializer, "table", "usage");
        writeEndTag(serializer, "table");
      }
      @Override public int getReportType() { return 1; }
      @Override protected String getBackupSuffix() { return "usage"; }
      @Override protected boolean shouldSendReport() { return true; }
      @Override public boolean contains(MdmServerResponse response) { return false; }
      @Override public String getName() { return "usage"; }
      @Override public void add(MdmServerResponse response) { }
      @Override public int getCount() { return 0; }
      @Override public void reset() { }
    };

    // The window runs from the epoch to 86400000 ms, one day later.
    assertTrue(report.isUpdatedBetween(lookup, new Date(0L), new Date(86400000L)));
    assertTrue(report.getLength() > 0);
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    // The stream's bytes are zlib-compressed, so InflaterInputStream restores the XML before it is
    // searched.
    try (DataInputStream in = report.openStream(); InflaterInputStream inflated = new InflaterInputStream(in)) {
      byte[] buffer = new byte[4096];
      // read returns -1 at the end, which stops the loop; a zero-length read would also end it.
      for (int n; (n = inflated.read(buffer)) > 0; ) {
        xml.write(buffer, 0, n);
      }
    }
    String text = xml.toString("UTF-8");
    // Each assert prints the whole XML if it fails.
    assertTrue(text, text.contains("<mdmserver protocol=\"1\""));
    assertTrue(text, text.contains("table=\"device\""));
    assertTrue(text, text.contains("report_start_time="));
    assertTrue(text, text.contains("table=\"usage\""));

    report.incrementFailureCount();
    report.incrementFailureCount();
    // Two increments give a status of 2, and the reset brings it back to 0.
    assertEquals(2, report.getStatus());
    report.resetFailureCount();
    assertEquals(0, report.getStatus());
  }
}
