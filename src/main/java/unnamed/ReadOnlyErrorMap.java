package unnamed;

import com.drew.metadata.Directory;

import java.util.HashMap;

/**
 * strings related to errors
 */
public final class ReadOnlyErrorMap extends Directory {
    public ReadOnlyErrorMap() {
        super();
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap() {
        return new HashMap<>();
    }

    /**
     * Records the text as an error, but hasTagName and getTagName below ignore it.
     */
    public ReadOnlyErrorMap(final String fileName) {
        super.addError(fileName);
    }

    /**
     * @see Directory#getName()
     */
    @Override
    public String getName() {
        return "Error";
    }

    /**
     * Adding values to the error map directly is not allowed!
     * @see Directory#setObject(int, java.lang.Object)
     * @throws UnsupportedOperationException is thrown when this method is called
     */
    @Override
    public void setObject(int inKey, Object inValue) {
        // Always throws, so put can never add a value.
        throw new UnsupportedOperationException(String.format("Cannot add value to %s.", ReadOnlyErrorMap.class.getName()));
    }

    /**
     * @see Directory#hasTagName(int)
     */
    @Override
    public boolean hasTagName(int inKey) {
        // For every key this returns false, and getTagName returns "".
        return false;
    }

    /**
     * @see Directory#getTagName(int)
     */
    @Override
    public String getTagName(int inKey) {
        return "";
    }
}
