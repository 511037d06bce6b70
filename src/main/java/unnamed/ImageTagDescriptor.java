/*
 * Describes tags of an EpsDirectory. Tags 28 and 29 get a pixels suffix, 32 and 33 get a bytes
 * suffix, and tag 30 is mapped to a color mode name. Any other tag is returned as its raw string.
 */
package unnamed;

import com.drew.metadata.eps.EpsDirectory;

public class ImageTagDescriptor extends BaseListAdapter<EpsDirectory> {

    public ImageTagDescriptor(EpsDirectory _directory)
    {
        super(_directory);
    }

    /**
     * Returns a readable description of the value of the given tag.
     */
    @Override
    public String getDescription(int tagType)
    {
        switch (tagType) {
            case 28:
            case 29:
                return getPixelsDescription(tagType);
            case 30:
                return getColorModeName();
            case 32:
            case 33:
                return getBytesDescription(tagType);
            default:
                return directory.getString(tagType);
        }
    }

    public String getColorModeName()
    {
        return getIndexedDescription(30, 1, new String[]{"Grayscale", "Lab", "RGB", "CMYK"});
    }

    public String getBytesDescription(int tagType)
    {
        // If getString returns null, string concatenation yields the text "null bytes".
        return directory.getString(tagType) + " bytes";
    }

    public String getPixelsDescription(int tagType)
    {
        return directory.getString(tagType) + " pixels";
    }

}
