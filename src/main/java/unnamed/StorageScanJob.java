/*
 * Background job that walks a directory tree breadth-first from a URI, building a FileTreeNode for
 * each entry and recording each directory's file sizes, file count and latest modification time.
 * setRequest takes the root URI and the recursive flag from a UriLocationJob; without a URI the
 * scan starts at external storage. During the scan it publishes partial results, and at the end it
 * totals the tree and returns a result marked complete, along with the volume's used and total
 * bytes.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.jobs.JobStatus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class StorageScanJob extends BackgroundJob<StorageScanResult> {
    static {
        new JobOwner(StorageScanJob.class);
    }

    Uri rootUri;
    boolean recursive;
    long totalSize;
    long usedSize;
    /**
     * Starting at 0 means the first check measures from boot, so the first loop pass normally
     * publishes progress.
     */
    long lastProgressTime = 0;
    FileTreeNode rootEntry = null;


    public static JobRequest createJob(Uri uri, boolean recursive) {
        return new UriLocationJob(uri, recursive);
    }

    @Override
    public void setRequest(JobRequest job) {
        // Any other JobRequest type throws ClassCastException here.
        UriLocationJob fileJob = (UriLocationJob) job;
        this.rootUri = fileJob.getUriLocation();
        this.recursive = fileJob.isRecursive();
    }

    @Override
    protected StorageScanResult runJob() {
        LinkedList<FileTreeNode> q = new LinkedList<FileTreeNode>();

        if (rootUri == null) {
            File root = Environment.getExternalStorageDirectory();
            Uri.Builder builder = Uri.EMPTY.buildUpon().scheme("file").authority("");
            builder.path(root.getAbsolutePath());
            rootUri = builder.build();
        }

        // If rootEntry is already set, nothing is queued, so the loop is skipped and the existing
        // tree is totalled and returned again.
        if (rootEntry == null) {
            FileNode f = fileSystemResolver.getNode(rootUri);
            rootEntry = new FileTreeNode(f.getFileInfo());
            q.add(rootEntry);
        }

        // Volume sizes are read only when external storage is mounted; otherwise totalSize and
        // usedSize keep their earlier values, 0 on a first run.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs stat = new StatFs(rootUri.getPath());
            stat.restat(rootUri.getPath());
            // Both factors are cast to long so the product cannot overflow int: 1,000,000 blocks
            // of 4096 bytes is 4,096,000,000, above Integer.MAX_VALUE.
            totalSize = (long) stat.getBlockCount() * (long) stat.getBlockSize();
            // Used space is all blocks minus the available ones; 1000 blocks with 300 available at
            // 4096 bytes each gives 700 × 4096 = 2,867,200 bytes.
            usedSize = ((long) stat.getBlockCount() - stat.getAvailableBlocks()) * (long) stat.getBlockSize();
        }

        while (q.size() > 0) {
            FileTreeNode currentParent = q.remove();
            List<FileInfo> files = fileSystemResolver.getNode(currentParent.getFileInfo().uri()).listFiles();

            // Each node accumulates only its direct files here, continuing from the count it
            // already holds.
            long fileNum = currentParent.getFileCount();

            // Добавлять в узлы дерева все содержимое
            for (FileInfo fileInfo : files) {
                FileTreeNode newEntry = new FileTreeNode(fileInfo);
                newEntry.setParent(currentParent);
                currentParent.addChild(newEntry);

                long fileSize = currentParent.getTotalSize();
                if (fileInfo.isFile) {
                    currentParent.setTotalSize(fileSize + fileInfo.size);
                    fileNum += 1;
                    currentParent.setFileCount(fileNum);
                } else if (fileInfo.isDir && recursive) {
                    q.addLast(newEntry);
                }
                // The latest modification time also takes subdirectory entries into account, not
                // only files.
                currentParent.setLastModified(Math.max(currentParent.getLastModified(), fileInfo.lastModified));
            }

            // Progress is published at most once per 500 ms of uptime and only between
            // directories, so a very large directory delays it.
            if (SystemClock.uptimeMillis() - lastProgressTime > 500) {
                // Сообщать о прогрессе
                lastProgressTime = SystemClock.uptimeMillis();
                publishResult(JobStatus.JOB_RUNNING,
                        StorageScanResult.create(rootEntry, usedSize, totalSize, false));
            }
        }

        // Totals are computed once after the queue drains, and only this final result carries
        // true.
        rootEntry.computeTotals();
        return StorageScanResult.create(rootEntry, usedSize, totalSize, true);
    }
}
