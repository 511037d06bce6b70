/*
 * Smooth scroller for a RecyclerView that takes its scroll direction from the given
 * LinearLayoutManager and scrolls slower than the default.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class ManagerSmoothScroller extends LinearSmoothScroller

{

    private LinearLayoutManager layoutManager;

    public ManagerSmoothScroller( Context context, LinearLayoutManager lm ) {
        super( context );
        layoutManager = lm;
    }

    @Override
    public PointF computeScrollVectorForPosition( final int targetPosition ) {
        return this.layoutManager.computeScrollVectorForPosition( targetPosition );
    }

    @Override
    protected float calculateSpeedPerPixel( DisplayMetrics displayMetrics ) {
        // Gives milliseconds per pixel: at 480 dpi that is about 0.52 ms, so 1000 pixels take
        // about 520 ms.
        return 250f / displayMetrics.densityDpi;
    }



}
