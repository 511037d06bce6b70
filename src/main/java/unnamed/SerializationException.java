package unnamed;

/**
 * Serialized output could not be written.
 */
public class SerializationException extends Exception {

    public SerializationException(String message) {
        super(message);
    }
}
