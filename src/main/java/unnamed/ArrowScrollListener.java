/*
 * Fades a row's right arrow in or out as the list scrolls. On each scroll it reads the item count
 * and the last visible position from the layout manager, then starts a 500 ms FadeOutAnimation or
 * FadeInAnimation on the button. HideArrowListener and ShowArrowListener receive this object and
 * use its button field to set the visibility.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.gui.adapters.layoutmanager.LocationsLinearLayoutManager;

/**
 * On every scroll callback, fades the arrow out when the last visible position is the
 * last item and back in otherwise.
 */
class ArrowScrollListener extends RecyclerView.OnScrollListener {
  final LocationsLinearLayoutManager manager;
  final ImageButton button;

  ArrowScrollListener(
      LocationsLinearLayoutManager m, ImageButton btn) {
    manager = m;
    button = btn;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    int itemsCount = manager.getItemCount();
    int lastVisibleItem = manager.findLastVisibleItemPosition();
    // Example: with 8 items, a last visible position of 7 takes this branch and 5 takes the other.
    if (lastVisibleItem == (itemsCount - 1)) {
      // A fade-out starts for a fully shown arrow that is not already fading out, or to reverse a
      // fade-in that is still running.
      if ((button.getVisibility() == View.VISIBLE && button.getAlpha() == 1
              && (button.getAnimation() == null || !button.getAnimation()
                                                    .getClass().equals(FadeOutAnimation.class))) ||
              (button.getAnimation() != null && button.getAnimation()
                                                    .getClass().equals(FadeInAnimation.class))) {
        // The old animation is cleared first so the new fade replaces it instead of overlapping
        // it.
        button.clearAnimation();
        AlphaAnimation alphaAnim = new FadeOutAnimation();
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new HideArrowListener(this));
        button.startAnimation(alphaAnim);
      }
    } else {
      // A fade-in starts for a hidden arrow, or to reverse a fade-out that is still running.
      if (button.getVisibility() == View.INVISIBLE
              || (button.getAnimation() != null && button.getAnimation()
                                                       .getClass().equals(FadeOutAnimation.class))) {
        button.clearAnimation();
        AlphaAnimation alphaAnim = new FadeInAnimation();
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new ShowArrowListener(this));
        button.startAnimation(alphaAnim);
      }
    }
  }
}
