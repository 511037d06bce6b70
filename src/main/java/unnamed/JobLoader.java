/*
 * Loader that runs a background job and delivers its outcome as an Optional. startJob creates a
 * JobListener for the stored JobRequest. The listener passes the data, or absent on cancel or
 * error, to setResult, which keeps it and delivers it while the loader is started. Results are
 * cached and redelivered on later starts. A ForceLoadContentObserver on the added URIs turns
 * content changes into a forced reload that drops the current job and starts a new one.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class JobLoader<D extends JobFeedback> extends Loader<Optional<D>> {

    public interface JobLoaderCallbacks<D extends JobFeedback> extends LoaderManager.LoaderCallbacks<Optional<D>> {}

    /**
     * Must be set before loading starts; otherwise startJob only logs an error and no result ever
     * arrives.
     */
    protected JobRequest jobArgs;
    protected JobListener listener;
    /**
     * null means no result yet; absent means the job was cancelled or failed.
     */
    protected Optional<D> result;
    /**
     * Held weakly so the loader does not keep the callback alive; it is read only in startJob.
     */
    WeakReference<JobManager.JobCallback> callbackRef;
    protected Set<Uri> uris;
    /**
     * Created once in registerObserver and shared by every watched URI.
     */
    Loader<Optional<D>>.ForceLoadContentObserver observer;

    public JobLoader(Context context) {
        super(context);
    }

    public JobLoader(Context context, JobRequest jobArgs) {
        this(context);
        this.jobArgs = jobArgs;
    }

    public JobLoader<D> setJobArgs(JobRequest args) {
        this.jobArgs = args;
        return this;
    }

    /**
     * The HashSet drops duplicates. URIs added after the observer is registered are not watched
     * until it is unregistered and registered again.
     */
    public JobLoader<D> addUris(Uri... uris) {
        if (this.uris == null) {
            this.uris = Sets.newHashSet(uris);
        } else {
            Collections.addAll(this.uris, uris);
        }
        return this;
    }

    public JobLoader<D> addUris(Collection<Uri> uris) {
        if (this.uris == null) {
            this.uris = Sets.newHashSet(uris);
        } else {
            this.uris.addAll(uris);
        }
        return this;
    }

    /**
     * Only a running listener is cancelled, but the field is cleared either way, so that
     * listener's later callbacks fail the listener == this check.
     */
    protected void cancelJob() {
        Logs.info(this, "cancelJob");
        if (this.listener != null) {
            if (this.listener.isRunning()) {
                Logs.info(this, "Canceling listener");
                this.listener.cancel();
            }
            this.listener = null;
        } else {
            Logs.info(this, "No listener, nothing to cancel");
        }
    }

    protected JobListener createListener() {
        return new JobListener(getContext(), jobArgs);
    }

    /**
     * An abandoned loader drops the result; a stopped one keeps it for onStartLoading to deliver.
     */
    protected void setResult(Optional<D> result) {
        if (!isAbandoned()) {
            this.result = result;
            if (isStarted()) {
                deliverResult(result);
            }
        }
    }

    void registerObserver() {
        try {
            // Without URIs no observer is made, and a non-null observer means it is already
            // registered, so repeated starts add no duplicates. A failure is only logged, and the
            // loader then runs without change notifications.
            if (uris != null) {
                if (observer == null) {
                    Logs.info(this, "Registering ForceLoadContentObserver for uris ", uris);
                    observer = new ForceLoadContentObserver();
                    for (Uri uri : uris) {
                        UriUtils.registerObserver(getContext(), uri, false, observer);
                    }
                }
            }
        } catch (Exception e) {
            Logs.warn(this, e, "Couldn't register a content observer for uris ", uris);
        }
    }

    void unregisterObserver() {
        if (observer != null) {
            Logs.info(this, "Unregistering observer for uris ", uris);
            // A single unregister call detaches the shared observer from all of its URIs.
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    protected void resetJob() {
        cancelJob();
        this.result = null;
    }

    @Override
    protected void onAbandon() {
        Logs.info(this, "onAbandon");
        cancelJob();
    }

    @Override
    public void onContentChanged() {
        Logs.verbose(this, "Content changed for uris ", uris);
        super.onContentChanged();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        Logs.info(this, "onForceLoad");
        // Order matters: resetJob clears the cached result and the old listener before startJob
        // installs the new one.
        resetJob();
        startJob();
    }

    @Override
    protected void onReset() {
        Logs.info(this, "onReset uris: ", uris);
        resetJob();
        unregisterObserver();
    }

    @Override
    protected void onStartLoading() {
        Logs.info(this, "onStartLoading");

        // A change noticed while stopped drops the cached result, so the branch below starts a
        // fresh job.
        if (takeContentChanged()) {
            Logs.info(this, "Content changed, resetting");
            resetJob();
        }
        // Either the cached result is redelivered, or no job exists and one starts, or a job is
        // running and will report through setResult.
        if (result != null) {
            Logs.info(this, "Already have a result, delivering...");
            deliverResult(this.result);
        } else if (listener == null) {
            Logs.info(this, "No listener found, starting job");
            startJob();
        } else {
            Logs.warn(this, "Job already running");
        }

        registerObserver();
    }

    protected void startJob() {
        if (jobArgs != null) {
            Logs.info(this, "Starting job");
            listener = createListener();
            // The weakly held callback is attached only while the loader is not abandoned and the
            // callback is still reachable.
            if (!isAbandoned()) {
                if (callbackRef != null) {
                    JobManager.JobCallback cb = callbackRef.get();
                    if (cb != null) {
                        listener.setJobCallback(cb);
                    }
                }
            }
            listener.start();
        } else {
            Logs.error(this, "Can't start a job without job args!");
        }
    }

    /*
     * Listener
     */
    public class JobListener extends BackgroundTask<D> {

        public JobListener(Context context, JobRequest args) {
            super(context, args);
        }

        @Override
        protected void onCancel() {
            // Each callback checks that this is still the loader's current listener, since
            // cancelJob and restarts clear or replace that field.
            if (listener == this) {
                Logs.info(this, "Job canceled");
                Optional<D> result = Optional.absent();
                setResult(result);
            }
        }

        @Override
        protected boolean onError(Exception ex) {
            if (listener == this) {
                Logs.info(this, "Job error. Setting empty result");
                Optional<D> result = Optional.absent();
                setResult(result);
            }
            return false;
        }

        @Override
        protected void onResult(D data) {
            if (listener == this) {
                Logs.info(this, "onFinished");
                setResult(Optional.fromNullable(data));
            } else {
                Logs.warn(this, "Discard old listener results");
            }
        }
    }

}
