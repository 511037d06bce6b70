package unnamed;

import com.drew.metadata.Directory;

import java.util.HashMap;

/**
 * Directory for Adobe JPEG tags. Tag names come from a fixed map, and the descriptor is attached
 * when the directory is constructed.
 */
public class AdobeJpegDirectory extends Directory {

    /**
     * Constant for the Adobe DCT encode Version of the {@see AdobeJpegDirectory}.
     */
    public static final int TAG_ADOBE_DCT_ENCODE_VERSION = 0x0;
    /**
     * Constant for the Adobe Flags0 of the {@see AdobeJpegDirectory}.
     */
    public static final int TAG_ADOBE_FLAGS_0 = 0x1;
    /**
     * Constant for the Adobe Flags1 of the {@see AdobeJpegDirectory}.
     */
    public static final int TAG_ADOBE_FLAGS_1 = 0x2;
    /**
     * Constant for the Adobe Color Transform of the {@see AdobeJpegDirectory}.
     */
    public static final int TAG_ADOBE_COLOR_TRANSFORM = 0x3;

    private static final HashMap<Integer, String> flagNames;
    static {
        // Built in a local map and assigned once. Every instance returns this same map from
        // getTagNameMap, so a change made through it affects all instances.
        final HashMap<Integer, String> tmpFlagNames = new HashMap<Integer, String>();
        tmpFlagNames.put(TAG_ADOBE_DCT_ENCODE_VERSION, "DCT Encode Version");
        tmpFlagNames.put(TAG_ADOBE_FLAGS_0, "Flags 0");
        tmpFlagNames.put(TAG_ADOBE_FLAGS_1, "Flags 1");
        tmpFlagNames.put(TAG_ADOBE_COLOR_TRANSFORM, "Color Transform");
        flagNames = tmpFlagNames;
    }

    public AdobeJpegDirectory()
    {
        setDescriptor(new AdobeJpegDescriptor(this));
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return flagNames;
    }

    @Override
    public String getName()
    {
        return "Adobe JPEG";
    }
}
