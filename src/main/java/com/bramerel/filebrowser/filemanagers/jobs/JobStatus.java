package com.bramerel.filebrowser.filemanagers.jobs;

/**
 * State of a job known to the {@link JobManager}.
 */
public enum JobStatus {
    JOB_RUNNING,
    JOB_FINISHED,
    JOB_FAILED,
    JOB_CANCELED
}
