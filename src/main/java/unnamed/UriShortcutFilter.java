package unnamed;

import android.net.Uri;

/**
 * Passes the shortcuts whose target URI equals the given one.
 */
public class UriShortcutFilter implements Filterable.Filter<SearchConfig> {

    private final Uri uri;

    public UriShortcutFilter(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean check(SearchConfig shortcut) {
        return shortcut instanceof CloudAccount && uri != null
                && ((CloudAccount) shortcut).getTargets().contains(uri);
    }
}
