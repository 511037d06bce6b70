package unnamed;

/**
 * Told once the stored consent has been loaded.
 */
public interface ConsentCallback {
    void onConsentReady();
}
