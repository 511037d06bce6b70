/*
 * Abstract exception that keeps a public message in its superclass and a separate detail message,
 * returned by getExceptionMessage.
 */
package unnamed;

@SuppressWarnings("serial")
abstract class DetailedException extends WrappedIOException {

	private String detailMessage = null;

	DetailedException(String strPublicMessage, String strDetailMessage) {

		super(strPublicMessage);
		
		detailMessage = strDetailMessage;
	}

	public String getExceptionMessage() {
		return detailMessage;
	}
}
