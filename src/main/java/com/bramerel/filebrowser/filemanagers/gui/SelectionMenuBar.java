package com.bramerel.filebrowser.filemanagers.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The bar of selection actions; each child button reports its click with its own id.
 */
public class SelectionMenuBar extends LinearLayout {

    public SelectionMenuBar(Context context) {
        super(context);
    }

    public SelectionMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener on every button of the bar, also inside nested groups. */
    public void setButtonOnClickListener(View.OnClickListener listener) {
        setListener(this, listener);
    }

    private static void setListener(ViewGroup group, View.OnClickListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && !child.isClickable()) {
                setListener((ViewGroup) child, listener);
            } else if (child.getId() != View.NO_ID) {
                child.setOnClickListener(listener);
            }
        }
    }
}
