package unnamed;

import android.os.Bundle;

/**
 * A recently opened file or folder, listed under the RECENT category.
 */
public class RecentShortcut extends CloudAccount {

    public RecentShortcut() {
        super(SearchConfig.SearchType.RECENT);
    }

    public RecentShortcut(SearchConfig.SearchType... categories) {
        super(categories);
        addCategory(SearchConfig.SearchType.RECENT);
    }

    public RecentShortcut(Bundle extras) {
        super(extras);
    }
}
