/*
 * Turns the two Adobe JPEG tag values into text and leaves every other tag to the base class.
 */
package unnamed;

/**
 * Describes the tags of an {@link AdobeJpegDirectory}.
 */
public class AdobeJpegDescriptor extends BaseListAdapter<AdobeJpegDirectory> {

    public AdobeJpegDescriptor(AdobeJpegDirectory directory) {
        super(directory);
    }

    @Override
    public String getDescription(int tagType) {
        switch (tagType) {
            case AdobeJpegDirectory.TAG_ADOBE_COLOR_TRANSFORM:
                return getIndexedDescription(tagType, "Unknown (RGB or CMYK)", "YCbCr", "YCCK");
            case AdobeJpegDirectory.TAG_ADOBE_DCT_ENCODE_VERSION:
                Integer version = directory.getInteger(tagType);
                // A missing tag gives null. Otherwise the number prints in decimal, so 0x64 shows
                // as 100.
                return version == null ? null : version == 0x64 ? "100" : Integer.toString(version);
            default:
                return super.getDescription(tagType);
        }
    }
}
