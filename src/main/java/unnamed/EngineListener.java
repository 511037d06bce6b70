package unnamed;

/**
 * A listener of an engine component.
 */
public interface EngineListener {
}
