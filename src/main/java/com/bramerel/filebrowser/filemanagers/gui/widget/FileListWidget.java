package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileMenuFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.SearchJobLoader;

import unnamed.CloudAccount;
import unnamed.JobLoader;
import unnamed.Logs;
import unnamed.SearchJob;

/**
 * Loads the contents of a panel's location with a {@link SearchJob} and hands each batch to a
 * {@link DataListener}. The loader reloads when a target uri reports a change.
 */
public class FileListWidget implements JobLoader.JobLoaderCallbacks<SearchJob.SearchResult> {

    static final int LOADER_ID = 0x5ea4c;

    private final FileMenuFragment panel;
    private DataListener<SearchJob.SearchResult> listener;
    private CloudAccount search;
    private IPanelViewOptions viewOptions;
    private boolean scrollIdle = true;
    /** Set when a job starts, so that its first batch replaces what is shown. */
    private boolean freshRun;

    public FileListWidget(FileMenuFragment panel) {
        this.panel = panel;
    }

    public void initialize() {
        scrollIdle = true;
    }

    public void setListener(DataListener<SearchJob.SearchResult> listener) {
        this.listener = listener;
    }

    /**
     * Starts loading; a forced load drops a cached result, a restored one keeps it.
     */
    public void load(CloudAccount search, boolean force, boolean restored) {
        this.search = search;
        LoaderManager manager = LoaderManager.getInstance(panel);
        if (force && !restored) {
            manager.restartLoader(LOADER_ID, null, this);
        } else {
            manager.initLoader(LOADER_ID, null, this);
        }
    }

    public void refresh(boolean now, boolean restored) {
        if (search != null && now && !restored) {
            reload();
        } else if (search != null) {
            load(search, false, restored);
        }
    }

    public void reload() {
        if (search != null) {
            if (listener != null) {
                listener.onDataCleared();
            }
            load(search, true, false);
        }
    }

    /** Stops a running load; the cached result stays for the next start. */
    public void stop() {
        Loader<?> loader = LoaderManager.getInstance(panel).getLoader(LOADER_ID);
        if (loader != null) {
            loader.cancelLoad();
        }
    }

    /** The location being shown, absent before the first load. */
    public Optional<CloudAccount> getSelection() {
        return Optional.fromNullable(search);
    }

    public void clearSelection() {
        panel.setAllSelected(false);
    }

    public void setViewOptions(IPanelViewOptions viewOptions, boolean reload) {
        this.viewOptions = viewOptions;
        if (search != null) {
            search.setViewOptions(viewOptions);
        }
        if (reload) {
            reload();
        }
    }

    public IPanelViewOptions getViewOptions() {
        return viewOptions;
    }

    /** Thumbnails and other slow work wait while the list scrolls. */
    public void setScrollIdle(boolean idle) {
        scrollIdle = idle;
    }

    public boolean isScrollIdle() {
        return scrollIdle;
    }

    @Override
    public Loader<Optional<SearchJob.SearchResult>> onCreateLoader(int id, Bundle args) {
        Logs.verbose(this, "onCreateLoader search:", search);
        SearchJobLoader loader = new SearchJobLoader(panel.getActivity(), SearchJob.createArgs(search)) {
            @Override
            protected void startJob() {
                freshRun = true;
                super.startJob();
            }
        };
        loader.addUris(search.getTargets());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Optional<SearchJob.SearchResult>> loader, Optional<SearchJob.SearchResult> result) {
        if (listener == null || !result.isPresent()) {
            return;
        }
        if (freshRun) {
            // A new run lists the whole location again.
            freshRun = false;
            listener.onDataCleared();
        }
        listener.onDataChanged(result.get());
        listener.onDataChangedBackground(result.get());
    }

    @Override
    public void onLoaderReset(Loader<Optional<SearchJob.SearchResult>> loader) {
        if (listener != null) {
            listener.onDataCleared();
        }
    }
}
