package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a list row or grid cell, laid out as a RelativeLayout.
 */
public class FilePanelItemView extends RelativeLayout {

    public FilePanelItemView(Context context) {
        super(context);
    }

    public FilePanelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
