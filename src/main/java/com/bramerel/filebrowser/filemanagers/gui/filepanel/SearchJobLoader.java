package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

import unnamed.JobLoader;
import unnamed.Logs;
import unnamed.SearchJob;

public class SearchJobLoader extends JobLoader<SearchJob.SearchResult> {

    /**
     * Set when a load starts. ResultHandler clears it only on a finished result.
     */
    boolean jobRunning;
    /**
     * Set when a change is seen while a job runs. ResultHandler then runs the job again.
     */
    boolean changedWhileRunning;
    public static String TAG = "SearchJobLoader";

    public SearchJobLoader(Context context, JobRequest jobArgs) {
        super(context, jobArgs);

    }

    @Override
    protected JobListener createListener() {
        // we need this wrapper listener to inform us when search job has finished
        return new ResultHandler(this, getContext(), jobArgs);
    }

    @Override
    protected void onForceLoad() {
        // Stops a second search from starting while one is still producing results.
        if(jobRunning) {
            Logs.verbose(TAG, "Force loading skipped");
            changedWhileRunning = true;
        } else {
            jobRunning = true;
            super.onForceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Logs.info(this, "onStopLoading");
        cancelJob();

        // A null, empty or finished result is kept. Only a partial result marks the content as
        // changed, so the search runs again.
        if(result == null || !result.isPresent() || result.get().finished) {
            Logs.info(this, "Search job is finished so just keep the old results");
        }
        else {
            Logs.verbose(this, "Job didn't finish so rerun if possible");
            onContentChanged();
        }
    }

}
