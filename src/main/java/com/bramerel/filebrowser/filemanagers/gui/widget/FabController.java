package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.view.View;

/**
 * A host that owns the floating action button that its fragments use.
 */
public interface FabController {

    void setFabVisible(boolean visible);

    void setFabClickListener(View.OnClickListener listener);

    /**
     * Moves the button up by upValue pixels, e.g. above a bar that slides in.
     */
    void raiseFab(float upValue);

    /**
     * Moves a raised button down again by upValue pixels.
     */
    void hideFab(float upValue);
}
