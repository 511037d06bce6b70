package unnamed;

/**
 * Hears the request of an {@link HttpTask}, on its worker thread.
 */
public interface HttpCallback {
    void onRequestStart();

    /** Status 200 with the response body */
    void onSuccess(int status, byte[] body);

    /** Any other status, -1 when no response came, or a cancelled task */
    void onError(int status, byte[] body);
}
