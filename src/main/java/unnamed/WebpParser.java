package unnamed;

/**
 * A JPEG carries no WebP segment, so this parser declares no segment type and reads nothing.
 */
public class WebpParser extends MetadataParser {

    public WebpParser() {
        super();
    }
}
