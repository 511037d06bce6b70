package unnamed;

/**
 * A listener that a data source notifies.
 */
public interface ItemCallback {
}
