/*
 * Deletes the source node of a move and reports its parent uri as changed, and stores its type in
 * the parcel before the base fields.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

/**
 * Removes the source of a move once its contents have been moved.
 */
public class CleanupJob extends FileJob {

    public CleanupJob(Uri source) {
        super(source, null, null, false);
    }

    public CleanupJob(Parcel in) {
        super(in);
    }

    @Override
    public void run(TaskStack taskStack, FileSystemManager fs, ProgressListener listener, TransferTask.ResultCallback cb) {
        FileNode node = fs.getNode(getSource());
        // Deletes only when the source still exists; a source that is already gone ends the job
        // without error.
        if (node.getFileInfo().exists) {
            node.delete();
        }
        // The parent is reported even when nothing was deleted.
        UriUtils.notifyUriChanged(UriUtils.parentUri(getSource()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type is written first, so a stored job starts with its type.
        out.writeSerializable(JobType.CLEANUP);
        super.writeToParcel(out, flags);
    }
}
