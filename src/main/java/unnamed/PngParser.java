package unnamed;

/**
 * A JPEG carries no PNG segment, so this parser declares no segment type and reads nothing.
 */
public class PngParser extends MetadataParser {

    public PngParser() {
        super();
    }
}
