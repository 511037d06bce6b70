package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its database files.
 */
final class DatabasePaths {

    private DatabasePaths() {
    }

    /**
     * The app's databases directory, or null without a context.
     */
    static String getDatabaseDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getDatabasePath("mdm.db").getParentFile();
        return dir == null ? null : dir.getPath();
    }
}
