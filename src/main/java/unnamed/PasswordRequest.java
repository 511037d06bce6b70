package unnamed;

import android.net.Uri;

/**
 * Raised when a file can only be read with a password; {@link PasswordPromptHandler} asks for it.
 */
public class PasswordRequest extends DocumentFileException {

    public final Uri uri;
    /** The user name or key that the password goes with; may be null. */
    public final String credentials;

    public PasswordRequest(Uri uri, String credentials) {
        super("Password needed for " + uri);
        this.uri = uri;
        this.credentials = credentials;
    }
}
