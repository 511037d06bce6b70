package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple hash-based trie keyed by bytes; a node's value can be set only once.
 */
public class ByteTrie<T> {
    private final TrieNode<T> root = new TrieNode<T>();
    private int maxLength;

    /**
     * Trie node
     *
     */
    static class TrieNode<T> {
        private final Map<Byte, TrieNode<T>> children;
        private T value;

        public TrieNode() {
            children = new HashMap<Byte, TrieNode<T>>();
            value = null;
        }

        public void setValue(T value) {
            // A node accepts one non-null value. Setting null on an empty node succeeds and leaves
            // it empty.
            if (this.value != null) {
                throw new RuntimeException("Value already set for this trie node");
            }

            this.value = value;
        }
    }

    /**
     * Find best value for byte sub-array.
     *
     * @param key All sub byte-arrays up to current location starting at index 0
     * @return The value or null if none found.
     */
    public T lookup(byte[] key) {
        TrieNode<T> n = root;
        // Starting from the root value means a key with no matching prefix returns the root value,
        // or null if none was set.
        T value = n.value;

        for (byte k : key) {
            // Stops at the first byte with no child and keeps the deepest value seen. This returns
            // the longest matching prefix: with values at "ab" and "abcd", the key "abcx" returns
            // the value of "ab".
            n = n.children.get(k);
            if (n == null) {
                break;
            }
            if (n.value != null) {
                value = n.value;
            }
        }
        return value;
    }

    /**
     * Insert a set of possibilities into the trie.
     *
     * @param withValue The value for the insertion
     * @param parts     Sets of bytes to match against. These will be traversed in order.
     */
    public void insert(T withValue, byte[]... parts) {
        TrieNode<T> n = root;
        int rootOffset = 0;

        // The parts are joined into one path, so insert(v, {a}, {b}) reaches the same node as
        // insert(v, {a, b}).
        for (byte[] part : parts) {
            for (byte p : part) {
                TrieNode<T> next = n.children.get(p);
                if (next == null) {
                    next = new TrieNode<T>();
                    n.children.put(p, next);
                }
                n = next;
                ++rootOffset;
            }
        }

        // A zero-byte path would target the root, which only setRootValue may set.
        if (rootOffset == 0) {
            throw new IllegalArgumentException("Parts must contain at least one byte.");
        }

        // Throws if that path already has a value. In that case maxLength is not updated.
        n.setValue(withValue);
        maxLength = Math.max(maxLength, rootOffset);
    }

    /**
     * Sets the root node value.
     *
     * @param value The value to set at root node.
     */
    public void setRootValue(T value) {
        root.setValue(value);
    }

    /**
     * Returns the current maximum path length of the Trie.
     *
     * @return max path length.
     */
    public int getMaxLength() {
        return maxLength;
    }
}
