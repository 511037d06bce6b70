package com.bramerel.filebrowser.filemanagers.jobs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.FileSystemRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.BaseActivity;
import unnamed.BaseActivity2;
import unnamed.PluginBase;

/**
 * Knows every started job by its {@link JobId} until it ends, so that dialogs can cancel, resume
 * or finish a job, or send it data, by id. A job that failed stays known until one of these.
 */
public final class JobManager {

    /**
     * Told when a job fails and its task did not handle the error.
     */
    public interface JobCallback {
        void onJobFailed(JobId jobId, JobRequest request);
    }

    // Daemon threads, so that waiting jobs do not keep the process alive.
    private static final ThreadFactory THREADS = runnable -> {
        Thread thread = new Thread(runnable, "job");
        thread.setDaemon(true);
        return thread;
    };
    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool(THREADS);
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(THREADS);
    private static final Map<JobId, BackgroundJob<?>> JOBS = new ConcurrentHashMap<>();

    private JobManager() {
    }

    /**
     * Starts the job of a request without a task of the caller's own.
     */
    public static JobId submit(Context context, JobRequest request, JobCallback callback) {
        BackgroundTask<JobFeedback> task = new BackgroundTask<>(context, request);
        task.setJobCallback(callback);
        return task.start();
    }

    public static void cancel(Context context, JobId jobId) {
        BackgroundJob<?> job = JOBS.get(jobId);
        if (job != null) {
            job.cancel();
        }
    }

    /**
     * Runs a job that failed (or got new data) again.
     */
    public static void resume(Context context, JobId jobId) {
        BackgroundJob<?> job = JOBS.get(jobId);
        if (job != null) {
            job.start();
        }
    }

    /**
     * Ends a failed job whose error has been shown, without running it again.
     */
    public static void finishJob(Context context, JobId jobId) {
        BackgroundJob<?> job = JOBS.get(jobId);
        if (job != null) {
            job.end(JobStatus.JOB_FINISHED);
        }
    }

    public static void updateJobData(Context context, JobId jobId, JobData data) {
        BackgroundJob<?> job = JOBS.get(jobId);
        if (job != null) {
            job.handleJobData(data);
        }
    }

    /**
     * Hands a job error to the first plugin handler for its class, with the resumed activity.
     *
     * @return false when no handler or no activity is there
     */
    @SuppressWarnings("unchecked")
    static boolean dispatch(JobId jobId, Exception error) {
        ASTRO app = ASTRO.getInstance();
        Optional<BaseActivity2> activity = app != null ? app.getCurrentActivity() : Optional.absent();
        if (!activity.isPresent() || !(activity.get() instanceof BaseActivity)) {
            return false;
        }
        for (PluginBase plugin : FileSystemRegistry.getPlugins()) {
            for (JobHandler<?> handler : plugin.getJobHandlers()) {
                if (handler.getEventClass().isInstance(error)) {
                    ((JobHandler<Object>) handler).handleEvent(jobId, error, (BaseActivity) activity.get());
                    return true;
                }
            }
        }
        return false;
    }

    static void register(JobId jobId, BackgroundJob<?> job) {
        JOBS.put(jobId, job);
    }

    static void unregister(JobId jobId) {
        JOBS.remove(jobId);
    }

    static ExecutorService executor(boolean serial) {
        return serial ? SERIAL : PARALLEL;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
