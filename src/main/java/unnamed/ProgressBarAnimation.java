/*
 * Animates a ProgressBar from 0 up to a target value over the animation's duration.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
	private ProgressBar progressBar;
	private float startProgress;
	private float targetProgress;

	public ProgressBarAnimation(ProgressBar pb, float target) {
		progressBar = pb;
		startProgress = 0;
		targetProgress = target;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		// Steps linearly between start and target: with a target of 80 and interpolatedTime 0.5
		// this gives 40, which is truncated to int before setProgress.
		float progress = startProgress + (targetProgress - startProgress) * interpolatedTime;
		progressBar.setProgress((int) progress);
	}
}
