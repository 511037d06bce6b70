package unnamed;

/**
 * A JPEG carries no raw segment, so this parser declares no segment type and reads nothing.
 */
public class RawParser extends MetadataParser {

    public RawParser() {
        super();
    }
}
