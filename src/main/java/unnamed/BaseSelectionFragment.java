/*
 * Base fragment that ties a selectable list adapter to an AppCompat contextual action mode.
 * setAdapter registers one observer whose change callback recounts the selected items. A positive
 * count starts the mode through the host activity and titles it with the count, and zero dismisses
 * it. While a mode is up the host editor is disabled, and destroying the mode clears the selection
 * and turns the editor back on. onAttach casts the host context to three callback interfaces, and
 * onResume reports the subclass overrides isSelectionEnabled and getSelectionMode to it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.widget.EditorHost;
import com.bramerel.filebrowser.filemanagers.gui.widget.SelectionModeListener;

public class BaseSelectionFragment extends Fragment implements ActionMode.Callback {
    /**
     * Menu resource for the action mode; while it is -1, onCreateActionMode returns false and no
     * mode is created.
     */
    private int menuResId = -1;
    private Selectable adapter;
    /**
     * Created in onCreate and shared by setAdapter and onDetach, which register and unregister
     * this same instance; it forwards only the full-refresh onChanged to onSelectionChanged.
     */
    private RecyclerView.AdapterDataObserver adapterObserver;
    /**
     * Non-null while a mode is active; set by toggleActionMode and cleared by onDestroyActionMode
     * or by the posted dismissal.
     */
    private ActionMode actionMode;
    /**
     * Menu inflated for the mode; findMenuItem returns null until the first mode has been created.
     */
    private Menu menu;
    private View selectionAnchor;
    protected EditorHost selectionListener;
    protected SelectionModeListener modeListener;
    protected SelectionCallback parentCallback;

    /**
     * @see ActionMode.Callback#onCreateActionMode(ActionMode, Menu)
     */
    @Override
    public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
        // The menu is kept so findMenuItem can look up items, and the host editor stays disabled
        // for as long as the mode lives.
        if (menuResId != -1) {
            arg0.getMenuInflater().inflate(menuResId, arg1);
            menu = arg1;
            selectionListener.setEditorEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * Sets the Resource Id to the menu to inflate; -1 means no menu.
     *
     * @param resId
     */
    protected void setMenuResId(int resId) {
        menuResId = resId;
    }

    /**
     * Dismisses the Action Mode if there is one.
     */
    protected void dismissActionMode() {
        // Finishing is posted to the application handler, so actionMode stays set and
        // isActionModeActive keeps returning true until the runnable runs; the null check then
        // skips a mode already ended through onDestroyActionMode.
        ASTRO.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                    // The host is told of the dismissal only when this runnable itself ended a
                    // mode.
                    BaseActivity activity = getSelectionHost();
                    if (activity != null) {
                        activity.onActionModeDismissed();
                    }
                }
            }
        });
    }

    /**
     * Shortcut method for getting a BaseActivity
     */
    public BaseActivity getSelectionHost() {
        // The host activity must be a BaseActivity or this cast throws ClassCastException; before
        // attach getActivity returns null, and so does this.
        return (BaseActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The casts run in order, so if the context lacks one interface the error is logged and
        // that field and every field after it stay null.
        try {
            parentCallback = (SelectionCallback) context;
            selectionListener = (EditorHost) context;
            modeListener = (SelectionModeListener) context;
        } catch (ClassCastException e) {
            Logs.error("Fragment", e.getMessage(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only onChanged is overridden, and the default item-range callbacks do nothing, so
        // notifications such as notifyItemChanged leave the title unchanged.
        adapterObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                onSelectionChanged();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the adapter from calling back into a detached fragment.
        if(adapter!=null) {
            ((RecyclerView.Adapter<?>) adapter).unregisterAdapterDataObserver(adapterObserver);
        }
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host always gets this fragment's current isSelectionEnabled
        // and getSelectionMode values; a host lacking an interface is skipped.
        if (parentCallback != null) {
            parentCallback.setSelectionEnabled(isSelectionEnabled());
        }
        if (modeListener != null) {
            modeListener.setSelectionMode(getSelectionMode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed entry is added before the superclass saves its state, so the saved Bundle always
        // holds at least this one key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and resets the toolbar title; a subclass that wants another title
        // must set it after calling super.
        getSelectionHost().setToolbarTitle(R.string.home);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Override if your selection mode is different than SelectionMode.NONE
     */
    protected SelectionModeListener.SelectionMode getSelectionMode() {
        return SelectionModeListener.SelectionMode.NONE;
    }

    /**
     * Returns true if the Action Mode is active
     */
    public boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * @see RecyclerView.AdapterDataObserver#onChanged()
     */
    protected void onSelectionChanged() {
        updateActionModeTitle();
    }

    /**
     * Sets the Action Mode Title to how many items are selected
     */
    protected void updateActionModeTitle() {
        if(adapter==null) {
            return;
        }
        // With three items selected, a missing mode is started first and the title becomes the
        // quantity_items_selected format filled with 3; at zero the mode is dismissed if one
        // exists.
        int selectedCount = adapter.getSelectedItems().size();
        if (selectedCount > 0) {
            if (actionMode == null) {
                toggleActionMode(true);
            }
            String title = String.format(getString(R.string.quantity_items_selected), selectedCount);
            actionMode.setTitle(title);
        } else {
            toggleActionMode(false);
        }
    }

    /**
     * @see ActionMode.Callback#onPrepareActionMode(ActionMode, Menu)
     */
    @Override
    public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
        return true;
    }

    /**
     * @see ActionMode.Callback#onActionItemClicked(ActionMode, MenuItem)
     */
    @Override
    public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
        return false;
    }

    /**
     * @see ActionMode.Callback#onDestroyActionMode(ActionMode)
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // If clearSelection notifies the observer, the dismissal it triggers is posted and later
        // finds actionMode already null, so that dismissal does nothing.
        if (adapter != null) {
            adapter.clearSelection();
        }
        selectionListener.setEditorEnabled(true);
        actionMode = null;
    }

    /**
     * Finds the MenuItem on the current ActionMode
     */
    protected MenuItem findMenuItem(int menuItem) {
        if (menu == null) {
            return null;
        }
        return menu.findItem(menuItem);
    }

    /**
     * Override this and return true if your selection is enabled
     */
    protected boolean isSelectionEnabled() {
        return false;
    }

    /**
     * Sets the current adapter for the selection client
     */
    protected void setAdapter(Selectable selectable) {
        // The Selectable must also be a RecyclerView.Adapter; the old adapter is unregistered
        // first, so only one adapter drives the mode at a time.
        if (adapter != null) {
            ((RecyclerView.Adapter<?>) adapter).unregisterAdapterDataObserver(adapterObserver);
        }
        adapter = selectable;
        ((RecyclerView.Adapter<?>) adapter).registerAdapterDataObserver(adapterObserver);
    }

    /**
     * Sets the view that the selection menus are anchored to
     */
    protected void setSelectionAnchor(View anchor) {
        selectionAnchor = anchor;
    }

    /**
     * Sets the action mode active or not
     */
    protected void toggleActionMode(boolean set) {
        // Starting goes through the host, which calls onCreateActionMode synchronously, and a
        // false return there, as with menuResId -1, yields a null mode; stopping is deferred
        // through dismissActionMode.
        if (actionMode != null) {
            if (!set) {
                dismissActionMode();
            }
        } else {
            if (set) {
                actionMode = getSelectionHost().startSupportActionMode(this);
            }
        }
    }

    /**
     * Override this to perform extra tasks on a View after inflation
     */
    protected void onViewInflated(View v) {
    }
}
