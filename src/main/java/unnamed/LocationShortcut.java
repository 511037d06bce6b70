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
    }

    public LocationShortcut(SearchConfig.SearchType... categories) {
        super(categories);
    }

    public LocationShortcut(Uri uri) {
        super(uri);
    }

    public LocationShortcut(Bundle extras) {
        super(extras);
    }
}
