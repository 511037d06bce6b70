/*
 * Base fragment for file panels: it inflates a shared content layout with a swappable panel slot
 * and an empty-state area, then lets subclasses switch between the list and that empty state.
 * onCreateView must run first, because it stores the root view and looks up the empty view, its
 * text and its progress bar, and setPanelView, showRecyclerView and showEmptyState all read those
 * fields. As a key listener it handles the back key, asking for a second press before it closes
 * the activity when no fragment is left on the back stack. It also offers a helper that sends a
 * message both to the log and to a toast.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

import unnamed.BaseActivity;
import unnamed.BaseSelectionFragment;
import unnamed.Logs;

public class BaseFilePanelFragment2 extends BaseSelectionFragment implements View.OnKeyListener {

    private View rootView;

    private View emptyView;

    private TextView emptyText;

    private ProgressBar progressBar;


    /* sets the layout for this fragment */
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected View setPanelView(int layoutId, LayoutInflater inflater) {
        // This needs rootView, so it only works after onCreateView; if the root layout has no
        // wrapper, the method returns null instead of a panel.
        LinearLayout wrapper = (LinearLayout) this.rootView.findViewById(R.id.list_grid_wrapper);
        Logs.verbose(this, "setPanelView id:", layoutId, "  wrapper:", wrapper);
        if (wrapper == null) {
            Logs.verbose(this, "NCC - RETURNING NULL FOR WRAPPER");
            return null;
        }
        // Any previous panel is cleared first so the slot ends up with just the new child;
        // inflating with attachToRoot false applies the wrapper's layout params but leaves the
        // adding to the next step.
        wrapper.removeAllViews();
        View panelView = inflater.inflate(layoutId, wrapper, false);
        wrapper.addView(panelView, 0);
        return panelView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_panel_content, container, false);

        emptyView = this.rootView.findViewById(R.id.empty);
        emptyText = (TextView) this.emptyView.findViewById(R.id.tv_empty_text);
        progressBar = (ProgressBar) this.emptyView.findViewById(R.id.progress);

        return rootView;
    }

    /**
     * Set by the first back press when the back stack is empty; a second press while it is set
     * finishes the activity.
     */
    boolean backPressedOnce = false;
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logs.verbose(this, "onKey keyCode:", keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseActivity activity = ((BaseActivity) getActivity());
            // With an empty back stack, the first press only shows the toast and is consumed.
            // After finish() the code still falls through, resetting the flag and popping.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (!backPressedOnce) {
                    backPressedOnce = true;
                    Toast.makeText(ASTRO.getAppContext(), activity.getString(R.string.press_back_to_exit), Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    activity.finish();
                }
            }
            // With entries on the stack, any pending first press is forgotten and the top fragment
            // is popped; the key is consumed in both paths.
            backPressedOnce = false;
            activity.getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public void showRecyclerView() {
        if(getView()!=null){
            // Only subclasses of AbstractFileListFragment reveal a recycler_view. Every subclass
            // hides the empty area, and the progress bar goes with it because it lives inside
            // emptyView.
            if(this instanceof AbstractFileListFragment){
                ViewGroup recyclerView = (RecyclerView)getView().findViewById(R.id.recycler_view);
                if(recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
            this.emptyView.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.GONE);
        }

    }
    public void showEmptyState(int messageResource, boolean showProgress) {
        // The NullPointerException catch turns calls made before onCreateView, while the fields
        // are still null, into no-ops.
        try {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyText.setText(messageResource);
            this.emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(showProgress?View.VISIBLE:View.GONE);
        }catch(NullPointerException e){
            //swallow
        }
    }

    protected void logMessage(Object... s) {
        Logs.error(this, s);
        StringBuilder sb = new StringBuilder();
        // Arguments are joined with no separator, so ("Copy failed: ", 3) shows "Copy failed: 3";
        // each one must be non-null because toString is called on it.
        for (Object msg: s) {
            sb.append(msg.toString());
        }
        Toast.makeText(ASTRO.getAppContext(), sb.toString(),
                Toast.LENGTH_LONG).show();
    }

}
