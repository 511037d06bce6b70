package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Sets the visibility of the view with an optional fade animation.
 *
 * @param show Whether the view should be shown.
 * @param goneWhenHidden If true, sets visibility to GONE when hiding; otherwise INVISIBLE.
 * @param duration Duration of the fade animation in milliseconds. If 0, no animation is played.
 */
fun View.setVisibilityAnimated(show: Boolean, goneWhenHidden: Boolean = true, duration: Long = 0L) {
    val targetVisibility: Int
    if (show) {
        // Forcing INVISIBLE makes the check below differ from VISIBLE, so showing always fades in
        // from 0.
        this.visibility = View.INVISIBLE
        targetVisibility = View.VISIBLE
    } else {
        targetVisibility = if (goneWhenHidden) View.GONE else View.INVISIBLE
    }

    // Hiding a view already at the target state skips the animation.
    if (duration > 0L && this.visibility != targetVisibility) {
        ValueAnimator.ofFloat(if (show) 0f else 1f, if (show) 1f else 0f).apply {
            this.duration = duration
            addUpdateListener { alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The hidden state is applied only once alpha has reached its end value.
                    this@setVisibilityAnimated.visibility = targetVisibility
                }
            })
            if (show) {
                alpha = 0f
                this@setVisibilityAnimated.visibility = View.VISIBLE
            }
            start()
        }
    } else {
        // Without animation alpha is reset to opaque when showing.
        if (show) this.alpha = 1f
        this.visibility = targetVisibility
    }
}
