package unnamed;

/**
 * Whether an action can be offered in the given context.
 */
public interface ActionCondition<T> {

    boolean isAvailable(T context);
}
