package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileMenuFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;

/**
 * Panels for the media searches (search://pictures, search://videos), shown as a grid.
 */
public final class SearchPanels {

    private SearchPanels() {
    }

    public static FileMenuFragment forUri(Uri uri) {
        return FilePanelFragment.newInstance(ViewTypeSelector.ViewType.GRID);
    }
}
