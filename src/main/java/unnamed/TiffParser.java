package unnamed;

/**
 * A JPEG carries no TIFF segment, so this parser declares no segment type and reads nothing.
 */
public class TiffParser extends MetadataParser {

    public TiffParser() {
        super();
    }
}
