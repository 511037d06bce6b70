/*
 * Wraps a RunnableTask as JobData so it can travel in a Parcel. writeToParcel writes the task as
 * one parcelable, and CREATOR reads it back with the supplied class loader and wraps it again.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.JobData;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils.ParcelCreator;

public class ParcelableRunnable implements JobData {

    public static final Parcelable.Creator<ParcelableRunnable> CREATOR = new ParcelCreator<ParcelableRunnable>(
            ParcelableRunnable.class) {
        @Override
        protected ParcelableRunnable createFromParcel(Parcel in, ClassLoader loader) {
            // The class loader is passed on so the concrete RunnableTask class can be resolved
            // while reading.
            RunnableTask r = in.readParcelable(loader);
            return new ParcelableRunnable(r);
        }
    };
    public final RunnableTask runnable;

    public ParcelableRunnable(RunnableTask runnable) {
        this.runnable = runnable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(runnable, flags);
    }
}
