package unnamed;

import java.util.HashMap;

/**
 * strings related to errors
 */
public final class ReadOnlyErrorMap extends BaseStringMap {
    public ReadOnlyErrorMap() {
        super();
    }

    @Override
    protected HashMap<Integer, String> createStorage() {
        return new HashMap<>();
    }

    /**
     * Loads the file, but containsKey and getStringOrEmpty below ignore whatever was loaded.
     */
    public ReadOnlyErrorMap(final String fileName) {
        super.load(fileName);
    }

    /**
     * @see BaseStringMap#getName()
     */
    @Override
    public String getName() {
        return "Error";
    }

    /**
     * Adding values to the error map directly is not allowed!
     * @see BaseStringMap#put(int, java.lang.Object)
     * @throws UnsupportedOperationException is thrown when this method is called
     */
    @Override
    public void put(int inKey, Object inValue) {
        // Always throws, so put can never add a value.
        throw new UnsupportedOperationException(String.format("Cannot add value to %s.", ReadOnlyErrorMap.class.getName()));
    }

    /**
     * @see BaseStringMap#containsKey(int)
     */
    @Override
    public boolean containsKey(int inKey) {
        // For every key this returns false, and getStringOrEmpty returns "".
        return false;
    }

    /**
     * @see BaseStringMap#getStringOrEmpty(int)
     */
    @Override
    public String getStringOrEmpty(int inKey) {
        return "";
    }
}
