/*
 * Keeps a rolling record of when the app was opened, stored as millisecond timestamps in a string
 * set under one key of the "firststart" preferences, and counts how many opens fall in a time
 * range. recordOpen reads the stored set, adds the current time, trims it to the last ten entries
 * of the list CollectionHelper.toSortedList returns, and writes it back. countOpensBetween reads
 * the same set and counts matching entries. Both methods lock on the singleton returned by
 * getInstance, so a read and a write never interleave.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.CollectionHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class AppOpenTracker {

    private static AppOpenTracker instance;
    /**
     * Upper bound on stored timestamps; the eleventh open drops one entry.
     */
    private static final int MAX_LIST_SIZE_SAVED = 10;

    public static AppOpenTracker getInstance() {
        if (instance == null) {
            instance = new AppOpenTracker();
        }
        return instance;
    }

    private EnumPreferences getPreferences() {
        return ASTRO.getInstance().getSharedPreferences("firststart", 0);
    }

    public synchronized void recordOpen() {
        synchronized (getInstance()) {
            HashSet<String> timestamps =
                    CollectionHelper.toHashSet(getPreferences().getStringSet(timestampsKey(), null));
            // The set keeps two opens in the same millisecond as one entry.
            timestamps.add(String.valueOf(System.currentTimeMillis()));

            if (timestamps.size() > MAX_LIST_SIZE_SAVED) {
                List<String> sorted = CollectionHelper.toSortedList(timestamps);

                // get last MAX_LIST_SIZE_SAVED elements
                Collection<String> collection =
                        sorted.subList(sorted.size() - MAX_LIST_SIZE_SAVED, sorted.size());

                timestamps = new HashSet<>(collection);
            }

            // The key is first cleared with an asynchronous apply, then the new set is committed
            // synchronously.
            getPreferences().edit().putStringSet(timestampsKey(), null).apply();
            getPreferences().edit().putStringSet(timestampsKey(), timestamps).commit();
        }
    }

    public int countOpensBetween(long start, long end) {
        synchronized (getInstance()) {
            int count = 0;
            HashSet<String> unsorted =
                    CollectionHelper.toHashSet(getPreferences().getStringSet(timestampsKey(), null));
            List<String> sorted = CollectionHelper.toSortedList(unsorted);

            for (String stamp : sorted) {
                // Long.parseLong throws NumberFormatException if any stored entry is not a decimal
                // number.
                long launch = Long.parseLong(stamp);
                // The range is half-open: with start 1000 and end 2000, a stamp of 1000 counts and
                // 2000 does not.
                if (start <= launch && launch < end) {
                    count++;
                }
            }

            return count;
        }

    }

    private String timestampsKey() {
        return "app.open.timestamps";
    }
}
