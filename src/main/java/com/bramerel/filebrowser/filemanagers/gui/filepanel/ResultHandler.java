/*
 * Listener that receives search results for a SearchJobLoader. It records on the loader whether
 * the job is still running and restarts the load once the job ends if the content changed in the
 * meantime.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

import unnamed.JobLoader;
import unnamed.SearchJob;

class ResultHandler extends JobLoader<SearchJob.SearchResult>.JobListener {

    final SearchJobLoader loader;

    ResultHandler(SearchJobLoader loader, Context context, JobRequest jobArgs) {
        // Qualified superclass constructor call: JobListener is an inner class of JobLoader, so
        // the loader is supplied as its enclosing instance.
        loader.super(context, jobArgs);
        this.loader = loader;
    }

    @Override
    protected void onResult(SearchJob.SearchResult answer) {
        // Set before the result is passed on, so anything reached from super.onResult already
        // knows whether more results will follow.
        loader.jobRunning = !answer.finished;
        super.onResult(answer);
        // A change seen while the job ran starts a fresh run that lists the whole location.
        if (answer.finished && loader.changedWhileRunning) {
            // The flag is cleared first, so one completed run causes at most one restart.
            loader.changedWhileRunning = false;
            loader.onContentChanged();
        }
    }
}
