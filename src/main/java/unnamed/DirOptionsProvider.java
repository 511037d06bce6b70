package unnamed;

import com.bramerel.filebrowser.filemanagers.gui.filepanel.DirOptions;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;

/**
 * The view options saved for a location, looked up by the location's token.
 */
public final class DirOptionsProvider {

    private static final DirOptionsProvider instance = new DirOptionsProvider();

    private DirOptionsProvider() {
    }

    public static DirOptionsProvider getInstance() {
        return instance;
    }

    /** The saved options, or null when the location has none. */
    public DirOptions getOptions(CloudAccount shortcut) {
        JsonSerializable options = DirOptionsCache.get(shortcut.getToken());
        return options instanceof DirOptions ? (DirOptions) options : null;
    }

    public void putOptions(CloudAccount shortcut, DirOptions options) {
        DirOptionsCache.put(shortcut.getToken(), options);
    }
}
