package com.bramerel.filebrowser.filemanagers.jobs;

/**
 * Failure of the job framework itself, as opposed to a failure of the work a job does.
 */
public class JobException extends RuntimeException {

    public JobException(String message) {
        super(message);
    }
}
