/*
 * Sets the arrow button INVISIBLE once a fade-out ends, so it does not stay shown after the
 * animation.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

class HideArrowListener extends FadeOutAnimation.Listener {
  final ArrowScrollListener arrowListener;
  HideArrowListener(ArrowScrollListener listener) {
    arrowListener = listener;
  }

  @Override
  public void onAnimationEnd(Animation arg0) {
    arrowListener.button.setVisibility(View.INVISIBLE);
  }
}
