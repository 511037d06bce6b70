package unnamed;

import java.io.IOException;

/**
 * An IOException that carries a message or another failure.
 */
public class WrappedIOException extends IOException {

    public WrappedIOException(String message) {
        super(message);
    }

    public WrappedIOException(Throwable cause) {
        super(cause);
    }
}
