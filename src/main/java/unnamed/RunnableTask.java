package unnamed;

import android.os.Parcelable;

/**
 * Work that can be sent through a Parcel and run on the other side (see ParcelableRunnable).
 */
public interface RunnableTask extends Runnable, Parcelable {
}
