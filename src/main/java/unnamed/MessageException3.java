/*
 * Operation exception that carries only a reason text, handed to OperationException.
 */
package unnamed;

public class MessageException3 extends OperationException {
    public MessageException3(String reason) {
        super(reason);
    }
}
