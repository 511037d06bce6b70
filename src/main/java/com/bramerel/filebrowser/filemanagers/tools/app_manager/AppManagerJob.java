/*
 * Runs an app manager operation as a BackgroundTask that produces an AppRestoreJob.JobResult.
 * While it runs, showProgress shows an indeterminate dialog with the given title on the supplied
 * FragmentManager. When the result arrives, onResult posts a job-status notification and, if an
 * activity is current, hands the result to the AppManagerFragment found there by tag.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.gui.widget.NotificationUtils;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;

import unnamed.BaseActivity2;
import unnamed.IndeterminateSyncDialog;

/**
 * A background job for {@link AppManagerFragment}
 */
public class AppManagerJob extends BackgroundTask<AppRestoreJob.JobResult> {

    private final FragmentManager fragmentManager;

    private final String title;

    public AppManagerJob(final FragmentManager fragmentManager, final AppManagerMarker json, final String title) {
        super(ASTRO.getInstance());
        this.fragmentManager = fragmentManager;
        this.title = title;
    }

    @Override
    protected void showProgress(JobId job) {
        final IndeterminateSyncDialog dialog = IndeterminateSyncDialog.newInstance(title);
        // The dialog goes on the FragmentManager captured at construction, so that manager must
        // still be usable when progress is shown.
        dialog.show(fragmentManager, "IndeterminateSync");
    }

    @Override
    protected void onResult(AppRestoreJob.JobResult result) {
        // When no activity is current, both the notification and the delivery to the fragment are
        // skipped.
        Optional<?> activity = ASTRO.getInstance().getCurrentActivity();
        if (activity.isPresent()) {
            final Bundle bundle = new Bundle();
            // The bundle carries only a true status flag under this key for NotificationUtils.
            bundle.putBoolean("com.metagao.astro.JOB_STATUS_KEY", true);
            NotificationUtils.notifyJobStatus(ASTRO.getInstance(), bundle);

            // Assumes the current activity is a BaseActivity2. The tag must match the one
            // AppManagerFragment was added with, or the result is dropped.
            AppManagerFragment fragment = (AppManagerFragment) ((BaseActivity2) activity.get())
                    .getSupportFragmentManager().findFragmentByTag("com.filemanager.explorer.AppManagerFragment");
            if (fragment != null) {
                fragment.onJobFinished(result);
            }
        }
    }

}
