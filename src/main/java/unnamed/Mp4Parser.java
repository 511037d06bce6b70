package unnamed;

/**
 * A JPEG carries no MP4 segment, so this parser declares no segment type and reads nothing.
 */
public class Mp4Parser extends MetadataParser {

    public Mp4Parser() {
        super();
    }
}
