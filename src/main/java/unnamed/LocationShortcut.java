package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * A shortcut to one location: a storage volume, a network or cloud root, or a bookmarked folder
 * or file.
 */
public class LocationShortcut extends CloudAccount {

    public LocationShortcut() {
        super();
        addCategory(SearchType.LOCATION);
    }

    public LocationShortcut(SearchConfig.SearchType... categories) {
        super(categories);
        addCategory(SearchType.LOCATION);
    }

    public LocationShortcut(Uri uri) {
        super(uri);
        addCategory(SearchType.LOCATION);
    }

    public LocationShortcut(Bundle extras) {
        super(extras);
        addCategory(SearchType.LOCATION);
    }
}
