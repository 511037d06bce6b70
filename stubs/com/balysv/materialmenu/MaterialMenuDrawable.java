// Stand-in for the material-menu library's MaterialMenuDrawable (com.balysv.materialmenu, not served).
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the material-menu library's MaterialMenuDrawable (com.balysv.materialmenu, not
 * served by the registry): a 24dp toolbar icon that draws three bars and morphs them from a burger
 * into a back arrow by a transformation offset from 0 to 1.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;
    private float offset;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState state) {
        setOffset(state == IconState.ARROW ? 1f : 0f);
    }

    public void setTransformationOffset(AnimationState state, float value) {
        setOffset(value);
    }

    private void setOffset(float value) {
        offset = Math.max(0f, Math.min(1f, value));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final float u = density;
        final float left = getBounds().left + 3 * u;
        final float right = getBounds().left + 21 * u;
        final float y = getBounds().top + 12 * u;
        canvas.drawLine(left, y, right, y, paint);
        // Burger: outer bars 6dp above and below, full width. Arrow: they meet the middle bar at
        // its left end and rise (fall) 7dp over 7dp, as the arrow head.
        final float tipX = left;
        final float tipY = lerp(6 * u, 0, offset);
        final float endX = lerp(right, left + 7 * u, offset);
        final float endY = lerp(6 * u, 7 * u, offset);
        canvas.drawLine(tipX, y - tipY, endX, y - endY, paint);
        canvas.drawLine(tipX, y + tipY, endX, y + endY, paint);
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
