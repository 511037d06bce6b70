package unnamed;

import android.os.Handler;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.ASTRO;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.concurrent.ConcurrentMap;

/**
 * Each instance keeps its own in-memory map, while savedCredentials is shared by all instances and
 * is the only map written to the "hmam" file.
 */
public final class CredentialStore implements CredentialCache {
    static final Class<CredentialStore> logTag;
    static final Runnable saveRunnable;
    /*
     * Static initialization occurs in this order.
     */
    static final ConcurrentMap<String, String> savedCredentials;
    final ConcurrentMap<String, String> credentials = Maps.newConcurrentMap();

    public CredentialStore() {
        // A new instance starts with the persisted entries. Later non-persisted puts stay in this
        // instance only.
        credentials.putAll(savedCredentials);
    }

    static {
        logTag = CredentialStore.class;
        saveRunnable = new SaveTask();
        // This must run after logTag is assigned, because loadCredentials logs with it when
        // loading fails.
        savedCredentials = loadCredentials();
    }

    /**
     * Loads the credentials from the "hmam" file in private storage.
     *
     * @return a credential map, empty if none could be read.
     */
    @SuppressWarnings("unchecked")
    static final ConcurrentMap<String, String> loadCredentials() {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = ASTRO.getInstance().openFileInput("hmam");
            ois = new ObjectInputStream(fis);
            return (ConcurrentMap<String, String>) ois.readObject();
        } catch (FileNotFoundException fnfe) {
            Logs.debug(logTag, "No saved credentials found.");
        } catch (StreamCorruptedException ste) {
            Logs.error(logTag, ste, "Saved credentials are corrupted.");
        } catch (IOException e) {
            Logs.error(logTag, e, "IOException encountered while trying to load credentials");
        } catch (ClassNotFoundException e) {
            Logs.wtf(logTag, e);
        } catch (Throwable e) {
            Logs.error(logTag, e);
        } finally {
            Closeables.closeQuietly(ois);
            Closeables.closeQuietly(fis);
        }
        // Return an empty credential map.
        return Maps.newConcurrentMap();
    }

    /**
     * Saves the persisted credentials to the "hmam" file in private storage.
     */
    static final void saveCredentials() {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(ASTRO.getInstance().openFileOutput("hmam", 0));
            // The whole shared map is written. A failure is only logged, so the entries then exist
            // only in memory until the next successful save.
            oos.writeObject(savedCredentials);
        } catch (FileNotFoundException fnfe) {
            Logs.wtf(logTag, fnfe);
        } catch (Throwable e) {
            Logs.error(logTag, e, "Exception encounted while trying to save credentials");
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException closeException) {
                    Logs.error(CredentialStore.class, closeException);
                }
            }
        }
    }

    static final class SaveTask implements Runnable {
        @Override
        public void run() {
            saveCredentials();
        }
    }

    /**
     * Keys match by their string form, so different objects with equal toString share one entry. A
     * null key fails here.
     */
    static final String toKey(Object key) {
        Preconditions.checkNotNull(key);
        // Credentials are keyed by the string form of the given key.
        return key.toString();
    }

    @Override
    public final Optional<String> get(Object key) {
        return Optional.fromNullable(credentials.get(toKey(key)));
    }

    @Override
    public void reset() {
        // This also clears the shared persisted map, which affects every instance, and then
        // schedules writing the empty map.
        credentials.clear();
        savedCredentials.clear();
        scheduleSave();
    }

    /**
     * Schedules a save sometime in the future.  If a save is already scheduled at the time this
     * method is called, the save will be delayed.
     */
    static final synchronized void scheduleSave() {
        Handler h = ASTRO.getInstance().getHandler();
        // Remove any scheduled instances of the task.  The removeCallbacks method is thread safe
        // and will not throw an exception if one is not already enqueued that matches the given
        // Runnable (saveRunnable).
        h.removeCallbacks(saveRunnable);
        // Schedule the save.
        h.postDelayed(saveRunnable, 500);
    }

    @Override
    public final void put(Object key, String value, boolean persist) {
        String keyy = toKey(key);
        // The value is checked before either map is written.
        credentials.put(keyy, Preconditions.checkNotNull(value));
        if (persist) {
            savedCredentials.put(keyy, value);
            scheduleSave();
        }
    }

    @Override
    public final boolean contains(Object key) {
        final String keyy = toKey(key);
        return credentials.containsKey(keyy);
    }

    @Override
    public final boolean remove(Object key) {
        final String keyy = toKey(key);
        // A save is scheduled only when a persisted entry actually went away. The return value
        // reflects only this instance's map.
        if (savedCredentials.containsKey(keyy)) {
            savedCredentials.remove(keyy);
            scheduleSave();
        }
        return credentials.remove(keyy) != null;
    }
}
