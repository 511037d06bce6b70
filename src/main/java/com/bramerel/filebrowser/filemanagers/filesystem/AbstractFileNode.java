/*
 * Base file node that keeps its uri, file system and the manager taken from that file system.
 * search and indexTree both walk the directory tree breadth-first from this node's uri, resolving
 * each queued uri to a node through the manager, or reusing this node for its own uri. search
 * filters each directory listing into batches for the callback and stops at the result limit;
 * indexTree sends child infos to IndexManager. getFileInfo and listFiles fill FileInfo builders
 * through the subclass's buildInfo and queue the results for indexing. notifyChange signals a
 * change on this uri and optionally on its parent.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.receiver.AuthExceptionReceiver;
import com.bramerel.filebrowser.filemanagers.search.SearchCriteria;
import com.bramerel.filebrowser.filemanagers.util.SearchThrottle;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailLoader;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.DocumentFileException;
import unnamed.FileOutput;
import unnamed.Filterable;
import unnamed.Logs;
import unnamed.MimeType;

public abstract class AbstractFileNode implements FileNode {
    public final FileSystem fileSystem;
    public final Uri uri;
    public final FileSystemManager manager;

    public AbstractFileNode(Uri uri, FileSystem fileSystem) {
        // A null file system or uri fails here with NullPointerException; the manager is copied
        // once, so a later setManager on the file system does not reach this node.
        this.fileSystem = Preconditions.checkNotNull(fileSystem);
        this.uri = Preconditions.checkNotNull(uri);
        manager = fileSystem.getManager();
    }

    @Override
    public void search(SearchCriteria searchParams, SearchCallback callback) {
        // A queue to process
        LinkedList<Uri> searchUris = new LinkedList<>();
        //A set to track dirs already processed
        Set<Uri> processedUris = Sets.newHashSet();
        //Maximum number of files to return
        int resultLimit = searchParams.getLimit();
        // Keeps track of results to return to the callback
        List<FileInfo> searchResults = new ArrayList<>(resultLimit);

        // Each directory's batch is cleared after the callback, so this running total is the
        // number of matches already delivered plus the current batch.
        int totalFileCount = 0;

        Logs.verbose(this, "searchParams:", searchParams);

        // Populate the search queue with our base uri
        searchUris.addFirst(this.uri);

        while (!searchUris.isEmpty()) {
            // Checked once per dequeued uri, before that directory is listed.
            SearchThrottle.checkInterrupted();

            FileNode node;

            Uri searchUri = searchUris.removeFirst();

            Logs.verbose(this, "search searchUri:", searchUri);
            // Add root to set
            processedUris.add(searchUri);
            try {
                // Swap in existing node if possible
                if (this.uri.equals(searchUri)) {
                    // The root uri reuses this node instead of asking the manager for a new one.
                    node = this;
                } else {
                    node = manager.getNode(searchUri);
                }

                List<FileInfo> searchUriContents = node.listFiles();
                Filterable.filter(searchParams, searchUriContents, searchResults);

                // Trim example: limit 10 with 8 already sent and a batch of 5 gives 13, excess 3,
                // so the last three batch entries are removed and the total goes back to 10.
                totalFileCount += searchResults.size();
                //Trim results if we've hit our search limit mid batch
                if (resultLimit > 0 && totalFileCount > resultLimit) {
                    int excess = totalFileCount - resultLimit;
                    int last = searchResults.size() - 1;
                    for (int i = 0; i < excess; i++) {
                        searchResults.remove(last - i);
                        totalFileCount--;
                    }
                }

                // A limit of 0 means no limit; once the limit is reached, no subdirectories are
                // queued.
                if (resultLimit == 0 || totalFileCount < resultLimit) {
                    if (searchParams.isRecursive(searchUri)) {
                        // Add sub directories to List (queue) and continue the loop
                        for (FileInfo fileInfo : searchUriContents) {
                            // A uri is marked as processed when it is dequeued, and directories
                            // already marked are not queued again.
                            if (fileInfo.isDir && !processedUris.contains(fileInfo.uri())) {
                                searchUris.addLast(fileInfo.uri());
                            }
                        }
                    }
                }

                //Send search results back via callback and reset results for next iteration
                callback.onResults(searchResults);
                searchResults.clear();

                //Check resultsLimit again (we may not have needed to trim)
                if (totalFileCount >= resultLimit && resultLimit > 0) {
                    // With the trim example's total at exactly 10, the batch of 2 has just been
                    // delivered and the walk ends here.
                    break;
                }

            } catch (Exception e) {
                // Interruptions are always passed on unchanged
                if (e instanceof InterruptedException) {
                    throw sneakyThrow(e);
                }
                // In a recursive search a failing directory is logged and skipped and the walk
                // goes on; otherwise the failure ends the search.
                if (searchParams.isRecursive(searchUri)) {
                    Logs.verbose(this, e, "Exception encountered while trying to search uri ", searchUri);
                } else {
                    if (e instanceof DocumentFileException) {
                        throw sneakyThrow(e);
                    }
                    // Runtime exceptions and errors are rethrown unchanged; checked exceptions are
                    // wrapped in a RuntimeException.
                    Throwables.propagate(e);
                }
            }
        }
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final FileSystem getFileSystem() {
        return fileSystem;
    }

    @Override
    public final FileInfo getFileInfo() {
        FileInfo.FileInfoBuilder builder = FileInfo.builder(uri);

        // The builder is compared by identity, so buildInfo must fill and return the same instance
        // it was given.
        if (builder != buildInfo(builder)) {
            throw sneakyThrow(new DocumentFileException(
                    "buildFileInfo MUST return the FileInfo Builder it was passed! NO EXCEPTIONS!"));
        }
        FileInfo fileInfo = builder.build();
        // Every call also queues the built info for indexing.
        indexFileInfo(fileInfo);

        return fileInfo;
    }

    @Override
    public final FileSystemManager getManager() {
        return manager;
    }

    /**
     * Basic implementation which constructs a list of {@link FileInfo} objects derived from
     * {@link #getChildren()}, notifies the index, and returns the results
     */
    @Override
    public List<FileInfo> listFiles() {
        // One builder is reused for all children: each child's uri is set, then the child fills
        // its own fields before build.
        FileInfo.FileInfoBuilder builder = FileInfo.builder();

        List<FileNode> children = getChildren();
        List<FileInfo> childList = new ArrayList<>();

        // Null children give an empty list, which is still passed to the index.
        if (children != null) {
            for (FileNode child : children) {
                builder.setUri(child.getUri());
                child.buildInfo(builder);

                childList.add(builder.build());
            }
        }
        indexFiles(childList);
        return childList;
    }

    /**
     * Returns the parent uri, or absent if the uri is its own parent
     */
    public Optional<Uri> getParentUri() {
        Uri baseUri = UriUtils.parentUri(uri);

        // A uri that is its own parent, such as a root, has no parent to report.
        if (uri.equals(baseUri)) {
            return Optional.absent();
        } else {
            return Optional.of(baseUri);
        }
    }

    @Override
    public final String toString() {
        return uri.toString();
    }

    @Override
    public boolean indexTree(AsyncTask background) {
        FileInfo.FileInfoBuilder builder = FileInfo.builder();

        // Batches are per directory: 1200 children go out as 500 and 500 inside the loop, then the
        // remaining 200 after it.
        final int batchSize = 500;

        List<FileInfo> batch = new ArrayList<>(batchSize);
        // Uris still to be indexed
        LinkedList<Uri> indexQueue = new LinkedList<>();
        // Uris that have already been visited
        Set<Uri> indexedUris = Sets.newHashSet();

        // Populate the index queue with our basepath
        indexQueue.addFirst(this.uri);

        while (!indexQueue.isEmpty()) {
            // Stop when the task is cancelled
            if (background != null && background.isCancelled()) {
                return false;
            }

            // This local shadows the field, so the root test below uses this.uri explicitly.
            Uri uri = indexQueue.removeFirst();
            // Mark the uri as visited
            indexedUris.add(uri);
            try {
                // Grab an existing node if possible
                FileNode node;
                if (this.uri.equals(uri)) {
                    node = this;
                } else {
                    node = manager.getNode(uri);
                }
                // Build the infos of all children and hand them to the index in batches
                List<FileNode> children = node.getChildren();
                if (children == null) {
                    children = new ArrayList<>();
                }
                for (FileNode child : children) {
                    builder.setUri(child.getUri());
                    child.buildInfo(builder);

                    FileInfo info = builder.build();
                    batch.add(info);

                    if (batch.size() == batchSize) {
                        // A copy is handed over because the batch list is cleared and reused right
                        // after.
                        IndexManager.getInstance().enqueueChildren(uri, new ArrayList<>(batch));
                        batch.clear();
                    }
                    // Only directories not yet visited are queued, so each directory is listed at
                    // most once per walk.
                    if (info.isDir && !indexedUris.contains(info.uri())) {
                        // Only directories are queued
                        indexQueue.addLast(info.uri());
                    }
                }
                //Enqueue any leftovers
                IndexManager.getInstance().enqueueChildren(uri, new ArrayList<>(batch));
                batch.clear();
            } catch (Exception e) {
                // AuthRequiredException is passed to sendAuthBroadcast as a DocumentFileException,
                // so it must be tested first or the next branch would catch it; both kinds are
                // logged and the walk continues, anything else aborts it.
                if (e instanceof AuthRequiredException) {
                    Logs.error(this, e.getMessage(), e);
                    sendAuthBroadcast(ASTRO.getContext(), (AuthRequiredException) e);
                } else if (e instanceof DocumentFileException) {
                    Logs.error(this, e.getMessage(), e);
                } else {
                    throw sneakyThrow(e);
                }
            }
        }
        return true;
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) throws AuthRequiredException {
        // Going through getFileInfo also queues this node's info for indexing; only image mime
        // types get a thumbnail.
        FileInfo fileInfo = getFileInfo();
        if (MimeType.isImage(fileInfo.mimetype)) {
            return ThumbnailLoader.load(this, width, height, null);
        } else {
            return Optional.absent();
        }
    }

    protected FileOutput createWriter(OutputStream out) {
        // Closing the returned output notifies a change for this uri and its parent.
        return new FileOutput(uri, out) {
            @Override
            protected void onClosed() {
                notifyChange(true);
            }
        };
    }

    /**
     * Used in {@link #getFileInfo()} to hand the built info to the index.
     */
    static protected void indexFileInfo(FileInfo fileInfo) {
        // Static, so it uses only the IndexManager singleton and no node state.
        IndexManager.getInstance().enqueueFile(fileInfo);
    }

    protected void indexFiles(List<FileInfo> info) {
        // Enqueue children list
        IndexManager.getInstance().enqueueChildren(uri, info);
    }

    /**
     * With parent true, the parent uri is notified too; failures in that step are logged and
     * swallowed, so they never reach the caller.
     */
    protected void notifyChange(boolean parent) {
        Logs.info(this, "Notifying uri change of uri ", uri);
        UriUtils.notifyUriChanged(uri);

        if (parent) {
            try {
                Optional<Uri> parentUri = getParentUri();
                if (parentUri.isPresent()) {
                    UriUtils.notifyUriChanged(parentUri.get());
                } else {
                    Logs.warn(this, "Couldn't get a parent to notify");
                }
            } catch (Exception e) {
                Logs.info(this, e, "Error in trying to notify parent");
            }
        }
    }

    /**
     * An explicit broadcast to AuthExceptionReceiver carries only the exception's class name as an
     * extra.
     */
    private void sendAuthBroadcast(Context context, DocumentFileException exception) {
        Intent intent = new Intent(context, AuthExceptionReceiver.class);
        intent.setAction("com.filemanager.explorer.AUTH_EXCEPTION");
        intent.putExtra("extra.class.name", exception.getClass().getName());
        context.sendBroadcast(intent);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause; it never
        // returns, and callers write throw sneakyThrow(...) so the compiler treats the path as
        // ending.
        throw (T) thrown;
    }

}
