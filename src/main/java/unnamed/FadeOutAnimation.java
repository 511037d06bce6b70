package unnamed;

import android.view.animation.AlphaAnimation;

/**
 * Fades a view out, from opaque to transparent.
 */
public class FadeOutAnimation extends AlphaAnimation {

    public FadeOutAnimation() {
        super(1f, 0f);
    }

    /** The same do-nothing listener as FadeInAnimation's. */
    public abstract static class Listener extends FadeInAnimation.Listener {
    }
}
