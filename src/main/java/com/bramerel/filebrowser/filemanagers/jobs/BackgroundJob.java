package com.bramerel.filebrowser.filemanagers.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import unnamed.Logs;

/**
 * The work of one job. A {@link BackgroundTask} creates it from a {@link JobRequest}, passes the
 * request to {@link #setRequest} and runs {@link #runJob} on a worker thread; the result or error
 * goes back to the task on the main thread.
 */
public abstract class BackgroundJob<T extends JobFeedback> {

    private static final String CHANNEL_ID = "jobs";

    /**
     * The application context.
     */
    protected Context context;
    protected FileSystemManager fileSystemResolver;
    /**
     * Listeners for the {@link JobData} classes that this job takes while it runs.
     */
    protected final Map<Class<? extends JobData>, RequestListener<?>> listeners = new HashMap<>();

    JobId jobId;
    volatile JobStatus status;
    private BackgroundTask<T> task;
    private JobRequest request;
    private volatile boolean cancelled;
    private boolean ended;
    private Thread worker;
    private final List<SubJob<?>> subJobs = new CopyOnWriteArrayList<>();

    public abstract void setRequest(JobRequest request);

    /**
     * Does the work on a worker thread.
     */
    protected abstract T runJob() throws Exception;

    void attach(JobId jobId, BackgroundTask<T> task, JobRequest request) {
        this.jobId = jobId;
        this.task = task;
        this.request = request;
        Context app = task.context.getApplicationContext();
        this.context = app != null ? app : task.context;
    }

    /**
     * Runs the job on a worker thread; again after a failure or new data.
     */
    protected synchronized void start() {
        if (status == JobStatus.JOB_RUNNING || cancelled || ended) {
            return;
        }
        status = JobStatus.JOB_RUNNING;
        JobManager.register(jobId, this);
        JobManager.executor(request.serial).execute(this::run);
    }

    private void run() {
        synchronized (this) {
            worker = Thread.currentThread();
        }
        T result = null;
        Exception error = null;
        try {
            if (!cancelled) {
                if (fileSystemResolver == null) {
                    fileSystemResolver = loadResolver();
                }
                result = runJob();
            }
        } catch (Exception e) {
            error = e;
        } catch (Error e) {
            error = new ExecutionException(e);
        } finally {
            synchronized (this) {
                worker = null;
                // An interrupt from cancel() must not reach the next job on this thread.
                Thread.interrupted();
            }
        }
        final T done = result;
        final Exception failure = error;
        JobManager.postToMain(() -> finished(done, failure));
    }

    private FileSystemManager loadResolver() {
        // Jobs that use no file system still run when the file systems cannot be loaded.
        try {
            return FileSystemManager.getInstance();
        } catch (Exception | LinkageError e) {
            Logs.error(this, e);
            return null;
        }
    }

    private void finished(T result, Exception error) {
        if (ended) {
            return;
        }
        if (cancelled) {
            end(JobStatus.JOB_CANCELED);
            task.onCancel();
        } else if (error != null) {
            status = JobStatus.JOB_FAILED;
            // An unhandled failure stays with the JobManager, to be resumed, finished or cancelled.
            if (task.deliverError(jobId, error)) {
                end(JobStatus.JOB_FAILED);
            }
        } else {
            end(JobStatus.JOB_FINISHED);
            task.onResult(result);
        }
    }

    void end(JobStatus status) {
        this.status = status;
        ended = true;
        JobManager.unregister(jobId);
        if (!request.silent) {
            NotificationManagerCompat.from(context).cancel((int) jobId.id);
        }
    }

    /**
     * Stops the job: interrupts its worker thread and its sub-jobs. The task then gets onCancel.
     */
    public void cancel() {
        cancelled = true;
        for (SubJob<?> subJob : subJobs) {
            subJob.cancel();
        }
        synchronized (this) {
            Thread thread = worker;
            if (thread != null && thread != Thread.currentThread()) {
                thread.interrupt();
            }
        }
        if (status == JobStatus.JOB_FAILED) {
            JobManager.postToMain(() -> finished(null, null));
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Hands a result to the task before the job has ended, e.g. a first part of a search.
     */
    protected void publishResult(JobStatus status, final T result) {
        JobManager.postToMain(() -> {
            if (!cancelled) {
                task.onResult(result);
            }
        });
    }

    /**
     * Shows the progress of a job that is not silent in a notification.
     *
     * @param overall progress over all items, in percent
     * @param percent progress of the current item, in percent, or -1 when unknown
     */
    protected void notifyProgress(String title, String message, int overall, String name,
                                  String detail, int percent, int icon) {
        if (request.silent) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Jobs",
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(name.isEmpty() ? message : message + " " + name)
                .setProgress(100, overall, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (!detail.isEmpty()) {
            builder.setSubText(detail);
        }
        if (percent >= 0) {
            builder.setContentInfo(percent + "%");
        }
        NotificationManagerCompat.from(context).notify((int) jobId.id, builder.build());
    }

    /**
     * Passes data to the listener registered for its class.
     *
     * @return false when the job was cancelled and took no data
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean handleJobData(JobData data) {
        if (cancelled) {
            return false;
        }
        RequestListener<JobData> listener = (RequestListener<JobData>) listeners.get(data.getClass());
        if (listener != null) {
            listener.onRequest(data);
        }
        return true;
    }

    /**
     * A task that this job starts, e.g. a copy; it is cancelled with the job.
     */
    public class SubJob<R extends JobFeedback> extends BackgroundTask<R> {

        public SubJob(Context context) {
            super(context);
        }

        @Override
        public JobId start() {
            subJobs.add(this);
            return super.start();
        }
    }
}
