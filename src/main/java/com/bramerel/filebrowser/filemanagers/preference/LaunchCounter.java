/*
 * Counts app launches under "counter_pref" in the shared FileManagerSettings preferences. The
 * lazily built singleton's incrementCounter reads the count, adds one and commits synchronously.
 * It is synchronized, so two calls on the instance cannot both read the same count.
 */
package com.bramerel.filebrowser.filemanagers.preference;

public final class LaunchCounter {

    EnumPreferences preferences = FileManagerSettings.preferences;

    private static LaunchCounter instance;

    public synchronized void incrementCounter() {
        // A missing counter starts at 0, so the first call stores 1.
        int counter = preferences.getInt("counter_pref", 0);
        counter++;
        preferences.edit().putInt("counter_pref", counter).commit();
    }

    private LaunchCounter() { }

    public static LaunchCounter getInstance() {
        if (instance == null) {
            instance = new LaunchCounter();
        }
        return instance;
    }
}
