package unnamed;

import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;

/**
 * What a storage scan has found so far: the file tree and the used and total bytes of the volume.
 */
public class StorageScanResult implements JobFeedback {

    public final FileTreeNode root;
    public final long usedSize;
    public final long totalSize;
    /** False for the partial results sent while the scan runs. */
    public final boolean finished;

    private StorageScanResult(FileTreeNode root, long usedSize, long totalSize, boolean finished) {
        this.root = root;
        this.usedSize = usedSize;
        this.totalSize = totalSize;
        this.finished = finished;
    }

    public static StorageScanResult create(FileTreeNode root, long usedSize, long totalSize, boolean finished) {
        return new StorageScanResult(root, usedSize, totalSize, finished);
    }
}
