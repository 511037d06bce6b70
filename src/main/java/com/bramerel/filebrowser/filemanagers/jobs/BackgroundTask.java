package com.bramerel.filebrowser.filemanagers.jobs;

import android.content.Context;

import unnamed.Logs;

/**
 * Runs the job of a {@link JobRequest} off the main thread and calls its hooks on the main
 * thread: showProgress once the job started, onResult for each result (partial ones included),
 * onError when it failed and onCancel when it was cancelled.
 */
public class BackgroundTask<T extends JobFeedback> {

    protected final Context context;
    private JobRequest request;
    private JobManager.JobCallback callback;
    private BackgroundJob<T> job;

    public BackgroundTask(Context context) {
        this.context = context;
    }

    public BackgroundTask(Context context, JobRequest request) {
        this(context);
        this.request = request;
    }

    public void setRequest(JobRequest request) {
        this.request = request;
    }

    public void setJobCallback(JobManager.JobCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the job that the request names, hands it the request and runs it.
     */
    @SuppressWarnings("unchecked")
    public JobId start() {
        final JobId jobId = JobId.next();
        try {
            job = (BackgroundJob<T>) request.owner.newJob();
            job.attach(jobId, this, request);
            job.setRequest(request);
        } catch (final Exception e) {
            job = null;
            JobManager.postToMain(() -> deliverError(jobId, e));
            return jobId;
        }
        showProgress(jobId);
        job.start();
        return jobId;
    }

    public void cancel() {
        if (job != null) {
            job.cancel();
        }
    }

    public boolean isRunning() {
        return job != null && job.status == JobStatus.JOB_RUNNING;
    }

    /**
     * Called on the main thread once the job has been started.
     */
    protected void showProgress(JobId jobId) {
    }

    protected void onResult(T result) {
    }

    /**
     * @return true when the error has been dealt with; otherwise a JobHandler of a plugin gets it,
     * or it is logged and the callback is told.
     */
    protected boolean onError(Exception e) {
        return false;
    }

    protected void onCancel() {
    }

    /**
     * Gives the error to onError, else to a plugin JobHandler, else logs it and tells the callback.
     *
     * @return whether onError dealt with the error
     */
    boolean deliverError(JobId jobId, Exception e) {
        if (onError(e)) {
            return true;
        }
        if (JobManager.dispatch(jobId, e)) {
            return false;
        }
        Logs.error(this, e);
        if (callback != null) {
            callback.onJobFailed(jobId, request);
        }
        return false;
    }
}
