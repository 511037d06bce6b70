/*
 * A LinearLayout that draws a rounded, translucent gray fill with a white outline behind its
 * children, and hides itself automatically. A panel that is visible when built posts a hide after
 * hideDelayMs. toggle shows a hidden panel, or restarts the countdown on a visible one. show and
 * hide fade the alpha over half a second and set the final visibility right away.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import unnamed.Logs;

public class TransparentPanel extends LinearLayout {

    private Paint                       innerPaint;
    private Paint                       borderPaint;

    Runnable    hideRunnable;
    Handler     handler;
    /**
     * Read each time a hide is scheduled, so a change affects the next scheduling only.
     */
    long        hideDelayMs = 2000;

    public TransparentPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        innerPaint = new Paint();
        innerPaint.setARGB(225, 75, 75, 75); //gray
        innerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        // A Handler built with no arguments uses the constructing thread's Looper, so the panel
        // must be built on a looper thread such as the UI thread.
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        // Visibility from XML attributes is already applied by the super constructor, so a panel
        // declared invisible schedules no hide.
        if (getVisibility() == View.VISIBLE) {
            scheduleHide();
        }
    }

    private void scheduleHide() {
        handler.postDelayed(hideRunnable, hideDelayMs);
    }

    private void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    public void hide() {

        if (getVisibility() == View.VISIBLE) {
            // The check keeps repeated hide calls from replaying the fade on an already hidden
            // panel.
            animateVisibility(View.INVISIBLE, 1.0f, 0.0f);
        }
    }

    public void show() {
        animateVisibility(View.VISIBLE, 0.f, 1.f);
    }

    public void toggle() {
        Logs.verbose(this, "NCC - TOUCH!");
        if (getVisibility() == View.VISIBLE) {
            // Restarts the countdown: a tap 1.5 s after showing moves the hide to 3.5 s after
            // showing.
            cancelHide();
            scheduleHide();
        } else {
            show();
            scheduleHide();
        }
    }

    public TransparentPanel(Context context) {
        super(context);
        init();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        final RectF rect = new RectF();
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The fill is drawn first, then the 2-pixel outline with the same 5-pixel corners, then
        // the children on top.
        canvas.drawRoundRect(rect, 5.0f, 5.0f, innerPaint);

        canvas.drawRoundRect(rect, 5, 5, borderPaint);

        super.dispatchDraw(canvas);
    }

    /**
     * A replaced paint is used from the next redraw, which this setter does not request.
     */
    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public void setInnerPaint(Paint fillPaint) {
        this.innerPaint = fillPaint;
    }


    private void animateVisibility(int visibility, float start, float end) {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(500);
        this.startAnimation(alphaAnimation);
        // Visibility changes immediately; the alpha animation only changes how the transition
        // looks.
        this.setVisibility(visibility);
    }



}
