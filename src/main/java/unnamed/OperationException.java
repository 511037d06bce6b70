/*
 * A checked failure type built on the metadata library's CompoundException, carrying a message or
 * a cause.
 */
package unnamed;

/**
 * Thrown when an operation fails.
 */

public class OperationException extends com.drew.lang.CompoundException {
    public OperationException(String msg) {
        super(msg);
    }

    public OperationException(Throwable cause) {
        super(cause);
    }
}
