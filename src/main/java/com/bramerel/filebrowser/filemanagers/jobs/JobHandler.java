package com.bramerel.filebrowser.filemanagers.jobs;

import unnamed.BaseActivity;

/**
 * Answers an event of one class that a job raised (an error or a request), usually with a dialog
 * that later resumes, finishes or cancels the job through {@link JobManager}.
 */
public interface JobHandler<T> {

    Class<T> getEventClass();

    void handleEvent(JobId jobId, T event, BaseActivity activity);
}
