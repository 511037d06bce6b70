package unnamed;

/**
 * Raised by a job when a file's mime type is not valid; {@link MimeTypeErrorHandler} tells the
 * user.
 */
public class MimeTypeJob extends Exception {

    public final String fileName;

    public MimeTypeJob(String fileName) {
        super("Invalid mime type: " + fileName);
        this.fileName = fileName;
    }
}
