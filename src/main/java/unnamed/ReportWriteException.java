package unnamed;

/**
 * A report's content could not be written.
 */
public class ReportWriteException extends Exception {

    public ReportWriteException(String message) {
        super(message);
    }
}
