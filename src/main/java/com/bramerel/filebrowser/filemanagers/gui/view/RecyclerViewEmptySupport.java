/*
 * RecyclerView that shows a given TextView while its adapter holds no items and hides it
 * otherwise. setAdapter registers one data observer on the new adapter and checks the count at
 * once. The observer reacts to full data-change notifications by comparing the item count with
 * zero, and detachEmptyObserver unregisters it from the current adapter.
 */
package com.bramerel.filebrowser.filemanagers.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.Logs;

/**
 * This class enables empty view functionality
 */
@SuppressWarnings("WeakerAccess")
public class RecyclerViewEmptySupport extends RecyclerView {

    private TextView emptyView;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        adapterObserver.onChanged();
    }

    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        // Only onChanged is overridden, so item-range notifications such as notifyItemInserted do
        // not refresh the empty view; nothing happens until both an adapter and an empty view are
        // set.
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The second argument is passed to setText, so it is read as a string resource id; visibility
     * is not recomputed here but on the next onChanged.
     */
    public void setEmptyView(TextView emptyView, int emptyTextViewId) {
        this.emptyView = emptyView;
        this.emptyView.setText(emptyTextViewId);
    }

    public void detachEmptyObserver() {
        // Unregistering an observer that is not registered throws IllegalStateException; this is
        // logged and ignored, so a second detach only writes a log entry.
        try {
            if (getAdapter() != null) {
                getAdapter().unregisterAdapterDataObserver(adapterObserver);
            }
        } catch (IllegalStateException e) {
            //swallow
            Logs.error(this,e.getMessage());
        }
    }
}
