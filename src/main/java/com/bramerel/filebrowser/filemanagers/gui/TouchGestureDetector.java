package com.bramerel.filebrowser.filemanagers.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.bramerel.filebrowser.filemanagers.ASTRO;

/**
 * Taps, scrolls, flings and pinches of one touch stream, reported to one {@link SimpleListener}.
 */
public class TouchGestureDetector {

    /**
     * Handles nothing unless overridden; a pinch may begin.
     */
    public static class SimpleListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private GestureDetector gestures;
    private ScaleGestureDetector scales;

    public void setListener(SimpleListener listener) {
        gestures = new GestureDetector(ASTRO.getInstance(), listener);
        gestures.setOnDoubleTapListener(listener);
        scales = new ScaleGestureDetector(ASTRO.getInstance(), listener);
    }

    /**
     * @return true when the listener handled the event or a pinch is in progress
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (gestures == null) {
            return false;
        }
        scales.onTouchEvent(event);
        boolean handled = gestures.onTouchEvent(event);
        return handled || scales.isInProgress();
    }
}
