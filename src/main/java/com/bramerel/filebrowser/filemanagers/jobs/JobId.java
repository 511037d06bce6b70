/*
 * Numbers started jobs from one process-wide counter and converts that number to and from a job
 * uri and a Parcel, so the job can be looked up by id after a round trip.
 */
package com.bramerel.filebrowser.filemanagers.jobs;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifies a started job. As a uri it reads job://jobs/&lt;number&gt;.
 */
public final class JobId implements Parcelable {

    /**
     * The first id handed out is 1, because incrementAndGet raises the counter before returning
     * it.
     */
    private static final AtomicLong NEXT = new AtomicLong();

    final long id;

    JobId(long id) {
        this.id = id;
    }

    static JobId next() {
        return new JobId(NEXT.incrementAndGet());
    }

    public static JobId fromUri(Uri uri) {
        return new JobId(Long.parseLong(uri.getLastPathSegment()));
    }

    public Uri toUri() {
        return new Uri.Builder().scheme("job").authority("jobs").appendPath(Long.toString(id)).build();
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the number alone, so a JobId read back from a uri or Parcel matches
        // the key the job was stored under.
        return o instanceof JobId && ((JobId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "JobId(" + id + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    public static final Parcelable.Creator<JobId> CREATOR = new Parcelable.Creator<JobId>() {
        @Override
        public JobId createFromParcel(Parcel in) {
            return new JobId(in.readLong());
        }

        @Override
        public JobId[] newArray(int size) {
            return new JobId[size];
        }
    };
}
