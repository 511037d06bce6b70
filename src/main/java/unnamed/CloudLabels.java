package unnamed;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * The display name of a cloud service, by uri scheme.
 */
public final class CloudLabels {

    private CloudLabels() {
    }

    public static int labelRes(String scheme) {
        if ("googledrive".equals(scheme)) {
            return R.string.google_drive;
        } else if ("dropbox".equals(scheme)) {
            return R.string.dropbox;
        } else if ("facebook".equals(scheme)) {
            return R.string.facebook;
        }
        return R.string.app_name;
    }
}
