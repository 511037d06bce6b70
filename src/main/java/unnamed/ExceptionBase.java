package unnamed;

/**
 * Base of the error types that an Outcome can carry.
 */
public class ExceptionBase extends Exception {
}
