/*
 * Background job that adds up the total and free space of a set of storage locations and returns
 * both in a StorageResult. The URIs arrive through TotalStorageParams, which setRequest unpacks
 * and which is parcelled as just its URI list. An empty list makes the job measure every local
 * shortcut instead.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.search.TargetedSearch;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils.ParcelCreator;

import java.util.ArrayList;
import java.util.List;

public class TotalStorageJob extends BackgroundJob<TotalStorageJob.StorageResult> {
    private static final String TAG = "TotalStorageJob";

    private List<Uri> uris;

    public static TotalStorageParams paramsFor(ArrayList<Uri> uris) {
        return new TotalStorageParams(uris);
    }

    @Override
    public void setRequest(JobRequest params) {
        try {
            // A request of another type is only logged, and uris keeps its earlier value.
            uris = ((TotalStorageParams) params).uris;
        } catch (ClassCastException ex) {
            Logs.error(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected StorageResult runJob() {
        final StorageResult result;

        // An empty list, which includes one built from null params, is replaced by the URIs of the
        // sorted local shortcuts.
        if (uris.size() <= 0) {
            List<LocationShortcut> shortcuts = ShortcutManager.getSortedLocalShortcuts(context);
            uris = new ArrayList<>(shortcuts.size());
            for (TargetedSearch shortcut : shortcuts) {
                uris.add(shortcut.getUri());
            }
        }

        long total = 0;
        long available = 0;
        for (Uri uri : uris) {
            // The external storage state is checked for each URI. When it is not mounted, every
            // URI adds nothing and both totals stay 0.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                StatFs fs = new StatFs(uri.getPath());
                fs.restat(uri.getPath());
                // Both factors are widened to long before multiplying, so large volumes don't
                // overflow int arithmetic.
                total += (long) fs.getBlockCount() * (long) fs.getBlockSize();
                // Despite its name, this variable accumulates the used bytes, which are all blocks
                // minus the available blocks.
                available += ((long) fs.getBlockCount() - fs.getAvailableBlocks()) * (long) fs.getBlockSize();
            }
        }

        result = new StorageResult();
        result.total = total;
        // Free space is total minus used. For example, 1000 blocks of 4096 bytes with 250
        // available give a total of 4,096,000, used 3,072,000 and free 1,024,000.
        result.available = total - available;

        return result;
    }

    public class StorageResult implements JobFeedback {
        private long total = 0;
        private long available = 0;

        public long getAvailable() {
            return available;
        }

        public long getTotal() {
            return total;
        }
    }

    public static class TotalStorageParams extends JobRequest {
        private static final JobOwner TAG = new JobOwner(TotalStorageJob.class);

        private ArrayList<Uri> uris;

        public TotalStorageParams(ArrayList<Uri> uris) {
            super(TAG, true);

            // A null list becomes empty, which makes runJob() use the shortcuts.
            if (uris != null) {
                this.uris = uris;
            } else {
                this.uris = new ArrayList<>();
            }
        }

        public static final Parcelable.Creator<TotalStorageParams> CREATOR =
                new ParcelCreator<TotalStorageParams>(TotalStorageParams.class) {
            @Override
            protected TotalStorageParams createFromParcel(Parcel in,
                                                          ClassLoader loader) {
                return new TotalStorageParams(in, loader);
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the URI list is written. The private Parcel constructor reads it back into a
            // new list with the given class loader.
            dest.writeList(uris);
        }

        private TotalStorageParams(Parcel in, ClassLoader loader) {
            super(TAG, true);
            uris = new ArrayList<Uri>();
            readUris(in, loader);
        }

        private void readUris(Parcel in, ClassLoader loader) {
            in.readList(uris, loader);
        }
    }
}
