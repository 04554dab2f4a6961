/*
 * Base for animation sets that hide or show views: the constructor calls the subclass's dismiss or
 * show builder for the given direction, then sets one duration on the whole set.
 */
package com.alvovo.vadb.upnpclient.anim;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class BaseAnimationSet extends AnimationSet {

    public static enum Direction {
        HIDE,
        SHOW
    }

    public Direction direction;

    public BaseAnimationSet(Direction direction, long durationInMilliseconds, View[] videoViews) {
        // Passing true makes the child animations share this set's interpolator.
        super(true);

        this.direction = direction;
        // A null direction throws NullPointerException here.
        switch (this.direction) {
            case HIDE:
                addDismissAnimation(videoViews);
                break;
            case SHOW:
                addShowAnimation(videoViews);
                break;
        }

        setDuration(durationInMilliseconds);
    }

    abstract protected void addShowAnimation(View[] videoViews);

    abstract protected void addDismissAnimation(View[] videoViews);
}
