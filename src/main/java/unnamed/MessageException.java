/*
 * Checked exception carrying only a message, which is passed to Exception.
 */
package unnamed;

public class MessageException extends Exception {
	public MessageException(String message) {
		super(message);
	}
}
