package unnamed;

/**
 * The code path is not written yet.
 */
public class UnimplementedOperationException extends UnsupportedOperationException {

    public UnimplementedOperationException(String message) {
        super(message);
    }
}
