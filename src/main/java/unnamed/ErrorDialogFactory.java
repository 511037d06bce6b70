package unnamed;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Builds the dialog for an error: the retry dialog for an unreachable server, else a message
 * dialog with "no connection" for network failures, the exception's own message otherwise, and a
 * general text when it has none.
 */
public final class ErrorDialogFactory {

    private ErrorDialogFactory() {
    }

    public static BaseDialogFragment create(String title, Exception error) {
        if (error instanceof NoConnectionException) {
            return NoConnectionDialog.newInstance(null, (NoConnectionException) error);
        }
        return MessageDialogs.create(title, messageOf(error));
    }

    static String messageOf(Exception error) {
        ASTRO app = ASTRO.getInstance();
        if (isConnectionError(error)) {
            return app.getString(R.string.connection_failed);
        }
        String message = error == null ? null : error.getLocalizedMessage();
        return message != null ? message : app.getString(R.string.unknown_exception_occurred);
    }

    private static boolean isConnectionError(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof SocketTimeoutException) {
                return true;
            }
        }
        return false;
    }
}
