/*
 * An OperationException that carries only a message string.
 */
package unnamed;

public class MessageException2 extends OperationException {

    public MessageException2(String message) {
        super(message);
    }
}
