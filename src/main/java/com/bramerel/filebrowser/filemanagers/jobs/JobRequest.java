package com.bramerel.filebrowser.filemanagers.jobs;

import android.os.Parcelable;

/**
 * The parameters of one job run. The owner names the job class; subclasses write only their own
 * fields to a Parcel and pass owner and flags to the constructor again when they are read back.
 */
public abstract class JobRequest implements Parcelable {

    public final JobOwner owner;
    /**
     * A silent job posts no progress notification.
     */
    public final boolean silent;
    /**
     * Serial jobs run one after another on one thread, the others in parallel.
     */
    public final boolean serial;

    protected JobRequest(JobOwner owner, boolean silent) {
        this(owner, silent, false);
    }

    protected JobRequest(JobOwner owner, boolean silent, boolean serial) {
        this.owner = owner;
        this.silent = silent;
        this.serial = serial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + owner + "]";
    }
}
