/*
 * Runs a scale-and-fade on each view of a list, each with its own animation and a growing start
 * offset. A listener makes the view visible when its animation starts and sets the view's final
 * visibility when it ends.
 */
package com.alvovo.vadb.upnpclient.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import java.util.List;

/**
 * Springs a row of menu views out (SHOW: they grow past their size and settle) or folds them away
 * (HIDE), one view after another.
 */
public class SpringAnimation extends BaseAnimationSet {
    /**
     * Length of one view's animation in milliseconds.
     */
    private static final long DURATION = 300;
    /**
     * Delay between consecutive starts. Five views start at 0, 60, 120, 180 and 240 ms, so the
     * last one finishes at 540 ms.
     */
    private static final long STAGGER = 60;

    public SpringAnimation(Direction direction, long durationInMilliseconds, View[] views) {
        super(direction, durationInMilliseconds, views);
        // The overshoot interpolator carries the scale past its target before settling, which
        // gives the spring.
        setInterpolator(new OvershootInterpolator());
    }

    /**
     * Animates each view of the list; with reverse the last view moves first. Shown views end
     * visible, hidden ones gone.
     */
    public static void startAnimations(List<View> views, Direction direction, boolean reverse) {
        for (int i = 0; i < views.size(); i++) {
            // With reverse, index i maps to size - 1 - i; for three views the order is 2, 1, 0.
            final View view = views.get(reverse ? views.size() - 1 - i : i);
            final boolean show = direction == Direction.SHOW;
            SpringAnimation animation = new SpringAnimation(direction, DURATION, new View[] {view});
            // The offset follows the position in this loop, so whichever view moves first starts
            // at once, reversed or not.
            animation.setStartOffset(i * STAGGER);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                    // A view that was GONE must become visible at the start, or its show animation
                    // would not be seen.
                    view.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    // Hidden views end GONE, so they stop taking layout space once they are folded
                    // away.
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            view.startAnimation(animation);
        }
    }

    @Override
    protected void addShowAnimation(View[] views) {
        // Pivots at half the view's own width and height, so it grows from its centre.
        addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(new AlphaAnimation(0f, 1f));
    }

    @Override
    protected void addDismissAnimation(View[] views) {
        // Shrinks toward the same centre pivot that the show animation grows from.
        addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(new AlphaAnimation(1f, 0f));
    }
}
