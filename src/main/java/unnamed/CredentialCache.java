package unnamed;

import com.google.common.base.Optional;

/**
 * A key-value store of credentials, kept in memory and optionally persisted.
 */
public interface CredentialCache {
    Optional<String> get(Object key);

    void reset();

    void put(Object key, String value, boolean persist);

    boolean contains(Object key);

    boolean remove(Object key);
}
