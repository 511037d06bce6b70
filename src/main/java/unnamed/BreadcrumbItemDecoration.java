/*
 * Reserves a gap of 16 dp to the right of each breadcrumb except the last, and draws the arrow
 * drawable in that gap. Both methods use the state's item count, so the last item is judged
 * against the count of the current layout pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Draws an arrow after every breadcrumb but the last.
 */
public class BreadcrumbItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable arrow;
    private final int size;

    public BreadcrumbItemDecoration(Context context) {
        arrow = ContextCompat.getDrawable(context, R.drawable.ic_arrow_right);
        // For example, at density 2.0 the arrow is 32 px square.
        size = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            // Only the right side is widened, so the arrow sits after the crumb.
            outRect.right = size;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Adding translationX makes the arrow move with a crumb that is being animated.
            int left = child.getRight() + Math.round(child.getTranslationX());
            // Centers the arrow vertically; for example, a height of 48 with size 32 gives top +
            // 8.
            int top = child.getTop() + (child.getHeight() - size) / 2;
            arrow.setBounds(left, top, left + size, top + size);
            arrow.draw(canvas);
        }
    }
}
