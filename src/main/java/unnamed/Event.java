package unnamed;

/**
 * A value for observers that must act on it once, such as a message: getContent gives it the
 * first time and null afterwards.
 */
public class Event<T> {
    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    public synchronized T getContent() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }

    /** The value, whether handled or not. */
    public T peekContent() {
        return content;
    }
}
