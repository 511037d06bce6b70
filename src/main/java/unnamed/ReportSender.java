/*
 * Builds a report as UTF-8 XML, compresses it with zlib (Deflater) into a temp file in the cache
 * directory, and exposes that file as a DataSource2. isUpdatedBetween stores the stats store and
 * period, asks the subclass through shouldSendReport whether to report, then writeReport emits
 * mdmserver, id and device sections and the subclass content. The file is kept only if writing
 * completed uncancelled; openStream, getLength and flush then read it. Failure counts and response
 * codes are persisted in the StatsLookup under keys chosen by getReportType: 0 for check-in and 1
 * for usage.
 */
package unnamed;

import android.os.Environment;
import android.util.Xml;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.xmlpull.v1.XmlSerializer;

import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;

/**
 * Zlib compression on a report on disk.
 */
public abstract class ReportSender implements DataSource2 {

    /**
     * Holds the stats store passed to isUpdatedBetween; every persisted counter, time and response
     * code is read from or written to it.
     */
    StatsLookup reportPeriodStart;
    /**
     * The period end (newEndDate), written as report_end_time.
     */
    Date reportEndDate;
    /**
     * Holds the period start (prevEndDate), written as report_start_time.
     */
    Date reportPeriodEnd;
    private ReportContext reportContext;

    /**
     * Null when no report file exists; replaced by each createReportFile and nulled by
     * deleteReportFile.
     */
    private File reportFile;
    private Date currentTime;
    private DateFormat dateFormat;
    /**
     * Parsed from the store before each report; null omits the lastupdate attribute.
     */
    private Date lastCommandResponseTime;

    /**
     * @param sreportContext the stats context
     */
    ReportSender(ReportContext sreportContext) {
        this.reportContext = sreportContext;
    }

    /**
     * Writes the opening of the document(xml) for mdmserver.
     *
     * @throws IOException if it can't write it
     */
    private void writeMdmServerStart(XmlSerializer serializer) throws IOException {
        // The protocol value is written as an attribute of the still-open mdmserver tag.
        serializer.startTag("", "mdmserver");
        writeFieldFromContext(serializer, "protocol");
    }

    /**
     * Creates a new temporary report file in the cache directory.
     */
    private void createReportFile() throws IOException {
        // Any earlier report file is removed first, so only one temp file exists per instance.
        deleteReportFile();
        reportFile = File.createTempFile("mdm_report", "zlib", reportContext.getContext()
                .getCacheDir());
    }

    /**
     * Deletes the report file.
     */
    private void deleteReportFile() {
        if (reportFile != null) {
            reportFile.delete();
            reportFile = null;
        }
    }

    /**
     * The time is captured once per report and reused, so utctime and currentupdate match and
     * repeated calls within one report return the same value.
     */
    private Date getCurrentTime() {
        if (currentTime == null) {
            currentTime = new Date();
        }

        return currentTime;
    }

    private DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return dateFormat;
    }

    private String formatLastCommandTime() {
        return lastCommandResponseTime == null ? null : getDateFormat().format(
                lastCommandResponseTime);
    }

    /**
     * Runs the report. The method is blocking until the report is saved to the cache directory.
     *
     * @return true, if the report is successfully generated and saved.
     */
    private boolean writeReport() {
        Object[] objs = {
                reportPeriodEnd == null
                ? -1L : reportPeriodEnd.getTime(),
                reportEndDate == null
                ? -1L : reportEndDate.getTime()
        };
        boolean written = false;
        // Clears the cached time so this report gets a fresh timestamp shared by all its fields.
        currentTime = null;
        FileOutputStream fileOut = null;
        DeflaterOutputStream zipOut = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            createReportFile();
            fileOut = new FileOutputStream(reportFile);
            zipOut = new DeflaterOutputStream(fileOut);
            serializer.setOutput(new OutputStreamWriter(zipOut, "UTF-8"));
            // Declares the document standalone.
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            writeMdmServerStart(serializer);
            writeIdSection(serializer, formatLastCommandTime(), getCurrentTimestamp());
            writeDeviceSection(serializer);

            // On cancellation the content is skipped but the closing tags are still written.
            if (!isCancelled()) {
                writeContent(serializer);
            }
            writeMdmServerEnd(serializer);
            serializer.endDocument();
            // Flushing and closing finish the deflate stream before the file is judged complete.
            zipOut.flush();
            zipOut.close();
            // Cancellation during content writing still yields false, so the finally block deletes
            // the file.
            written = !isCancelled();
            return written;
        } catch (ReportWriteException e) {
            Object[] errorArgs = {
                    getReportType(), e.getMessage()
            };
            return false;
        } catch (Exception e) {
            Object[] errorArgs = {
                    getReportType(), e.getMessage()
            };
            return false;
        } finally {
            // The streams are closed here as well, to cover failures before the normal close;
            // errors are ignored.
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException ignored) {
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ignored) {
                }
            }
            // the file is kept only when the report was written completely
            if (!written) {
                deleteReportFile();
            }
        }
    }

    /**
     * A missing key yields an empty string, which DateHelper.parse turns into the stored time.
     */
    private void loadLastCommandTime() {
        String lastCommandResponseTimeStr = reportPeriodStart.getString(
                "last_command_response_time", "");
        lastCommandResponseTime = DateHelper.parse(lastCommandResponseTimeStr);
    }

    /**
     * Returns true only when a report was requested by shouldSendReport and written in full.
     */
    @Override
    public boolean isUpdatedBetween(StatsLookup stats, Date prevEndDate, Date newEndDate) {
        // The period is stored first so shouldSendReport and the writers see the new store and
        // dates.
        setReportPeriod(stats, prevEndDate, newEndDate);
        boolean reportChanged = false;
        if (shouldSendReport()) {
            loadLastCommandTime();
            reportChanged = writeReport();
        }
        return reportChanged;
    }

    Cancellable getContext() {
        return reportContext;
    }

    /**
     * Each call opens a new stream on the report file, which the caller must close; it returns
     * null on FileNotFoundException.
     */
    @Override
    public final DataInputStream openStream() {
        try {
            return new DataInputStream(new FileInputStream(reportFile));
        } catch (FileNotFoundException e) {
            Object[] objs = {
                    e.getMessage()
            };
        }
        return null;
    }

    /**
     * Returns the stored failure count for the report type, or 0 for types other than 0 and 1.
     */
    @Override
    public int getStatus() {
        int status = 0;
        switch (getReportType()) {
        case 0:
            status = reportPeriodStart.getInt("checkin_report_failure_count", 0);
            break;
        case 1:
            status = reportPeriodStart.getInt("usage_report_failure_count", 0);
            break;
        }
        return status;
    }

    @Override
    protected void finalize() {
        // Removes the temp file when this object is finalized.
        deleteReportFile();
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Copies the current report into mdm/backup on external storage, named by current
     * milliseconds, a dash and the subclass suffix.
     */
    @Override
    public final void flush() {
        File backupDir = new File(Environment.getExternalStorageDirectory()
                + "/mdm/backup/");
        backupDir.mkdirs();
        File backupFile = new File(backupDir, System.currentTimeMillis() + "-" + getBackupSuffix());
        FileUtils.copyFile(reportFile, backupFile);
    }

    @Override
    public long getLength() {
        // 0 when no report file exists.
        return reportFile != null ? reportFile.length() : 0;
    }

    String getCurrentTimestamp() {
        return getDateFormat().format(this.getCurrentTime());
    }

    String formatReportEnd() {
        return getDateFormat().format(reportEndDate);
    }

    /**
     * Reads the count through getStatus and stores it plus one as a string, so 2 becomes "3";
     * other types are left unchanged.
     */
    void incrementFailureCount() {
        int failureCount = getStatus();
        switch (getReportType()) {
        case 0:
            reportPeriodStart.putString("checkin_report_failure_count",
                    String.valueOf(failureCount + 1));
            break;
        case 1:
            reportPeriodStart.putString("usage_report_failure_count",
                    String.valueOf(failureCount + 1));
            break;
        }
    }

    boolean isCancelled() {
        return reportContext.isCancelled();
    }

    /**
     * Stores "0" under the key for the report type.
     */
    void resetFailureCount() {
        switch (getReportType()) {
        case 0:
            this.reportPeriodStart.putString("checkin_report_failure_count", String.valueOf(0));
            break;
        case 1:
            this.reportPeriodStart.putString("usage_report_failure_count", String.valueOf(0));
            break;
        }
    }

    /**
     * Sets the stats report period.
     *
     * @param stats the stats store
     * @param start the starting date of the report period
     * @param end   the ending date of the report period
     */
    private void setReportPeriod(StatsLookup stats, Date start, Date end) {
        this.reportPeriodStart = stats;
        this.reportPeriodEnd = start;
        this.reportEndDate = end;
    }

    /**
     * Write the ID section of the document.
     *
     * @param serializer the serializer to use
     * @throws IOException if the IO operations fail
     */
    private void writeIdSection(XmlSerializer serializer, String lastUpdateTimestamp,
            String currentUpdateTimestamp) throws IOException {
        // Every value is an attribute of the id tag; utctime and currentupdate get the same
        // timestamp.
        serializer.startTag("", "id");
        writeFieldFromContext(serializer, "guid");
        writeFieldFromContext(serializer, "osversion");
        writeFieldFromContext(serializer, "mdmversion");
        writeFieldFromContext(serializer, "brandedversion");
        writeFieldFromContext(serializer, "ostypeid");
        if (!StringUtils2.isEmpty(lastUpdateTimestamp)) {
            writeElement(serializer, "lastupdate", lastUpdateTimestamp);
        }
        writeElement(serializer, "utctime", currentUpdateTimestamp);
        writeElement(serializer, "currentupdate", currentUpdateTimestamp);
        serializer.endTag("", "id");
    }

    /**
     * Records times since the last report and other stats.
     *
     * @param serializer The xml serializer
     */
    private void writeReportStats(XmlSerializer serializer) throws IOException {
        // Only usage reports (type 1) carry the period bounds.
        if (getReportType() == 1) {
            // usage report only
            writeElement(serializer, "report_start_time", reportPeriodEnd);
            writeElement(serializer, "report_end_time", reportEndDate);
        }

        String lastReportResponseCode = reportPeriodStart.getString("last_report_response_code",
                "-1");
        // All durations below are measured from this one instant, not from the cached report time.
        long currentTime = System.currentTimeMillis();
        // A stored code of "-1", or no code at all, makes the attempt time -1 regardless of the
        // stored attempt time.
        boolean hasNeverSentSuccessfulReport = StringUtils2.equalsNullSafe(
                lastReportResponseCode, "-1");

        // usage report sending related values
        writeElement(serializer, "time_since_last_successful_report",
                secondsSince("last_report_success_time", currentTime, -1));
        writeElement(serializer, "time_since_last_report_attempt",
                hasNeverSentSuccessfulReport ? -1 : secondsSince("last_report_attempt_time", currentTime, -1));
        writeElement(serializer, "report_failure_count",
                reportPeriodStart.getString("usage_report_failure_count", "-1"));
        writeElement(serializer, "engine_start_count_since_last_report",
                reportPeriodStart.getString("engine_start_since_last_report_count", "-1"));
        writeElement(serializer, "last_report_response_code", lastReportResponseCode);

        // check in related values
        writeElement(serializer, "time_since_last_successful_checkin",
                secondsSince("last_checkin_success_time", currentTime, -1));
        writeElement(serializer, "time_since_last_checkin_attempt",
                secondsSince("last_checkin_attempt_time", currentTime, -1));
        writeElement(serializer, "checkin_failure_count",
                reportPeriodStart.getString("checkin_report_failure_count", "-1"));
        writeElement(serializer, "engine_start_count_since_last_checkin",
                reportPeriodStart.getString("engine_start_since_last_checkin_count", "-1"));
        writeElement(serializer, "last_checkin_response_code",
                reportPeriodStart.getString("last_checkin_response_code", "-1"));

        // opt-in related values
        writeElement(serializer, "time_since_opt_in",
                secondsSince("last_opt_in_time", currentTime, -1));
        writeElement(serializer, "permissions_bitmask",
                ConsentChecker.getPermissionsBitmask(reportContext.getContext()));
    }

    protected String mccOrDefault(MobileNetwork network) {
        // Null networks map to "-1", matching the other missing-value defaults in the report.
        return network == null ? "-1" : network.getMcc();
    }

    protected String mncOrDefault(MobileNetwork network) {
        return network == null ? "-1" : network.getMnc();
    }

    /**
     * Writes the end of the mdmserver document.
     *
     * @throws IOException if it can't write it
     */
    private void writeMdmServerEnd(XmlSerializer serializer) throws IOException {
        serializer.endTag("", "mdmserver");
    }

    /**
     * Writes the report content.
     *
     * @param serializer the serializer to use
     * @throws IOException if the IO operations fail
     */
    protected abstract void writeContent(XmlSerializer serializer) throws IOException,
            ReportWriteException;

    @Override
    public abstract int getReportType();

    /**
     * Returns the name of the backup file's suffix.
     *
     * @return the name of the backup file's suffix
     */
    protected abstract String getBackupSuffix();

    /**
     * Returns whether the report should be generated.
     *
     * @return whether the report should be generated
     */
    protected abstract boolean shouldSendReport();

    void writeEndTag(XmlSerializer serializer, String table) throws IOException {
        serializer.endTag("", table);
    }

    void writeElement(XmlSerializer serializer, String attribute, int value) throws IOException {
        writeElement(serializer, attribute, String.valueOf(value));
    }

    /**
     * writeElement adds attributes, so every value written after this call lands on this tag until
     * a child tag is started.
     */
    void writeTagWithTable(XmlSerializer serializer, String startTag, String table) throws IOException {
        serializer.startTag("", startTag);

        if (table != null) {
            writeElement(serializer, "table", table);
        }
    }

    void writeElement(XmlSerializer serializer, String attribute, long value) throws IOException {
        writeElement(serializer, attribute, String.valueOf(value));
    }

    void writeFieldFromContext(XmlSerializer serializer, String key) throws IOException {
        writeElement(serializer, key, reportContext.getField(key));
    }

    /**
     * The date is formatted by DateHelper, not by the UTC format used for the id timestamps.
     */
    void writeElement(XmlSerializer serializer, String attribute, Date value) throws IOException {
        writeElement(serializer, attribute, DateHelper.format(value));
    }

    void writeElement(XmlSerializer serializer, String attribute, String value) throws IOException {
        writeAttribute(serializer, attribute, value, "");
    }

    /**
     * Produces a table tag with table="device", holding one d tag with id 1, the device fields and
     * the report stats as attributes.
     */
    private void writeDeviceSection(XmlSerializer serializer) throws IOException {
        writeTagWithTable(serializer, "table", "device");
        writeStartTag(serializer, "d");
        writeElement(serializer, "id", "1");
        writeFieldFromContext(serializer, "manufacturer");
        writeFieldFromContext(serializer, "model");
        writeFieldFromContext(serializer, "screen_size");
        writeReportStats(serializer);
        writeEndTag(serializer, "d");
        writeEndTag(serializer, "table");
    }

    /**
     * A null value becomes defaultValue, or an empty string if that is also null. The value passes
     * through StringUtils2.removeMatches before it is written. If writing throws, the raw
     * defaultValue is written instead; writeElement passes an empty string.
     */
    void writeAttribute(XmlSerializer serializer, String field, String value, String defaultValue) throws IOException {
        if (value == null) {
            value = defaultValue == null ?  "" : defaultValue;
        }
        try {
            serializer.attribute("", field, StringUtils2.removeMatches(value));
        } catch (Exception e) {

            String msg = ("Caught an exception when trying to attribute " + field
                    + " with value " + value);

            serializer.attribute("", field, defaultValue);
        }
    }

    /**
     * Returns whole seconds from the stored time to currentTime. A time 1500 ms earlier gives 1, a
     * missing key gives defaultValue, and an unparsable time gives -1 whatever the default.
     */
    private long secondsSince(String key, long currentTime, int defaultValue) {
        String timeString = reportPeriodStart.getString(key, "");
        long result;

        if (StringUtils2.isEmpty(timeString)) {
            result = defaultValue;
        } else {
            Date startTime = DateHelper.parse(timeString);
            result = startTime == null ? -1 : (currentTime - startTime.getTime()) / 1000;
        }

        return result;
    }

    void recordResponseCode(int responseCode) {

        // A code of 0 is stored as 999.
        if (responseCode == 0) {
            responseCode = 999;
        }

        // Any type other than 1 is recorded under the check-in key.
        switch (this.getReportType()) {
        case 0:
        default:
            reportPeriodStart.putString("last_checkin_response_code", String.valueOf(responseCode));
            break;
        case 1:
            reportPeriodStart.putString("last_report_response_code", String.valueOf(responseCode));
            break;
        }
    }

    void writeStartTag(XmlSerializer serializer, String startTag) throws IOException {
        // Opens a tag without the table attribute.
        writeTagWithTable(serializer, startTag, null);
    }
}
