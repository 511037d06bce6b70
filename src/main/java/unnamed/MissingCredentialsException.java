package unnamed;

/**
 * A sign-in step was reached without the credentials it needs.
 */
public class MissingCredentialsException extends IllegalStateException {

    public MissingCredentialsException(String message) {
        super(message);
    }
}
