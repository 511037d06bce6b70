/*
 * Panel fragment that shows and hides a progress bar with animations. onCreateView looks up the
 * views and onActivityCreated loads the animations, so setLoading needs both to have run. The in
 * animation makes the bar visible as it starts; the out and fade-out animations set it to GONE
 * when they end. The show/hide layout is hidden on every resume.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bramerel.filebrowser.filemanagers.R;

import unnamed.Logs;

public class ProgressFragment extends BaseFilePanelFragment2  {
    private ProgressBar progressBar2;
    private RelativeLayout showHideLayout;

    /**
     * Makes the bar visible when it starts.
     */
    private Animation progressInAnimation;
    /**
     * Used to hide the bar when no animation is attached to it.
     */
    private Animation progressOutAnimation;
    /**
     * Used to hide the bar while another animation is still attached to it.
     */
    private Animation progressFadeOutAnimation;



    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }


    void hideShowHideButton(boolean hide) {
        showHideLayout.setVisibility(View.GONE);
    }

    /** True while the progress bar shows a load. */
    public boolean isBusy() {
        return progressBar2 != null && progressBar2.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing plays the in animation, which sets the bar visible. Hiding plays the out animation
     * if no animation is attached to the bar, and the fade-out animation otherwise; both set it to
     * GONE when they end.
     */
    public void setLoading(boolean isLoading) {
        Logs.verbose(this, "setLoading ", isLoading);
        if (isLoading) {
            progressBar2.startAnimation(progressInAnimation);
        } else {
            if (progressBar2.getAnimation() == null) {
                progressBar2.startAnimation(progressOutAnimation);
            } else {
                progressBar2.startAnimation(progressFadeOutAnimation);
            }
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Animations are loaded here because they need the activity; their listeners change the
        // visibility of progressBar2.
        this.progressInAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.progress_in);
        this.progressInAnimation.setAnimationListener(
                new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {
                progressBar2.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animation animation) {

            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        this.progressOutAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.progress_out);
        this.progressOutAnimation.setAnimationListener(
                new Animation.AnimationListener() {

            @Override public void onAnimationEnd(Animation animation) {
                progressBar2.setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationStart(Animation animation) {}
        });
        this.progressFadeOutAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.progress_fade_out);
        this.progressFadeOutAnimation.setAnimationListener(
                new Animation.AnimationListener() {

            @Override public void onAnimationEnd(Animation animation) {
                progressBar2.setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationStart(Animation animation) {}
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        showHideLayout = v.findViewById(R.id.rl_show_hide_btn);
        ImageView icon = v.findViewById(R.id.iv_show_hide_icon);
        // Visibility changes from setLoading and the animation listeners apply to this view.
        progressBar2 = v.findViewById(R.id.progress_bar);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the show/hide layout stays hidden after the user returns.
        hideShowHideButton(true);
    }


}
