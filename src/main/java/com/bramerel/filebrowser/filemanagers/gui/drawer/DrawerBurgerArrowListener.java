/*
 * Keeps the action bar's home indicator in step with the navigation drawer. A MaterialMenuDrawable
 * morphs from burger to arrow as the drawer slides. When the navigation view reports a primary or
 * secondary indicator, an animated overlay is also layered into the icon's corner and faded in or
 * out. The drawer callbacks (slide, opened, closed, state changed) drive these fades. They share
 * the flags animationEnabled (fixed at construction), arrowEnabled (refreshed when the drawer
 * settles) and drawerOpened (set through setArrowVisible).
 */
package com.bramerel.filebrowser.filemanagers.gui.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

public class DrawerBurgerArrowListener
        implements DrawerLayout.DrawerListener {

	private AnimationDrawable arrowDrawable;
	private MaterialMenuDrawable burgerDrawable;
	private LayerDrawable layers;
	private boolean arrowEnabled = true;
	private boolean animationEnabled;
	private boolean drawerOpened;
	private MainActivity2 activity;
	private NavigationDrawer navigationDrawer;

	public DrawerBurgerArrowListener(final MainActivity2 activity) {
		this.activity = activity;
		navigationDrawer = (NavigationDrawer) activity.findViewById(R.id.nav_view);
		// Decided once. When false, arrowDrawable stays null and only the burger layer exists, so
		// every arrow path below first checks animationEnabled.
		animationEnabled = isDrawerSwipeable();

		// setup mister burgy
		burgerDrawable = new MaterialMenuDrawable(activity, -1, MaterialMenuDrawable.Stroke.THIN);

		if (animationEnabled) {
			// Calling mutate gives this drawable its own state, so the white filter and alpha
			// changes do not leak into other uses of the same resource.
			arrowDrawable = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.orange_circle_anim).mutate();
			arrowDrawable.setColorFilter(ContextCompat.getColor(this.activity, R.color.white), PorterDuff.Mode.SRC_ATOP);
			// The overlay starts hidden and fully transparent; only fadeInArrow or onDrawerSlide
			// make it show.
			arrowDrawable.setVisible(false, true);
			arrowDrawable.setAlpha(0);
			layers = new LayerDrawable(new Drawable[] { burgerDrawable, arrowDrawable });
			final int inset = FileUtils.dpToPixels(16.0F, activity);
			// The left inset is width minus inset and the bottom inset is height minus inset, so
			// layer 1 becomes an inset-sized square in the top-right corner. For example, a 48px
			// icon with a 32px inset puts the overlay at x 16..48 and y 0..32.
			layers.setLayerInset(1, layers.getIntrinsicWidth() - inset, 0, 0, layers.getIntrinsicHeight() - inset);
		} else {
			layers = new LayerDrawable(new Drawable[] { burgerDrawable });
		}

		activity.getSupportActionBar().setHomeAsUpIndicator(layers);
	}

	private void fadeOutArrow(final int duration, final int delay) {
		if (animationEnabled) {
			// Stops the frame animation before fading, so the overlay no longer cycles frames
			// while it disappears.
			arrowDrawable.stop();
			final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(arrowDrawable, PropertyValuesHolder.ofInt("alpha", 0));
			anim.setTarget(arrowDrawable);
			anim.setDuration(duration);
			anim.setStartDelay(delay);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationCancel(final Animator animation) {
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					// Pins alpha at 0 once the animator finishes, whatever value the last frame
					// left.
					arrowDrawable.setAlpha(0);
				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}

				@Override
				public void onAnimationStart(final Animator animation) {
				}
			});
			try {
				anim.start();
			} catch (final Exception ex) {
				if (arrowDrawable != null)
					arrowDrawable.setAlpha(0);
			}
			layers.invalidateDrawable(arrowDrawable);
		}
	}

	private void resetIcon() {
		// Passing a null state makes animateIconState derive it from whether the drawer is
		// currently open.
		animateIconState(null, 200, 0, 200, 0);
	}

	public void setIconState(final MaterialMenuDrawable.IconState state) {
		burgerDrawable.setIconState(state);
	}

	public void setArrowVisible(final boolean visible) {
		// drawerOpened gates the alpha that onDrawerSlide applies to the overlay.
		drawerOpened = visible;
		arrowDrawable.setVisible(visible, false);
		if (!visible) {
			arrowDrawable.setAlpha(0);
		}
	}

	private void fadeInArrow(final int duration, final int delay) {
		if (animationEnabled) {
			final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(arrowDrawable, PropertyValuesHolder.ofInt("alpha", 255));
			anim.setTarget(arrowDrawable);
			anim.setDuration(duration);
			anim.setStartDelay(delay);
			anim.start();
			layers.invalidateDrawable(arrowDrawable);
			// The frame animation starts together with the alpha fade-in, mirroring fadeOutArrow,
			// which stops it.
			arrowDrawable.start();
		}
	}

	//
	// On Drawer Listener
	//
	@Override
	public void onDrawerClosed(final View drawerView) {
		animateIconState(MaterialMenuDrawable.IconState.BURGER, 200, 0, 200, 0);
	}

	private boolean isDrawerSwipeable() {
		return navigationDrawer.hasPrimaryIndicator() || navigationDrawer.hasSecondaryIndicator();
	}

	public void syncIconState() {
		setIconState(activity.isDrawerOpen() ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.BURGER);
		resetIcon();
	}

	/**
	 * ARROW uses the fade-out timings and BURGER the fade-in timings; the other pair is ignored.
	 * With animation disabled, only the null-state resolution runs.
	 */
	private void animateIconState(MaterialMenuDrawable.IconState state, int fadeInDuration, int fadeInDelay, int fadeOutDuration, int fadeOutDelay) {
		if (state == null) {
			if (activity.isDrawerOpen())
				state = MaterialMenuDrawable.IconState.ARROW;
			else
				state = MaterialMenuDrawable.IconState.BURGER;
		}

		if (animationEnabled) {
			switch (state) {
			case ARROW:
				// The overlay is faded out only if it is currently visible, so an already hidden
				// overlay starts no animator.
				if (arrowDrawable.isVisible()) {
					fadeOutArrow(fadeOutDuration, fadeOutDelay);
				}
				break;
			case BURGER:
				if (isDrawerSwipeable()) {
					fadeInArrow(fadeInDuration, fadeInDelay);
				} else {
					// The drawer is no longer swipeable, so the overlay is hidden at once instead
					// of faded in.
					setArrowVisible(false);
				}
				break;

			}
		}
	}

	@Override
	public void onDrawerSlide(final View drawerView, final float slideOffset) {
		// slideOffset runs from 0 (closed) to 1 (open) and drives the burger-to-arrow morph
		// directly.
		burgerDrawable.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, slideOffset);
		if (animationEnabled) {
			// Alpha falls as the drawer opens: an offset of 0.25 gives 255 × 0.75 = 191.25,
			// truncated to 191, and a fully open drawer gives 0.
			final int alpha = arrowEnabled ? (int) (255 * (1 - slideOffset)) : 0;
			if (drawerOpened && arrowEnabled) {
				arrowDrawable.setAlpha(alpha);
			} else {
				arrowDrawable.setAlpha(0);
			}
		}
	}

	//
	// Drawer Listener
	//
	@Override
	public void onDrawerOpened(final View drawerView) {
		animateIconState(MaterialMenuDrawable.IconState.ARROW, 200, 0, 200, 0);
	}

	//
	// Drawer State Listener
	//
	@Override
	public void onDrawerStateChanged(final int state) {
		if (state == DrawerLayout.STATE_IDLE) {
			// arrowEnabled is re-read only when the drawer settles, so slide frames within one
			// gesture see a stable value.
			arrowEnabled = isDrawerSwipeable();
		}
	}
}
