package com.bramerel.filebrowser.filemanagers.gui;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Conversions between density-independent pixels and pixels.
 */
public final class DimensionUtils {

    private DimensionUtils() {
        throw new UnsupportedOperationException();
    }

    /** dp in pixels for the display of res, rounded to the nearest pixel. */
    public static int dpToPx(Resources res, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }
}
