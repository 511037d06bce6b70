package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in, from transparent to opaque.
 */
public class FadeInAnimation extends AlphaAnimation {

    public FadeInAnimation() {
        super(0f, 1f);
    }

    /**
     * An animation listener that does nothing; subclasses override the callbacks they need.
     */
    public abstract static class Listener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
