/*
 * Metadata directory for maker-note tags. A static map from tag id to display name, shared by all
 * instances, backs getTagNameMap, and each instance installs a MakernoteReader as its descriptor.
 */
package unnamed;

import com.drew.metadata.Directory;

import java.util.HashMap;

/**
 * Describes tags specific to Samsung cameras
 */
public class SamsungMakernoteDirectory extends Directory {
    /**
     * Filled once in the static block below; tag ids that are not listed there have no name in
     * this map.
     */
    protected static final HashMap<Integer, String> tagNames = new HashMap<>();

    static
    {
        tagNames.put(0x0001, "Maker Note Version");
        tagNames.put(0x0002, "Device Type");
        tagNames.put(0x0003, "Model Id");
        tagNames.put(0x0043, "Camera Temperature");
        tagNames.put(0x0100, "Face Detect");
        tagNames.put(0x0120, "Face Recognition");
        tagNames.put(0x0123, "Face Name");
        tagNames.put(0xA001, "Firmware Name");
    }

    public SamsungMakernoteDirectory()
    {
        setDescriptor(new MakernoteReader(this));
    }


    @Override
    public String getName()
    {
        return "Samsung Makernote";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }
}
