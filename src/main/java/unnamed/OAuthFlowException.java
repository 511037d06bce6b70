package unnamed;

/**
 * An OAuth flow response was rejected, e.g. its state did not match.
 */
public class OAuthFlowException extends Exception {
    public OAuthFlowException(String message) {
        super(message);
    }
}
