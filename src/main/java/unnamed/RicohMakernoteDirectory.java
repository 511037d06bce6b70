/*
 * Metadata directory for Ricoh makernote tags, mapping four tag numbers to display names through a
 * static table and using a ListItemAdapter as its descriptor.
 */
package unnamed;

import com.drew.metadata.Directory;

import java.util.HashMap;

/**
 * Describes Ricoh makernote tags.
 */
public class RicohMakernoteDirectory extends Directory {

    /**
     * Map of tags to names.
     */
    protected static final HashMap<Integer, String> tagNameMap = new HashMap<Integer, String>();

    static {
        // The map is static and shared by all instances, and getTagNameMap returns it directly
        // rather than a copy.
        tagNameMap.put(0x0001, "Makernote Data Type");
        tagNameMap.put(0x0002, "Version");
        tagNameMap.put(0x0e00, "Print Image Matching (PIM) Info");
        tagNameMap.put(0x2001, "Ricoh Camera Info Makernote Sub-IFD");
    }

    public RicohMakernoteDirectory() {
        this.setDescriptor(new ListItemAdapter(this));
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap() {
        return tagNameMap;
    }

    @Override
    public String getName() {
        return "Ricoh Makernote";
    }
}
