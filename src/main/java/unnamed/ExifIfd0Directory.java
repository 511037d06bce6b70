/*
 * A metadata-extractor directory for Exif IFD0 tags. A shared static map is filled once with the
 * standard Exif tag names from ExifDirectoryBase, each instance gets an ExifIfd0Descriptor, and
 * the directory reports its name as "Exif IFD0".
 */
package unnamed;

import com.drew.metadata.exif.ExifDirectoryBase;

import java.util.HashMap;

public class ExifIfd0Directory extends ExifDirectoryBase
{
    protected static final HashMap<Integer, String> TAG_NAMES = new HashMap<>();

    static
    {
        ExifDirectoryBase.addExifTagNames(TAG_NAMES);
    }

    public ExifIfd0Directory()
    {
        setDescriptor(new ExifIfd0Descriptor(this));
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        return TAG_NAMES;
    }

    @Override
    public String getName()
    {
        return "Exif IFD0";
    }
}
