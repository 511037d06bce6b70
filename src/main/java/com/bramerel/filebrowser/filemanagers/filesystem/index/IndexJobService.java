package com.bramerel.filebrowser.filemanagers.filesystem.index;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Runs one BackgroundIndexTask per job. The task is kept in a static field so that cancelIndexJob
 * and onStopJob can reach it from outside the job.
 */
public class IndexJobService extends JobService {

    private static BackgroundIndexTask indexTask;

    /**
     * Cancels the task from the most recent job, if any. The field is never cleared, so cancelling
     * a task that has already finished has no effect.
     */
    static void cancelIndexJob() {
        if (indexTask != null) {
            IndexLogger.logMessage("<--> cancelIndexJob called");
            indexTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {

        IndexLogger.logMessage(String.format(Locale.CANADA, "Starting background index with IndexJobService at %s",
                Calendar.getInstance().getTime().toString()));

        boolean inForeground = FileUtils.isAppInForeground(getBaseContext());

        if (inForeground) {
            IndexLogger.logMessage(String.format(Locale.CANADA, "ASTRO in foreground, postponing background index at %s",
                    Calendar.getInstance().getTime().toString()));

            // While the app is in the foreground the job is handed back with a reschedule request.
            // Returning true keeps the job running until that jobFinished call arrives, which the
            // service handles after this method returned.
            jobFinished(params, true); // reschedule job if true
            return true;
        }


        indexTask = new BackgroundIndexTask() {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                IndexLogger.logMessage(String.format(Locale.CANADA, "Finished background index with IndexJobService at %s",
                        Calendar.getInstance().getTime().toString()));

                // Runs only after a normal finish; a cancelled AsyncTask calls onCancelled
                // instead, which finishes the job too.
                jobFinished(params, false); // reschedule job if true
            }

            @Override
            protected void onCancelled(Void result) {
                super.onCancelled(result);
                jobFinished(params, false);
            }
        };

        // A "uri" extra limits indexing to that one location. Without it, every connected location
        // is indexed.
        if (params.getExtras().containsKey("uri")) {
            String uriString = params.getExtras().getString("uri");
            indexTask.execute(UriUtils.parseUriSafe(uriString));
        } else {
            indexTask.execute();
        }

        // True means work goes on in the background until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        IndexLogger.logMessage(String.format(Locale.CANADA, "IndexJobService stopped at %s",
                Calendar.getInstance().getTime().toString()));

        if (indexTask != null) {
            indexTask.cancel(true);
        }
        // True asks the scheduler to reschedule the job that was stopped.
        return true;
    }
}
