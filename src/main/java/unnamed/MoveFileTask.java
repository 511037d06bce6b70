package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.filesystem.OperationCallback;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Moves one source into a destination parent. It first tries a single createFile, then falls back
 * to creating the entry and copying, with a CleanupJob queued for the source.
 */
public class MoveFileTask extends FileJob {

    public MoveFileTask(Uri sourceUri, Uri destinationUri, String newName, boolean replaceExisting) {
        super(sourceUri, destinationUri, newName, replaceExisting);
    }

    @Override
    public void run(final TaskStack q, FileSystemManager fs, ProgressListener listener, TransferTask.ResultCallback callback)
            throws AuthRequiredException, IOException, AccessDeniedException, AuthException, NoConnectionException,
            NotSupportedException, OperationFailedException, DuplicateNameException, CannotWriteException {
        Uri newParent = getDestination();
        Uri src = getSource();
        FileNode srcNode = fs.getNode(src);
        FileInfo srcInfo = srcNode.getFileInfo();
        // A missing source ends the job with no result and no callback.
        if (!srcInfo.exists) return; 

        Logs.verbose(this, "MOVE URIS ", UriUtils.parentUri(srcInfo.uri()), " ", newParent);

        // Moving into the current parent, or into the source's own subtree, does nothing and skips
        // the callback.
        if (UriUtils.sameLocation(UriUtils.parentUri(srcInfo.uri()), newParent) ||
                UriUtils.isPathPrefix(srcInfo.uri(), newParent)) {
            return;
        }

        // Try to see if we can do a cheap move
        FileInfo dst = null;
        boolean succeeded = false;
        try {
            Logs.verbose(this, "moving ", src, " intoto ", newParent);
            // After the user has seen a conflict once, merge (the conflict-checked flag) makes this call replace the
            // existing entry.
            dst = srcNode.createFile(newParent, newName, merge || overwrite);
            succeeded = true;
        } catch (NotSupportedException e) {
            Logs.error(this, e);
        } catch (CannotWriteException e) {
            Logs.error(this, e);
        } catch (AlreadyExistsException e) {
            FileInfo conflict = fs.getNode(e.uri).getFileInfo();
            // The first conflict goes to the caller as a DuplicateNameException. Once
            // merge is set, the error is dropped and the fallback below runs.
            if (!merge && !overwrite) {
                throw new DuplicateNameException(
                        srcInfo.uri(), conflict.uri(), conflict.name, false, false, true);
            }
        }
        // Set only when the first attempt succeeded, so a conflict in createChild below still reaches the user.
        if (succeeded) merge = true;

        Logs.verbose(this, "duplicating ", succeeded);

        if (succeeded) {
            setResult(dst);
        } else {
            // Create a new node on the destination with the attributes of the source
            FileInfo.FileInfoBuilder builder = FileInfo.builder(srcInfo);
            if (this.newName != null) {
                builder.name = this.newName;
            }

            try {
                dst = fs.getNode(newParent).createChild(builder.build(), merge || overwrite);
            }
            catch (AlreadyExistsException e) {
                FileInfo conflict = fs.getNode(e.uri).getFileInfo();
                throw new DuplicateNameException(srcInfo.uri(), conflict.uri(), conflict.name);
            } catch (NotSupportedException e) {
                FileNode parentNode = fs.getNode(newParent);
                // if this is a callback style file system, notify a callback
                if (parentNode instanceof OperationCallback) {
                    ((OperationCallback) parentNode).onFile(
                            builder.build(), merge || overwrite, srcNode, listener);
                    // The parent node takes the file itself, and the cleanup job removes the
                    // source afterwards.
                    FileJob cleanup = new CleanupJob(src);
                    cleanup.setSize(srcInfo.size);
                    q.pushTop(cleanup);
                    return;
                }
                throw e;
            }
            merge = true;

            if (srcInfo.isDir) {
                // Fetch all the children.
                List<FileInfo> children = srcNode.listFiles();

                // Pushed before the child moves, so it sits beneath them in the queue.
                FileJob cleanup = new CleanupJob(src);
                cleanup.setSize(dst.size);
                q.pushTop(cleanup);

                // push files then directories
                for (FileInfo child : children) {
                    if (!child.exists || !child.isFile) continue;
                    // A null name keeps each child's own name in the new directory.
                    FileJob move = new MoveFileTask(child.uri(), dst.uri(), null, overwrite);
                    move.setSize(child.size);
                    q.pushTop(move);
                }
                for (FileInfo child : children) {
                    if (!child.exists || !child.isDir) continue;
                    FileJob move = new MoveFileTask(child.uri(), dst.uri(), null, overwrite);
                    move.setSize(child.size);
                    q.pushTop(move);
                }

            } else if (srcInfo.isFile) {
                FileNode dstNode = fs.getNode(dst.uri());
                // If the copy hits UriNotFoundException, the error goes to the job.
                // If it is interrupted, no cleanup is queued and the source stays. dst is still set
                // as the result and passed to the callback.
                try {
                    InputStream in = srcNode.openInputStream();
                    try {
                        FileUtils.copyStream(
                                in,
                                dstNode.openOutputStream(srcInfo.size),
                                new byte[65535],
                                listener,
                                srcInfo.size);
                    } finally {
                        in.close();
                    }
                    FileJob cleanup = new CleanupJob(src);
                    cleanup.setSize(dst.size);
                    q.pushTop(cleanup);
                } catch (UriNotFoundException e) {
                    Logs.error(this, e);
                    throw e;
                } catch (java.util.concurrent.CancellationException e) {
                    Logs.debug(this, "Interrupted while copying file.");
                }
            }

            setResult(dst);
        }
        if (callback != null)
            callback.onResult(dst);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(JobType.MOVE);
        super.writeToParcel(dest, flags);
    }

    public MoveFileTask(Parcel source) {
        super(source);
    }
}
