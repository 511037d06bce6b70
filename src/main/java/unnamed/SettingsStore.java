package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bramerel.filebrowser.filemanagers.ASTRO;

/**
 * String settings shared by the app and the tracking SDK, kept in the "settings_store" preferences.
 * Every write is announced on a content uri under getBaseUri(); consent keys ("data_consent_*")
 * are announced under "data_consent_path".
 */
public class SettingsStore {

    private static SettingsStore instance;
    /** Set by the first write in this process. */
    private static boolean written;
    private final Context context;

    public SettingsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore(ASTRO.getAppContext());
        }
        return instance;
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("settings_store", Context.MODE_PRIVATE);
    }

    public static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".settings");
    }

    /**
     * Calls back once, on the handler: right away when the store has already been written in this
     * process, else at its next write. Always returns true: the answer arrives later.
     */
    public static boolean observe(final Context context, Handler handler,
                                  final OneShotContentObserver.UriCallback callback) {
        if (written) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onChanged(getBaseUri(context));
                }
            });
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(getBaseUri(context), true,
                new OneShotContentObserver(handler, resolver, callback));
        return true;
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static String get(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * Writes at once and returns the number of rows written: 1, or 0 when the write failed.
     */
    public static long putValue(Context context, String key, String value) {
        if (!getPreferences(context).edit().putString(key, value).commit()) {
            return 0;
        }
        notifyChange(context, key);
        return 1;
    }

    /**
     * Writes in the background and reports success on the main thread.
     */
    public static void putValueAsync(Context context, String key, String value, final ResultCallback callback) {
        getPreferences(context).edit().putString(key, value).apply();
        notifyChange(context, key);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private static void notifyChange(Context context, String key) {
        written = true;
        Uri base = getBaseUri(context);
        Uri uri = key.startsWith("data_consent")
                ? base.buildUpon().appendPath("data_consent_path").appendPath(key).build()
                : Uri.withAppendedPath(base, key);
        context.getContentResolver().notifyChange(uri, null);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        putValue(context, key, value);
    }

    /**
     * Records a check-in event (e.g. "NewInstall") with its subscriber, to be sent with the next
     * report.
     */
    public void reportEvent(com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber subscriber,
                            String reason) {
        putString("checkin_reason", reason);
        putString("checkin_subscriber", subscriber.getHashedImsi());
    }

    /**
     * The local path of a file: a local file's own path, else a copy in the app's cache folder.
     */
    public String downloadToCache(Uri uri, com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager fs,
                                  ProgressListener listener) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        com.bramerel.filebrowser.filemanagers.filesystem.FileNode node = fs.getNode(uri);
        com.bramerel.filebrowser.filemanagers.filesystem.FileInfo info = node.getFileInfo();
        java.io.File target = new java.io.File(new java.io.File(context.getCacheDir(), "share"), info.name);
        target.getParentFile().mkdirs();
        try {
            com.bramerel.filebrowser.filemanagers.util.FileUtils.copyStream(node.openInputStream(),
                    new java.io.FileOutputStream(target), new byte[65535], listener, info.size);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return target.getPath();
    }
}
