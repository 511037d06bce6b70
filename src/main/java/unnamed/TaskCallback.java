/*
 * Controls dismissal, cancelability and progress display, and exposes a ConsentData controller.
 */
package unnamed;

public interface TaskCallback {
	void dismiss();

	void setCancelable(boolean cancelable);

	void setIndeterminate(boolean indeterminate);

	void setShowProgress(boolean showProgress);

	ConsentData getController();
}
