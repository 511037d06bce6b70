package unnamed;

/**
 * Marks a listener whose source can be dismissed (see CombinedListener).
 */
public interface Dismissible {
}
