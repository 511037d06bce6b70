/*
 * Copies one source entry into a destination folder as a queued job, recreating folders and
 * streaming file bytes. run first looks up the source node through the FileSystemManager and stops
 * early when the source is missing or the destination lies inside it. It then tries a direct
 * duplicate via createFolder on the source node. Only if that throws does it create the entry
 * under the destination node and either queue one CopyTask per child on the TaskStack or pipe the
 * file's bytes. The merge, overwrite and newName fields from FileJob steer every create call, and
 * the resulting destination info goes to the callback.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.filesystem.OperationCallback;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Responsible for copying files (local/remote).
 */
public class CopyTask extends FileJob {
    /**
     * newName may be null, in which case the copy keeps the source's name.
     */
    public CopyTask(Uri source, Uri destination, String newName, boolean overwrite) {
        super(source, destination, newName, overwrite);
    }

    @Override public void run(TaskStack queue,
                              FileSystemManager hub,
                              ProgressListener handler,
                              TransferTask.ResultCallback callback)
            throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException,
            NotSupportedException, OperationFailedException, DuplicateNameException, CannotWriteException {
        FileInfo pDestDir = null;
        FileInfo info;

        Uri pUri = getDestination();
        Uri pNodeUri = getSource();
        final FileNode pFileNode = hub.getNode(pNodeUri);
        FileInfo pInfo = pFileNode.getFileInfo();

        Logs.debug(this, "Copying file ", pNodeUri, " to ", pUri);
        // Falls back to a second getFileInfo call when the first gave null.
        pInfo = pInfo == null ? pFileNode.getFileInfo() : pInfo;
        if(!pInfo.exists) {
            Logs.verbose(this, "Source file ", pNodeUri, " doesn't exist, exiting copy");
            return;
        }

        // Stops when the source URI is a path prefix of the destination, which covers copying into
        // itself or into its own subtree and would otherwise recurse forever.
        if(UriUtils.isPathPrefix(pInfo.uri(), pUri)) {
            Logs.verbose(this, "Source file ", pInfo.uri(), " and destination parent ", pUri, " are either the same or source is already in destination");
            return;
        }

        // With no new name and the destination equal to the source's parent, the copy would land
        // on the source itself, so it is reported as a duplicate before anything is written.
        if(Strings.isNullOrEmpty(newName) && UriUtils.sameLocation(UriUtils.parentUri(pInfo.uri()), pUri))
            throw new DuplicateNameException(pNodeUri, pUri, pInfo.name, false, false, true);

        // Stays true unless createFolder returns normally, so every caught exception below leads
        // into the fallback block.
        boolean error = true;
        try {
            Logs.verbose(this, "duplicating ", pFileNode.getUri(), " intoto ", pUri);
            // Non-short-circuit OR of the two flags: the create call may replace or merge if
            // either is set.
            pDestDir = pFileNode.createFolder(pUri, newName, merge | overwrite);
            Logs.info(this, "Duplication succeeded");
            error = false;
        } catch(AlreadyExistsException ae) {
            // The existing entry becomes the destination; error stays true, so the fallback block
            // still runs.
            pDestDir = hub.getNode(ae.uri).getFileInfo();

            if(!merge && !overwrite){
                Logs.verbose(this, "NCC - THROWING!!!!");
                // A null newName never equals the segment, so it always throws here; a source
                // ending in "a.txt" with newName "A.TXT" does not throw.
                if(!pInfo.uri().getLastPathSegment().equalsIgnoreCase(newName))
                    throw new DuplicateNameException(pInfo.uri(), pDestDir.uri(), pDestDir.name);
            }
        } catch(NotSupportedException e) {
            // Logged only, so the fallback path below gets a chance instead of failing the job.
            Logs.error(this, e);
        } catch(CannotWriteException e) {
            Logs.error(this, e);
        }

        Logs.verbose(this, "duplicating ", Boolean.valueOf(!error));

        if(error) {
            // Copies the source's file info so the new entry gets its attributes, with only the
            // name swapped when newName is given.
            FileInfo.FileInfoBuilder infoBuilder = FileInfo.builder(pInfo);

            try {
                if(newName != null)
                    infoBuilder.name = newName;

                // The created entry is the parent for every queued child job and the value passed
                // to the callback.
                pDestDir = hub.getNode(pUri).createChild(infoBuilder.build(), merge | overwrite);
            } catch(AlreadyExistsException ae) {
                info = hub.getNode(ae.uri).getFileInfo();

                Logs.verbose(this, "NCC - THROWING!!!!");
                // Unlike the first attempt, a name clash here always throws, whatever merge and
                // overwrite hold.
                throw new DuplicateNameException(pInfo.uri(), info.uri(), info.name);
            } catch(NotSupportedException ne) {
                final FileNode pDestFileNode = hub.getNode(pUri);
                // A destination that implements OperationCallback takes over the whole copy
                // itself, and run returns without calling the callback.
                if(pDestFileNode instanceof OperationCallback) {
                    ((OperationCallback) pDestFileNode).onFile(infoBuilder.build(), merge | overwrite, pFileNode, handler);
                    return;
                }

                throw ne;
            }

            // Set on this job only; the child jobs built below get only the overwrite flag and a
            // null name.
            merge = true;

            // pull and push all directories and files
            if(pInfo.isDir) {
                Logs.info(this, "Source is a directory, adding children to stack");
                List<FileInfo> children = pFileNode.listFiles();

                // push copytasks to the bottom for files before any folders
                for(FileInfo node : children) {
                    // File children go to the bottom of the stack and folder children to its top,
                    // so the folders sit ahead of every file queued here.
                    if(node.exists && node.isFile) {
                        Logs.debug(this, "Pushing file ", node.uri(), " to bottom of stack");
                        // A null new name makes each child keep its own name inside the new
                        // destination folder.
                        CopyTask job = new CopyTask(node.uri(), pDestDir.uri(), null, overwrite);
                        job.setSize(node.size);
                        queue.pushBottom(job);
                    }
                }

                for(FileInfo node : children) {
                    if(node.exists && node.isDir) {
                        Logs.debug(this, "Pushing directory ", node.uri(), " to top of stack");

                        CopyTask job = new CopyTask(node.uri(), pDestDir.uri(), null, overwrite);
                        job.setSize(node.size);
                        queue.pushTop(job);
                    }
                }

                // nothing to do for a directory once its children are queued
                // or copied over

                // Pipe files
            } else if(pInfo.isFile) {
                final FileNode pDestFile;

                try {
                    Logs.info(this, "Source is a file, copying to destination: ", pDestDir);
                    // getNode may throw IllegalArgumentException for this URI, which is turned
                    // into a write failure on the source.
                    pDestFile = hub.getNode(pDestDir.uri());
                } catch(IllegalArgumentException iae) {
                    Logs.error(this, "IllegalArgumentException was encountered when retrieving ", "destination file: ", null);
                    throw new CannotWriteException(pFileNode.getUri(), iae);
                }

                try {
                    InputStream source = pFileNode.openInputStream();
                    try {
                        // The destination stream is opened with the source size up front.
                        OutputStream dest = pDestFile.openOutputStream(pInfo.size);

                        Logs.verbose(this, "Piping ", pFileNode, " to ", pDestFile);

                        byte[] buffer = new byte[65535];
                        // Copies through the 65535-byte buffer, reporting progress to the handler
                        // against the source size.
                        FileUtils.copyStream(source, dest, buffer, handler, pInfo.size);
                    } finally {
                        // The input stream is closed whether the copy finishes or throws.
                        source.close();
                    }

                } catch(CancelledException ce) {
                    // everything is fine, we just cancelled this task

                } catch(java.util.concurrent.CancellationException ie) {
                    // Both kinds of cancellation end the copy quietly and still reach the callback
                    // below.
                    Logs.debug(this, "Copy was interrupted");

                } catch(IOException ioe) {
                    Logs.verbose(this, "IOException was encountered while piping ", pFileNode, " to ", pDestFile);
                    // Any read or write failure is rethrown as CannotWriteException carrying the
                    // source URI.
                    throw new CannotWriteException(pFileNode.getUri(), ioe);
                }
            }
        }

        // Reached after a direct duplicate, after children are queued, after a file is piped, or
        // after a cancel.
        if(callback != null)
            callback.onResult(pDestDir);
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        // The type tag is written ahead of the base fields; the Parcel constructor reads only what
        // super writes, so the tag has to be consumed before that constructor is called.
        out.writeSerializable(JobType.COPY);
        super.writeToParcel(out, flags);
    }

    @SuppressWarnings("unused")
    public CopyTask(Parcel in) {
        super(in);
    }
}
