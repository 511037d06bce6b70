package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;

/**
 * Per-location settings and credentials of the file systems (tokens, account names, server roots).
 */
public interface Codec {
    /**
     * @throws CacheMissException if nothing is stored under the key
     */
    Optional<String> get(String key) throws CacheMissException;

    void put(String key, String value, boolean persist);

    boolean remove(String key);

    /**
     * Makes the entry of the uri's server known, so that the next {@link #get} does not miss
     */
    void prefetch(Uri uri);
}
