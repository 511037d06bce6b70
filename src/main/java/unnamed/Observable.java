package unnamed;

/**
 * Marks a listener whose source can be watched (see CombinedListener).
 */
public interface Observable {
}
