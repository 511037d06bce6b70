/*
 * Deletes the stored shortcuts in the categories chosen by the Params flags, plus the recents when
 * asked. It adds up the counts it gets back and logs the total, then sends one change notice.
 * Params travel in a parcel as a boolean array of four values. setRequest must be given a Params
 * before runJob runs.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

/**
 * Deletes the stored searches, locations, recents and bookmarks that the settings' data options
 * chose.
 */
public class ClearDataJob extends BackgroundJob<EmptyJob> {

    public static final JobOwner TYPE = new JobOwner(ClearDataJob.class);

    /**
     * Builds the request that setRequest later receives as Params.
     */
    public static JobRequest newParams(boolean searches, boolean locations, boolean recents, boolean bookmarks) {
        return new Params(searches, locations, recents, bookmarks);
    }

    static class Params extends JobRequest {

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                // Reads the flags in the same order writeToParcel writes them: searches,
                // locations, recents, bookmarks. Changing one order without the other mixes up the
                // flags.
                boolean[] flags = in.createBooleanArray();
                return new Params(flags[0], flags[1], flags[2], flags[3]);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        final boolean searches;
        final boolean locations;
        final boolean recents;
        final boolean bookmarks;

        Params(boolean searches, boolean locations, boolean recents, boolean bookmarks) {
            super(TYPE, true);
            this.searches = searches;
            this.locations = locations;
            this.recents = recents;
            this.bookmarks = bookmarks;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBooleanArray(new boolean[] { searches, locations, recents, bookmarks });
        }
    }

    private Params params;

    @Override
    public void setRequest(JobRequest request) {
        // A request that is not a Params throws ClassCastException here.
        params = (Params) request;
    }

    @Override
    protected EmptyJob runJob() {
        // Sums the counts returned; for example, with searches and recents chosen, it is the count
        // for searches plus the count from deleteAllRecents.
        long deleted = 0;
        if (params.searches) {
            deleted += deleteCategory(SearchConfig.SearchType.NAV_SEARCHES);
        }
        if (params.locations) {
            deleted += deleteCategory(SearchConfig.SearchType.NAV_LOCATIONS);
        }
        if (params.bookmarks) {
            deleted += deleteCategory(SearchConfig.SearchType.NAV_BOOKMARK);
        }
        if (params.recents) {
            deleted += ShortcutManager.deleteAllRecents();
        }
        Logs.debug(this, "Cleared shortcuts: ", deleted);
        // Sent once, even when no flag is set and nothing was deleted.
        ShortcutManager.notifyShortcutsChanged();
        return new EmptyJob();
    }

    private static long deleteCategory(final SearchConfig.SearchType category) {
        // Deletes every shortcut that has the category, whatever other categories it has.
        return ShortcutManager.delete(new Filterable.Filter<SearchConfig>() {
            @Override
            public boolean check(SearchConfig item) {
                return item.hasCategory(category);
            }
        });
    }
}
