package unnamed;

/**
 * A cache holds no entry for the key.
 */
public class CacheMissException extends Exception {

    public CacheMissException(Object key) {
        super(String.valueOf(key));
    }
}
