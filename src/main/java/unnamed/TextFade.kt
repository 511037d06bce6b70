/*
 * Cross-fades a TextView by taking alpha from 1 to 0 and back to 1. The text and the optional
 * colour are swapped once alpha starts rising again.
 */
package unnamed

import android.animation.ValueAnimator
import android.widget.TextView

fun TextView.fadeToNewState(newText: String, textColor: Int = -1, duration: Long = 500) {
    // A textColor of -1 means the colour is kept, and the call returns at once when nothing would
    // change.
    if (text == newText && (textColor == -1 || currentTextColor == textColor)) return

    var textChanged = false
    var lastAlpha = 1f
    var isIncreasingAlpha = false

    val animator = ValueAnimator.ofFloat(1f, 0f, 1f).apply {
        this.duration = duration
        addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            isIncreasingAlpha = alpha > lastAlpha

            // textChanged limits the swap to one frame. For example, with values 1, 0.4, 0.1 and
            // 0.3, the swap happens at 0.3.
            if (isIncreasingAlpha && !textChanged) {
                text = newText
                if (textColor != -1) {
                    setTextColor(textColor)
                }
                textChanged = true
            }

            this@fadeToNewState.alpha = alpha
            lastAlpha = alpha
        }
    }
    animator.start()
}
