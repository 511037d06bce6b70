package unnamed;

/**
 * Lets long-running work poll whether it has been cancelled.
 */
public interface Cancellable {
	/**
	 * Whether this operation has been cancelled or not.
	 *
	 * @return The cancellation status of the entity.
	 */
	boolean isCancelled();
}
