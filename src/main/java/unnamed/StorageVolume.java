package unnamed;

import android.content.Context;
import android.os.Environment;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.R;

import java.io.File;

/**
 * One storage volume of the device: its mount path, state and kind.
 */
public class StorageVolume {

    private final String path;
    private final String state;
    private final String uuid;
    private final String userLabel;
    private final boolean primary;
    private final boolean removable;
    private final boolean emulated;

    public StorageVolume(String path, String state, String uuid, String userLabel,
                         boolean primary, boolean removable, boolean emulated) {
        this.path = path;
        this.state = state;
        this.uuid = uuid;
        this.userLabel = userLabel;
        this.primary = primary;
        this.removable = removable;
        this.emulated = emulated;
    }

    public String getPath() {
        return path;
    }

    public File getPathFile() {
        return new File(path);
    }

    /** One of the Environment.MEDIA_* states. */
    public String getState() {
        return state;
    }

    public boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** The file system id of a secondary volume, null for the primary one. */
    public String getUuid() {
        return uuid;
    }

    /** The label that the user or the system gave the volume, may be empty. */
    public String getUserLabel() {
        return userLabel;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isEmulated() {
        return emulated;
    }

    /**
     * The name to show: the primary storage name, else the label, else the folder name.
     */
    public String getName(Context context) {
        if (primary) {
            return context.getString(R.string.primary_storage_location_name);
        }
        if (!Strings.isNullOrEmpty(userLabel)) {
            return userLabel;
        }
        return getPathFile().getName();
    }

    @Override
    public String toString() {
        return "StorageVolume{" + path + ", " + state + (primary ? ", primary" : "") + "}";
    }
}
