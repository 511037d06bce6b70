/*
 * Reads one kind of stored shortcut as a background job. Params carry the kind across a Parcel;
 * setRequest copies it from the request, and runJob chooses the matching ShortcutManager query.
 * The shortcuts come back in an immutable Result.
 */
package unnamed;

import android.os.Parcel;

import com.google.common.collect.ImmutableList;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils.ParcelCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored shortcuts of one kind from the shortcut store, newest first.
 */
public class ShortcutListJob extends BackgroundJob<ShortcutListJob.Result> {

    /**
     * Every Params instance passes this owner to JobRequest.
     */
    static final JobOwner OWNER = new JobOwner(ShortcutListJob.class);

    public enum Type {
        RECENTS, BOOKMARKS, LOCATIONS, SEARCHES
    }

    private Type type;

    public static Params createArgs(Type type) {
        return new Params(type);
    }

    @Override
    public void setRequest(JobRequest request) {
        // runJob switches on type, so it must be set here before the job runs.
        type = ((Params) request).type;
    }

    @Override
    protected Result runJob() {
        List<CloudAccount> shortcuts = new ArrayList<>();
        switch (type) {
            case RECENTS:
                shortcuts.addAll(ShortcutManager.getRecentShortcuts());
                break;
            case BOOKMARKS:
                shortcuts.addAll(ShortcutManager.getNavBookmarks());
                break;
            case LOCATIONS:
                // The cloud templates (DEFAULT) stand for accounts not linked yet.
                for (CloudAccount location : ShortcutManager.getShortcuts(SearchConfig.SearchType.NAV_LOCATIONS)) {
                    // Entries also tagged DEFAULT are left out of the location list.
                    if (!location.hasCategory(SearchConfig.SearchType.DEFAULT)) {
                        shortcuts.add(location);
                    }
                }
                break;
            case SEARCHES:
                shortcuts.addAll(ShortcutManager.getShortcuts(SearchConfig.SearchType.NAV_SEARCHES));
                break;
        }
        // The copy fixes the result, so later changes to the working list cannot reach whoever
        // holds the Result.
        return new Result(ImmutableList.copyOf(shortcuts));
    }

    public static final class Result implements JobFeedback {
        public final ImmutableList<CloudAccount> shortcuts;

        Result(ImmutableList<CloudAccount> shortcuts) {
            this.shortcuts = shortcuts;
        }
    }

    public static final class Params extends JobRequest {

        public static final ParcelCreator<Params> CREATOR = new ParcelCreator<Params>(Params.class) {
            @Override
            protected Params createFromParcel(Parcel in, ClassLoader classLoader) {
                // The type travels as its enum name, so valueOf rebuilds it; a name that matches
                // no constant throws IllegalArgumentException.
                return new Params(Type.valueOf(in.readString()));
            }
        };

        final Type type;

        Params(Type type) {
            super(OWNER, true);
            this.type = type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the same enum name that CREATOR reads back.
            dest.writeString(type.name());
        }
    }
}
