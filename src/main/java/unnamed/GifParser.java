package unnamed;

/**
 * A JPEG carries no GIF segment, so this parser declares no segment type and reads nothing.
 */
public class GifParser extends MetadataParser {

    public GifParser() {
        super();
    }
}
