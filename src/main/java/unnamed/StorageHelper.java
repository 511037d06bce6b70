package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes through the system storage manager.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    /**
     * The volumes the system knows, or the primary external storage alone when it reports none.
     *
     * @throws StorageException when the system storage manager cannot be read
     */
    public static List<StorageVolume> getVolumes() throws StorageException {
        final Context context = ASTRO.getContext();
        final List<StorageVolume> volumes = new ArrayList<>();
        if (ApiLevel.isAtLeast(Build.VERSION_CODES.N)) {
            try {
                final android.os.storage.StorageManager manager =
                        (android.os.storage.StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                for (android.os.storage.StorageVolume volume : manager.getStorageVolumes()) {
                    final File dir = directoryOf(volume);
                    if (dir == null) {
                        continue;
                    }
                    volumes.add(new StorageVolume(dir.getAbsolutePath(), volume.getState(), volume.getUuid(),
                            volume.getDescription(context), volume.isPrimary(), volume.isRemovable(),
                            volume.isEmulated()));
                }
            } catch (Exception e) {
                throw new StorageException(e);
            }
        }
        if (volumes.isEmpty()) {
            final File primary = Environment.getExternalStorageDirectory();
            volumes.add(new StorageVolume(primary.getAbsolutePath(), Environment.getExternalStorageState(),
                    null, null, true, Environment.isExternalStorageRemovable(),
                    Environment.isExternalStorageEmulated()));
        }
        return volumes;
    }

    /** The mount folder of a volume; before API 30 only the hidden getPathFile() tells it. */
    private static File directoryOf(android.os.storage.StorageVolume volume) throws Exception {
        if (ApiLevel.isAtLeast(Build.VERSION_CODES.R)) {
            return volume.getDirectory();
        }
        final Method getPathFile = volume.getClass().getMethod("getPathFile");
        return (File) getPathFile.invoke(volume);
    }

    /**
     * The system storage manager could not be read.
     */
    public static class StorageException extends Exception {
        public StorageException(Throwable cause) {
            super(cause);
        }
    }
}
