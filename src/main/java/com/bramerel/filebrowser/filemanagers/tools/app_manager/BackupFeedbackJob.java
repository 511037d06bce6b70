/*
 * Runs a backup as a BackgroundTask. showProgress shows a JobProgressDialog for the job id.
 * onResult refreshes widgets and wakes waiting threads, and for an AppBackupJob.Result it also
 * shows a toast with the pluralised backup count.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.widget.WidgetUpdater;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.util.StringHelper;

import unnamed.AppBackupJob;
import unnamed.JobProgressDialog;

final class BackupFeedbackJob extends BackgroundTask<JobFeedback> {

    private final FragmentManager fragmentManager;

    public BackupFeedbackJob(final FragmentManager fragmentManager) {
        super(ASTRO.getInstance());
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onResult(final JobFeedback result) {
        dismissProgress();
        // Other feedback types get only the widget refresh and the wake-up; no toast is shown.
        if (result instanceof AppBackupJob.Result) {
            final int backupCount = ((AppBackupJob.Result) result).backupCount;
            final String toastMsg = StringHelper.getQuantityString(
                    ASTRO.getInstance().getApplicationContext(),
                    R.plurals.app_backup_feedback_msg_quantity,
                    backupCount);
            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void showProgress(final JobId jobId) {
        JobProgressDialog.newInstance(jobId).show(fragmentManager, "JobProgress");
    }

    /**
     * synchronized is required because notifyAll must hold this object's monitor, or it throws
     * IllegalMonitorStateException. It wakes any thread waiting on this job.
     */
    private synchronized void dismissProgress() {
        WidgetUpdater.update(ASTRO.getInstance());
        notifyAll();
    }
}
