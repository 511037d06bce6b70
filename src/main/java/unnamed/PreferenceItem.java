/*
 * Registers for preference changes only while observed and drops the registration once unobserved,
 * reading the key through getAll so a value of any stored type comes back as is.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * The value stored under one key of a SharedPreferences file, as LiveData: observers get the
 * stored value and every later change of that key.
 */
public class PreferenceItem<T> extends LiveData<T> {
    private final SharedPreferences prefs;
    private final String key;

    /**
     * Kept in a field because SharedPreferences holds its change listeners weakly; an unreferenced
     * listener could be collected while still registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
                    if (key.equals(changedKey)) {
                        setValue(read());
                    }
                }
            };

    public PreferenceItem(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    private T read() {
        return (T) prefs.getAll().get(key);
    }

    @Override
    protected void onActive() {
        prefs.registerOnSharedPreferenceChangeListener(listener);
        T stored = read();
        // A missing key leaves the current value; a removal heard later by the listener does set
        // null.
        if (stored != null) {
            setValue(stored);
        }
    }

    @Override
    protected void onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
