package unnamed;

import com.bramerel.filebrowser.filemanagers.gui.widget.EditorHost;
import com.bramerel.filebrowser.filemanagers.gui.widget.FabController;
import com.bramerel.filebrowser.filemanagers.gui.widget.SelectionModeListener;

/**
 * The host of selection fragments (a BaseActivity). The shown fragment reports its location and
 * whether it offers a selection; the host keeps the selection of the shown fragment's action mode.
 */
public interface SelectionCallback extends EditorHost, SelectionModeListener {

    /**
     * The shown panel moved to account, at optPath when given; the host updates its breadcrumbs.
     */
    void onLocationChanged(CloudAccount account, String optPath);

    /**
     * A fragment without selection drops any selection that is left.
     */
    default void setSelectionEnabled(boolean enabled) {
        if (!enabled) {
            clearSelection();
        }
    }

    /**
     * @return the shown fragment while its action mode is active, otherwise null
     */
    default BaseSelectionFragment getSelection() {
        BaseSelectionFragment fragment = ((BaseActivity) this).getSelectionFragment();
        return fragment != null && fragment.isActionModeActive() ? fragment : null;
    }

    /**
     * Ends the action mode of the shown fragment, which clears its selection.
     */
    default void clearSelection() {
        BaseSelectionFragment fragment = getSelection();
        if (fragment != null) {
            fragment.toggleActionMode(false);
        }
    }

    /**
     * The FAB goes away while a selection is edited.
     */
    @Override
    default void setEditorEnabled(boolean enabled) {
        if (this instanceof FabController) {
            ((FabController) this).setFabVisible(enabled);
        }
    }

    @Override
    default void setSelectionMode(SelectionMode mode) {
        if (mode == SelectionMode.NONE) {
            clearSelection();
        }
    }
}
