package unnamed;

import com.drew.metadata.exif.ExifReader;

/**
 * Reads the Exif (APP1) segment.
 */
public class ExifParser extends MetadataParser {

    public ExifParser() {
        super(new ExifReader());
    }
}
