package unnamed;

/**
 * A JPEG carries no BMP segment, so this parser declares no segment type and reads nothing.
 */
public class BmpParser extends MetadataParser {

    public BmpParser() {
        super();
    }
}
