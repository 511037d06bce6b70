package com.bramerel.filebrowser.filemanagers.jobs;

/**
 * Receives the {@link JobData} of one class that is sent to a running job.
 */
public interface RequestListener<T extends JobData> {

    void onRequest(T request);
}
