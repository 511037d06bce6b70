/*
 * Horizontal list layout that can lock scrolling and hides the row's arrow button when every item
 * fits. Callers hand in the arrow and the scroll flag. After each layout the first and last fully
 * visible positions are checked.
 */
package com.bramerel.filebrowser.filemanagers.gui.adapters.layoutmanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of a home screen shortcut row. It can stop scrolling, and hides the row's arrow
 * button while every item fits on screen.
 */
public class LocationsLinearLayoutManager extends LinearLayoutManager {

    private ImageButton arrow;
    private boolean scrollEnabled = true;

    public LocationsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setArrow(ImageButton arrow) {
        this.arrow = arrow;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (arrow != null && arrow.getAnimation() == null) {
            // With 3 items fully shown, the positions 0 and 2 give true. An empty row gives -1 for
            // both and a count of 0, so it also counts as all visible. INVISIBLE keeps the arrow's
            // space in the layout.
            boolean allVisible = findFirstCompletelyVisibleItemPosition() <= 0
                    && findLastCompletelyVisibleItemPosition() == getItemCount() - 1;
            arrow.setVisibility(allVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
