/*
 * Small working replacement for the SlidingMenu UI library, with only the members the help screen
 * calls. The menu lies behind the activity's content; showMenu slides the content aside to
 * uncover it (all but the behind offset of the width), showContent slides it back, and a touch on
 * the content while the menu is open closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (mMenuShowing) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showContent(true);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return mMenuShowing;
            }
        };
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * The mode is ignored, so the menu always lies on the left. The library also puts it on the
     * right, or on both sides, for its RIGHT and LEFT_RIGHT modes.
     */
    public void setMode(int mode) {
    }

    /**
     * The touch mode is ignored, and no swipe ever opens the menu. In the library,
     * TOUCHMODE_FULLSCREEN lets a drag anywhere on the content pull the menu open.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Moves the activity's content into the sliding part, and this menu into the activity. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
    }

    /**
     * The content jumps aside at once. The library's showMenu slides it over with an animation.
     */
    public void showMenu() {
        mMenuShowing = true;
        slide(false);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        slide(animate);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        slide(false);
    }

    private void slide(boolean animate) {
        float x = mMenuShowing ? Math.max(getWidth() - mBehindOffset, 0) : 0;
        float alpha = mMenuShowing ? 1f : 1f - mFadeDegree;
        mAbove.animate().cancel();
        if (animate) {
            mAbove.animate().translationX(x).start();
        } else {
            mAbove.setTranslationX(x);
        }
        mBehind.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadow != null && mAbove.getTranslationX() > 0) {
            int edge = (int) mAbove.getTranslationX();
            mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            mShadow.draw(canvas);
        }
    }
}
