/*
 * RelativeLayout that hands every touch event to its listener before the normal dispatch to
 * children, instead of only the events children leave unhandled. An event counts as handled when
 * either the listener or the regular dispatch handles it.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TouchLayout extends RelativeLayout {
  public TouchLayout(Context context) {
    super(context);
  }

  public TouchLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  View.OnTouchListener touchListener;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result = false;
    if (touchListener != null) {
      result = touchListener.onTouch(this, ev);
    }
    // Regular dispatch runs even when the listener already consumed the event.
    return super.dispatchTouchEvent(ev) || result;
  }

  @Override
  public void setOnTouchListener(View.OnTouchListener l) {
    // The platform listener is cleared so the same listener is not also called through View's own
    // touch path.
    super.setOnTouchListener(null);
    this.touchListener = l;
  }
}
