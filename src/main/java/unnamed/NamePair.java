/*
 * Immutable pair of two strings, stored as given with null accepted. Its two concrete subclasses
 * add no state or behaviour and differ only in type.
 */
package unnamed;

public abstract class NamePair {

    private final String first;
    private final String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public static class FirstVariant extends NamePair {
        public FirstVariant(String first, String second) {
            super(first, second);
        }
    }

    public static class SecondVariant extends NamePair {
        public SecondVariant(String first, String second) {
            super(first, second);
        }
    }
}
