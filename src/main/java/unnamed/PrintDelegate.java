package unnamed;

/**
 * Describes the tags of a {@link PrintImPlugin}: the version as text, every other tag as its hex value.
 */
public class PrintDelegate extends BaseListAdapter<PrintImPlugin> {

    public PrintDelegate(PrintImPlugin directory) {
        super(directory);
    }

    @Override
    public String getDescription(int tagType) {
        if (tagType == 0) {
            return super.getDescription(tagType);
        }
        Integer value = directory.getInteger(tagType);
        return value == null ? null : String.format("0x%08x", value);
    }
}
