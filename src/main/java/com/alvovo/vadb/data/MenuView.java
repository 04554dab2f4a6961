/*
 * Scrolls this LinearLayout's content horizontally with an animated Scroller. computeScroll
 * applies the Scroller's current offset on each draw and asks for another draw until the animation
 * ends. The gesture listener's onScroll starts a new 2000 ms scroll only once no earlier one is
 * still running. Each scroll begins at the offset accumulated from earlier scrolls and moves by
 * the gesture's distanceX.
 */
package com.alvovo.vadb.data;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MenuView extends LinearLayout {
    private static final String TAG = "MenuView";
    private Context mContext;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;
    
    protected float mLastMotionX;
    protected float mLastMotionY;
    private float mDownMotionX;
    protected float mTotalMotionX;
    protected int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    protected float mLastMotionXRemainder;
    
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScroller = new Scroller(context);
    }
    
    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while an animation is running and updates
        // getCurrX/getCurrY. postInvalidate causes another draw, which calls computeScroll again,
        // so the loop stops by itself when the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
    /**
     * Start X for the next animated scroll; onScroll adds each distanceX to it.
     */
    private int mStartScrollX = 0;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e(TAG, "onSingleTapUp...");
            return true;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
            Log.e(TAG, "onShowPress...");
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e(TAG, "onScroll...distanceX="+distanceX+",distanceY="+distanceY);
            // Only start a new scroll once the previous one has finished
            if (!mScroller.computeScrollOffset()) { 
                int index=-1;
                if (index == -1) {
                    index = 0;
                }
                getChildAt(index);
                int whichScreen = mStartScrollX;
                // The compound assignment truncates to int. For example, start 0 and distanceX
                // 12.7 animates from 0 by 12 px, and the next scroll starts at 12.
                mStartScrollX += distanceX;
                mScroller.startScroll(whichScreen, 0, (int)distanceX, 0, 2000);
                invalidate();
            }
            return true;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            Log.e(TAG, "onLongPress...");
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets a touch handler that passes on the
            // detector's result keep receiving the rest of the gesture.
            Log.e(TAG, "onDown...");
            return true;
        }
    };
}
