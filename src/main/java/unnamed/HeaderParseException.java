package unnamed;

/**
 * An HTTP header is missing or malformed.
 */
public class HeaderParseException extends Exception {

    public HeaderParseException(String message) {
        super(message);
    }
}
