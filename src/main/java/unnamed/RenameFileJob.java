/*
 * Renames a file or directory within its parent. run first asks the source node to create the new
 * name directly. If that is unsupported, not writable, or collides with an existing entry that
 * merge or overwrite allows, it creates a new entry under the parent instead. For a directory,
 * child moves and a cleanup of the source are pushed onto the task stack; for a file, the bytes
 * are copied and then a cleanup is pushed. The resulting FileInfo is set as the job's result and
 * passed to the callback.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File operation: rename. Falls back to copying under the new name
 * when the direct rename does not succeed.
 */
public class RenameFileJob extends FileJob {

	public RenameFileJob(Uri sourceUri, String targetName, boolean overwrite) {
		// The destination passed to FileJob is the source's parent Uri, so the renamed entry stays
		// in the same directory.
		super( sourceUri, UriUtils.parentUri(sourceUri), targetName, overwrite);
	}

	@Override
	public void run(TaskStack stack, FileSystemManager fileSystemManager, ProgressListener onProgress, TransferTask.ResultCallback callback) throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException, NotSupportedException, OperationFailedException, DuplicateNameException, CannotWriteException {
		Uri sourceUri = getSource();
		Uri targetUri = getDestination();

		FileNode sourceNode = fileSystemManager.getNode( sourceUri);
		FileInfo sourceInfo = sourceNode.getFileInfo();

		// A missing source ends the job with no result set and no callback call.
		if (!sourceInfo.exists) {
			return;
		}

		FileInfo targetInfo = null;

		boolean createdByRename = false;

		try {
			Logs.verbose(this, "rename ", sourceNode.getUri(), " intoto ", targetUri);

			targetInfo = sourceNode.createPath(newName, merge | overwrite);
			createdByRename = true;

		} catch (NotSupportedException e) {
			Logs.error(this, e);
			// no problem
		} catch (CannotWriteException e) {
			Logs.error(this, e);
			// no problem
		} catch (AlreadyExistsException e) {
			// target path already exists
			targetInfo = fileSystemManager.getNode( e.uri).getFileInfo();
			// With merge or overwrite set, the existing target does not stop the job; it falls
			// through to the copy path below.
			if (!merge && !overwrite)
				throw new DuplicateNameException(sourceInfo.uri(), targetInfo.uri(), targetInfo.name);
		}

		// Set only when the rename succeeded, so a conflict in createChild below still reaches the user.
		if (createdByRename) merge = true;

		Logs.verbose(this, "duplicating ", createdByRename);

		if (createdByRename) {
			setResult( targetInfo);

		} else {
			// copy file or directory referenced by sourceInfo to targetUri
			try {
				FileInfo.FileInfoBuilder builder = FileInfo.builder(sourceInfo);
				if (newName != null) {
					builder.name = newName;
				}
				// Creates the new entry under the parent from a copy of the source's info, with
				// only the name replaced when newName is set.
				targetInfo = fileSystemManager.getNode(targetUri).createChild(builder.build(), merge | overwrite);
			} catch (AlreadyExistsException e) {
				// target path already exists
				FileInfo existingInfo = fileSystemManager.getNode( e.uri).getFileInfo();
				throw new DuplicateNameException(sourceInfo.uri(), existingInfo.uri(), existingInfo.name);
			}

			merge = true;

			if (sourceInfo.isDir) {
				List<FileInfo> children = sourceNode.listFiles();

				// The cleanup job is pushed before any child move, and file children are pushed
				// before directory children. Children that don't exist are skipped.
				FileJob cleanup = new CleanupJob(sourceUri);
				cleanup.setSize(sourceInfo.size);
				stack.pushTop(cleanup);

				for (FileInfo child : children) {
					if (child.exists && child.isFile) {
						MoveFileTask subTask = new MoveFileTask(child.uri(), targetInfo.uri(), null, overwrite);
						stack.pushTop( subTask);
					}
				}
				for (FileInfo child : children) {
					if (child.exists && child.isDir) {
						MoveFileTask subTask = new MoveFileTask(child.uri(), targetInfo.uri(), null, overwrite);
						stack.pushTop( subTask);
					}
				}

			} else if (sourceInfo.isFile) {
				FileNode targetNode = fileSystemManager.getNode(targetInfo.uri());
				InputStream input = null;
				OutputStream output = null;
				try {
					input = sourceNode.openInputStream();
					output = targetNode.openOutputStream(sourceInfo.size);

					byte data[] = new byte[65535];
					FileUtils.copyStream(input, output, data, onProgress, sourceInfo.size);
					// Closing inside the try means a failed final write surfaces as
					// CannotWriteException. The cleanup is queued only after both the copy and the
					// close succeed.
					output.close();

					FileJob cleanup = new CleanupJob(sourceUri);
					cleanup.setSize(sourceInfo.size);
					stack.pushTop(cleanup);
				} catch (UriNotFoundException | IOException e) {
					// copy failed; no cleanup of the source is queued
					Logs.error(this, e);
					throw new CannotWriteException(sourceUri, e);
				} catch (java.util.concurrent.CancellationException e) {
					Logs.debug(this, e, "Interrupted while copying to new file");
					// Cancellation is rethrown unchanged, so no result is set and the callback is
					// not called.
					throw e;
				} finally {
					closeQuietly(input);
					closeQuietly(output);
				}
			}

			// The result is set only when the copy completed.
			setResult( targetInfo);
		}

		if (callback != null)
			callback.onResult( targetInfo);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(FileJob.JobType.RENAME);
		super.writeToParcel(dest, flags);
	}

	public RenameFileJob(Parcel source) {
		super( source);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * @return the progress total for only a single file
	 */
	@Override
	public long getProgressTotal() {
		// Counts the whole job as a single progress unit, whatever the file size.
		return 1;
	}
}
