package unnamed;

import com.drew.metadata.xmp.XmpReader;

/**
 * Reads the XMP (APP1) segment.
 */
public class XmpParser extends MetadataParser {

    public XmpParser() {
        super(new XmpReader());
    }
}
