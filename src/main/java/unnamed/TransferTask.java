/*
 * A task that is both Parcelable and Serializable, so it can be put in Android bundles or written
 * as an object stream. run does the work against a FileSystemManager and a task stack, reports
 * progress, and passes its outcome to ResultCallback.
 */
package unnamed;

import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;

import java.io.IOException;
import java.io.Serializable;

public interface TransferTask extends Parcelable, Serializable {
    void run(TaskStack taskStack, FileSystemManager fs, ProgressListener listener, ResultCallback cb)
            throws AuthRequiredException, IOException, AccessDeniedException, AuthException, NoConnectionException, NotSupportedException, OperationFailedException, DuplicateNameException, CannotWriteException;

    long getProgressTotal();

    interface ResultCallback {
        void onResult(Object result);
    }
}
