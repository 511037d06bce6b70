/*
 * Turns a copy of a directory into one CopyTask per direct child, pushed onto the task stack,
 * instead of copying any data itself. run resolves the source node and quietly stops for a missing
 * source, a target that is the source's parent or lies under the source, or a source that is a
 * plain file. File children are pushed before directory children. writeToParcel writes a
 * COPY_CHILDREN tag ahead of the base fields, and the Parcel constructor rebuilds the job from
 * those fields.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.List;

public class CopyChildrenTask extends FileJob {
    public CopyChildrenTask(Uri uri, Uri uri2, String str, boolean z) {
        super(uri, uri2, str, z);
    }

    @Override
    public void run(TaskStack taskStack, FileSystemManager fileSystemManager, ProgressListener progressListener, TransferTask.ResultCallback resultCallback) {
        Uri target = getDestination();
        FileNode node = fileSystemManager.getNode(super.getSource());
        FileInfo info = node.getFileInfo();
        if(!info.exists)
            return;
        Uri parent = UriUtils.parentUri(info.uri());
        // The prefix test catches a target that is the source itself or sits inside it, which
        // would copy a directory into its own subtree.
        if(UriUtils.sameLocation(parent, target) || UriUtils.isPathPrefix(info.uri(), target)) {
            Logs.verbose(this, "SAME PLACE!  NO COPY ", info.uri(), " ", UriUtils.parentUri(info.uri()), " ", target);
            return;
        }
        if(!info.isDir)
            return;
        List<FileInfo> children = node.listFiles();
        // Files are pushed first, then directories
        for(FileInfo child : children) {
            if(child.exists && child.isFile) {
                // Each child job gets the child's listed size, this task's overwrite flag and a
                // null name.
                FileJob fileJob = new CopyTask(child.uri(), target, null, overwrite);
                fileJob.setSize(child.size);
                taskStack.pushTop(fileJob);
            }
        }

        for(FileInfo child : children) {
            if(child.exists && child.isDir) {
                FileJob fileJob = new CopyTask(child.uri(), target, null, overwrite);
                fileJob.setSize(child.size);
                taskStack.pushTop(fileJob);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(FileJob.JobType.COPY_CHILDREN);
        super.writeToParcel(parcel, flags);
    }

    public CopyChildrenTask(Parcel parcel) {
        super(parcel);
    }
}
