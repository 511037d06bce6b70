package unnamed;

/**
 * Outcome of a write that completes later.
 */
public interface ResultCallback {
    void onFailure();

    void onSuccess();
}
