/*
 * Formats the values under keys 513 and 514 of a TrafficStats as received and sent byte counts
 * with a " bytes" suffix; every other key goes to the base formatter.
 */
package unnamed;

public class TrafficFormatter extends ValueFormatter<TrafficStats> {

    public TrafficFormatter(TrafficStats document) {
        super(document);
    }

    @Override
    public String format(int key) {
        switch (key) {
            case 513:
                return formatReceivedBytes();
            case 514:
                return formatSentBytes();
            default:
                break;
        }

        return super.format(key);
    }

    public String formatSentBytes() {
        String value = stats.getValue(514);
        // A missing value gives null instead of "null bytes"; for example "2048" becomes "2048
        // bytes".
        return value == null ? null : value + " bytes";
    }

    public String formatReceivedBytes() {
        String value = stats.getValue(513);
        return value == null ? null : value + " bytes";
    }
}
