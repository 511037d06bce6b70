/*
 * Adds progress visibility, confirm and dismiss notifications to ItemCallback.
 */
package unnamed;

public interface ProgressCallback extends ItemCallback {

	void setProgressVisible(boolean visible);
	
	void onConfirm();
	
	void onDismissed();
	
}
