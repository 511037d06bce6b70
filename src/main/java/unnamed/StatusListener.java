/*
 * Callback interface for a finished-state query, completion with a success flag, or a failure's
 * Throwable.
 */
package unnamed;

public interface StatusListener {
	boolean isFinished();

	void onFinished(boolean success);

	void onFailure(Throwable error);

}
