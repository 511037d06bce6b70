package unnamed;

import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.util.PathUtils;

import java.util.Collections;
import java.util.List;

/**
 * Finds the storage volume that holds a path, and the documents uris of a volume.
 */
public final class StorageManager {

    /** Authority of the system documents provider of external storage. */
    public static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    private static StorageManager instance;

    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    private StorageManager() {
    }

    /** How long a read list of volumes is reused: a listing asks once for each of its files. */
    private static final long VOLUMES_MAX_AGE_MS = 2000;

    private List<StorageVolume> volumes;
    private long volumesTime;

    /** The volumes of the device, read again after a short while since volumes come and go. */
    public synchronized List<StorageVolume> getVolumes() {
        long now = SystemClock.elapsedRealtime();
        if (volumes == null || now - volumesTime > VOLUMES_MAX_AGE_MS) {
            try {
                volumes = StorageHelper.getVolumes();
            } catch (StorageHelper.StorageException e) {
                Logs.warn(this, e, "Couldn't list the storage volumes");
                volumes = Collections.emptyList();
            }
            volumesTime = now;
        }
        return volumes;
    }

    /**
     * The volume whose mount path holds the path; the deepest one when volumes nest.
     *
     * @param mountedOnly only volumes that are mounted (read-write or read-only) count
     */
    public Optional<StorageVolume> findVolume(String path, boolean mountedOnly) {
        StorageVolume found = null;
        for (StorageVolume volume : getVolumes()) {
            if (mountedOnly && !volume.isMounted()) {
                continue;
            }
            if (PathUtils.isInside(volume.getPath(), path)
                    && (found == null || volume.getPath().length() > found.getPath().length())) {
                found = volume;
            }
        }
        return Optional.fromNullable(found);
    }

    public Optional<StorageVolume> getVolumeForPath(String path) {
        return findVolume(path, false);
    }

    public Optional<StorageVolume> getVolumeForPath(String path, boolean mountedOnly) {
        return findVolume(path, mountedOnly);
    }

    /** The documents tree uri of the volume's root, e.g. ".../tree/primary%3A". */
    public Uri getTreeUri(StorageVolume volume) {
        return DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, rootDocumentId(volume));
    }

    /**
     * The documents uri, below its volume's tree, of a file uri; absent when no volume holds it.
     */
    public Optional<Uri> getDocumentUri(Uri fileUri) {
        String path = fileUri.getPath();
        Optional<StorageVolume> volume = getVolumeForPath(path);
        if (!volume.isPresent()) {
            return Optional.absent();
        }
        String relative = path.substring(volume.get().getPath().length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        String documentId = rootDocumentId(volume.get()) + relative;
        return Optional.of(DocumentsContract.buildDocumentUriUsingTree(getTreeUri(volume.get()), documentId));
    }

    /** "primary:" for the primary volume, else its uuid (or folder name) and a colon. */
    private static String rootDocumentId(StorageVolume volume) {
        if (volume.isPrimary()) {
            return "primary:";
        }
        String id = volume.getUuid() != null ? volume.getUuid() : volume.getPathFile().getName();
        return id + ":";
    }
}
