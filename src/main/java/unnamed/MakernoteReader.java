/*
 * Turns raw Samsung maker-note tag values into readable text. getDescription picks a formatter per
 * tag id and passes any other tag to the base adapter. getDeviceTypeDescription maps the
 * device-type code to a name.
 */
package unnamed;

/**
 * Describes the tags of a {@link SamsungMakernoteDirectory}.
 */
public class MakernoteReader extends BaseListAdapter<SamsungMakernoteDirectory> {

    public MakernoteReader(SamsungMakernoteDirectory directory) {
        super(directory);
    }

    @Override
    public String getDescription(int tagType) {
        switch (tagType) {
            case 0x0001:
                return getVersionBytesDescription(tagType, 2);
            case 0x0002:
                return getDeviceTypeDescription();
            case 0x0100:
            case 0x0120:
                // A stored 0 reads "Off" and a 1 reads "On"; the base helper handles any other
                // value.
                return getIndexedDescription(tagType, "Off", "On");
            default:
                return super.getDescription(tagType);
        }
    }

    public String getDeviceTypeDescription() {
        Integer value = directory.getInteger(0x0002);
        // A missing tag yields null, which keeps an absent tag apart from an unknown code.
        if (value == null) {
            return null;
        }
        switch (value) {
            case 0x1000:
                return "Compact Digital Camera";
            case 0x2000:
                return "High-end NX Camera";
            case 0x3000:
                return "HXM Video Camera";
            case 0x12000:
                return "Cell Phone";
            case 0x300000:
                return "SMX Video Camera";
            default:
                // Codes outside the table keep their decimal value, e.g. 0x4000 gives "Unknown
                // (16384)".
                return String.format("Unknown (%d)", value);
        }
    }
}
