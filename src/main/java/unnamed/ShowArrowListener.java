/*
 * Makes the arrow button visible as soon as a fade-in starts, so the fade shows from its first
 * frame.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

class ShowArrowListener extends FadeInAnimation.Listener {
  final ArrowScrollListener arrowListener;
  ShowArrowListener(ArrowScrollListener listener) {
    arrowListener = listener;
  }

  @Override
  public void onAnimationStart(Animation arg0) {
    arrowListener.button.setVisibility(View.VISIBLE);
  }
}
