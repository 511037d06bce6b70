/*
 * Job request that names a location Uri and a recursive flag, owned by StorageScanJob and passed
 * false to JobRequest. It round-trips through a Parcel. writeToParcel stores the Uri as a string,
 * or null when absent, and then the flag. CREATOR reads them back in the same order and parses a
 * non-null string into a Uri.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

public class UriLocationJob extends JobRequest {

    protected Uri uri;
    protected boolean recursive;


    protected UriLocationJob(String location, boolean recursive)
    {
        // Both constructors register StorageScanJob as the owner; this one parses the location
        // string with Uri.parse.
        super(new JobOwner(StorageScanJob.class), false);

        this.uri = Uri.parse(location);
        this.recursive = recursive;
    }

    protected UriLocationJob(Uri location, boolean recursive)
    {
        super(new JobOwner(StorageScanJob.class), false);
        this.uri = location;
        this.recursive = recursive;
    }

    public Uri getUriLocation()
    {
        return uri;
    }

    public boolean isRecursive()
    {
        return recursive;
    }

    public static final Parcelable.Creator<UriLocationJob> CREATOR = new ParcelUtils.ParcelCreator<UriLocationJob>(UriLocationJob.class)
    {
        @Override
        protected UriLocationJob createFromParcel(Parcel source, ClassLoader loader)
        {
            String location = source.readString();
            boolean recursive = ParcelUtils.readBoolean(source);

            return new UriLocationJob(location != null ? Uri.parse(location) : null, recursive);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null Parcel is skipped without writing anything.
        if (dest != null) {
            dest.writeString(uri != null ? uri.toString() : null);
            ParcelUtils.writeBoolean(dest, recursive);
        }
    }
}
