package com.bramerel.filebrowser.filemanagers.gui.adapters.layoutmanager;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the breadcrumbs out in a row and scrolls to a crumb at an even pace, so that a new last
 * crumb slides into view.
 */
public class BreadcrumbLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per inch of scrolling.
     */
    private static final float SCROLL_SPEED = 50f;

    public BreadcrumbLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return SCROLL_SPEED / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
