package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut groups of the home screen and the shortcuts each one lists.
 */
public final class ShortcutGroups {

    public enum Group {
        FILE_TYPES, STORAGE_LOCATIONS, CONNECTED_CLOUD_SERVICES, RECENTS, FAVOURITES
    }

    private ShortcutGroups() {
    }

    /**
     * Reads a group from the shortcut store. Storage and cloud groups end with a null entry,
     * which stands for the "add" item.
     */
    public static List<SearchConfig> load(Context context, Group group) {
        List<SearchConfig> items = new ArrayList<>();
        switch (group) {
            case FILE_TYPES:
                items.addAll(ShortcutManager.getDefaultShortcuts(context));
                break;
            case STORAGE_LOCATIONS:
                items.addAll(ShortcutManager.getLocalAndNetwork(context, null));
                items.add(null);
                break;
            case CONNECTED_CLOUD_SERVICES:
                for (CloudAccount account : ShortcutManager.getAccountShortcuts()) {
                    if (account.hasCategory(SearchConfig.SearchType.CLOUD)) {
                        items.add(account);
                    }
                }
                items.add(null);
                break;
            case RECENTS:
                items.addAll(ShortcutManager.getRecentShortcuts());
                break;
            case FAVOURITES:
                items.addAll(ShortcutManager.getNavBookmarks());
                break;
        }
        return items;
    }
}
