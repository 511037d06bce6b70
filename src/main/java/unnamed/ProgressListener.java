package unnamed;

/**
 * Hears how far a copy or a transfer has come.
 */
public interface ProgressListener {

    /**
     * @param done  units done so far
     * @param total units in all, or 0 when not known
     */
    void onProgress(long done, long total);
}
