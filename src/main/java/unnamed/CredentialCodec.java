package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;

/**
 * A {@link Codec} kept in a {@link CredentialCache}.
 */
public final class CredentialCodec implements Codec {
    private final CredentialCache store;

    public CredentialCodec(CredentialCache store) {
        this.store = store;
    }

    @Override
    public Optional<String> get(String key) throws CacheMissException {
        if (!store.contains(key)) throw new CacheMissException(key);
        return store.get(key);
    }

    @Override
    public void put(String key, String value, boolean persist) {
        store.put(key, value, persist);
    }

    @Override
    public boolean remove(String key) {
        return store.remove(key);
    }

    /**
     * Stores an empty root for the uri's server (scheme and authority) unless one is stored.
     */
    @Override
    public void prefetch(Uri uri) {
        String key = uri.getScheme() + "://" + uri.getAuthority();
        if (!store.contains(key)) store.put(key, "", false);
    }
}
