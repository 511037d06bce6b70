package com.bramerel.filebrowser.filemanagers.jobs;

import android.os.Parcelable;

/**
 * Data sent to a job after it was started, see {@link JobManager#updateJobData}.
 */
public interface JobData extends Parcelable {
}
