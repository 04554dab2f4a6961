/*
 * Turns a touch-pad view into a relative mouse for a connected device. Every touch event centres
 * an indicator image under the finger and shows it. Moves become dx/dy deltas passed to
 * VisualAdb.mouseMove, and lifting at the exact down point is sent as a left click. Whenever a
 * VisualAdb call returns a positive value, the registered VADBInterface, if set, is asked to show
 * its device-out-of-connection window. Other listeners send left-button press and release, send
 * BACK for the right button, or deliver deltas to a service through an intent.
 */
package com.alvovo.vadb.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.SearchDevice;
import com.alvovo.vadb.VADB;
import com.alvovo.vadb.VAdbService;
import com.alvovo.vadb.VisualAdb;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VirtualMouse {
    private ExecutorService mPool = Executors.newFixedThreadPool(2);
    private String mHostIp = "null";
    int xRes = 1280, yRes = 1080;
    float xRadio, yRadio;
    /**
     * Last position already reported, so each delta covers only the motion since the previous
     * event.
     */
    private float mPreXPos = 0.0f;
    private float mPreYPos = 0.0f;
    private float mCurXPos=0;
    private float mCurYPos=0;
    /**
     * Where the current touch went down; used on release to tell a tap from a drag.
     */
    private float mDownXPos=0;
    private float mDownYPos=0;
    
    private ImageButton mTouchPad;
    private ImageView mMovePoint;
    private View mParentView;
    private Activity mActivity;
    private Context mContext;
    private Animation mFadeOutAnimation;
    
    private ImageButton btn_mouse_left;
    private Button btn_mouse_right;
    private VAdbService mVisualAdb;
    private VADB.VADBInterface  mVADBInterface;
    
    private Timer timer = new Timer();
    private int count = 0;
    private long firstClick = 0;
    private long secondClick = 0;
    
    /**
     * Forwards press and release of the left button as separate events. It returns false so the
     * button's own touch handling still runs.
     */
    View.OnTouchListener leftBtnOnTouchListener = new View.OnTouchListener(){
         @Override
         public boolean onTouch(View v, MotionEvent event) {
              Log.e(".......", "mouse button...");
              if(event.getAction() == MotionEvent.ACTION_DOWN) {
                  if(VisualAdb.sendLeftButtonDown() > 0) {
                      if(mVADBInterface != null) {
                          mVADBInterface.showDeviceOutOfConnectedWin(); 
                      }
                  }
              }else if(event.getAction() == MotionEvent.ACTION_UP) {
                  if(VisualAdb.sendLeftButtonUp() > 0) {
                      if(mVADBInterface != null) {
                          mVADBInterface.showDeviceOutOfConnectedWin(); 
                      }
                  }
              }
              return false;
         }
         
    };
    /**
     * Matches by view identity against the two button fields.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             if(v == btn_mouse_left) {        
                 Log.e(".......", "left mouse button...");
             }
             else if(v == btn_mouse_right) {
                 Log.e(".......", "right mouse button...");
                 VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_BACK);
             }
        }
    };
    
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction keeps pointer-index bits, so secondary-pointer events match none of the
            // branches below and fall to the final else.
            final int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            Log.e("MouseDevice", "x--:"+x+" y--:"+y);
            // Center the move indicator on the touch point
            int curWidth = mMovePoint.getMeasuredWidth();
            int curHeight = mMovePoint.getMeasuredHeight();
            // With x = 100 and an indicator 40 px wide, l = 80, so the image spans 80 to 120.
            int l = (int)x - curWidth / 2;
            int t = (int)y - curHeight / 2;
            mMovePoint.layout(l, t, l + curWidth,  t + curHeight);
            showMoveCircle();
            mCurXPos = x;
            mCurYPos = y;
            if(action == MotionEvent.ACTION_MOVE) {
                // With the previous position at (100, 50) and the finger now at (110, 47), this
                // sends dx = 10 and dy = -3. The stored position then moves on, so the next move
                // is measured from here.
                float dx = mCurXPos - mPreXPos;
                float dy = mCurYPos - mPreYPos;
                Log.e("Mouse", "dx--:"+dx+" dy--:"+dy);
                mPreXPos = mCurXPos;
                mPreYPos = mCurYPos;
                if(VisualAdb.mouseMove(dx, dy) > 0) {
                    if(mVADBInterface != null) {
                        mVADBInterface.showDeviceOutOfConnectedWin(); }
                    }
                Log.e("Mouse", "host:"+mHostIp+"dx--:"+dx+" dy--:"+dy);
            }
            else if(action == MotionEvent.ACTION_DOWN) {
                mDownXPos = x;
                mDownYPos = y;
                // Resetting the previous position to the down point keeps the first move from
                // jumping by the distance since the last gesture ended.
                mPreXPos = mCurXPos;
                mPreYPos = mCurYPos;
                Log.e("Mouse", "ACTION_DOWN");
            }
            else if(action == MotionEvent.ACTION_UP) {
                // Sends the final stretch of motion since the last move event.
                float dx = mCurXPos - mPreXPos;
                float dy = mCurYPos - mPreYPos;
                Log.d("Mouse", "dx--:"+dx+" dy--:"+dy);
                mPreXPos = mCurXPos;
                mPreYPos = mCurYPos;
                // Releasing where the touch started counts as a click
                if(x == mDownXPos && y == mDownYPos) {
                    // Both calls are made, but only the button-up result decides whether the
                    // window is shown.
                    int ret=0;
                    ret = VisualAdb.sendLeftButtonDown();
                    ret = VisualAdb.sendLeftButtonUp();
                    if(ret > 0) {
                        if(mVADBInterface != null) {
                            mVADBInterface.showDeviceOutOfConnectedWin(); }
                        }
                }
                else {
                    if(VisualAdb.mouseMove(dx, dy) > 0) {
                        if(mVADBInterface != null) {
                            mVADBInterface.showDeviceOutOfConnectedWin(); }
                        }
                }
                Log.e("Mouse", "ACTION_UP");
                // A left-button release is sent on every lift, including after a tap that has
                // already sent one.
                int ret = VisualAdb.sendLeftButtonUp();
                if(ret > 0) {
                    if(mVADBInterface != null) {
                        mVADBInterface.showDeviceOutOfConnectedWin(); }
                    }
                prepareHideMoveCircle();
            }
            else {
                // Cancel and any other action just start fading the indicator.
                prepareHideMoveCircle();
            }
            // Returning false lets the ImageButton handle the event itself. Because the button is
            // clickable it takes the down event, so later moves and the up keep arriving here.
            return false;
        }
    };
    /**
     * The parent must contain test_btn and move_point. The listener is attached before mMovePoint
     * is set, so the touch handler relies on no event arriving before the constructor returns.
     */
    public VirtualMouse(Activity context, View parent){
        
        mTouchPad = (ImageButton)parent.findViewById(R.id.test_btn); 
        mTouchPad.setOnTouchListener(myOnTouchListener);
        mMovePoint = (ImageView)parent.findViewById(R.id.move_point);
        mParentView = parent;
        mActivity = context;
        mContext = context;
        mFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_narrow);
        // Without fill-after, the indicator returns to full opacity after the fade, and
        // onAnimationEnd hides it instead.
        mFadeOutAnimation.setFillAfter(false);
        mFadeOutAnimation.setAnimationListener(mAnimationListenner);
        // The cast avoids integer division. With an XRES of 1920, xRadio is 1280/1920 ≈ 0.667
        // rather than 0.
        xRadio = (float)xRes/SearchDevice.XRES;
        yRadio = (float)yRes/SearchDevice.YRES;
    }
    public void setHostIp(String host) {
        mHostIp = host;
    }
    public void show() {
        mTouchPad.setVisibility(Button.VISIBLE);
    }
    public void hide() {
        mTouchPad.setVisibility(Button.INVISIBLE);
    }

    private Animation.AnimationListener mAnimationListenner = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }
        
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
        
        @Override
        public void onAnimationEnd(Animation arg0) {
            mMovePoint.setVisibility(View.INVISIBLE);
        }
    };
    private void prepareHideMoveCircle() {
        // Skips the fade when the indicator is already hidden, so a finished fade is not replayed
        // on later events.
        if(mMovePoint.getVisibility() != View.INVISIBLE) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mMovePoint.startAnimation(mFadeOutAnimation);
                }
            });

        }
    }
    private void showMoveCircle() {
        // Cancelling a running fade can deliver onAnimationEnd, which hides the indicator, so
        // visibility must be set after the cancel.
        mFadeOutAnimation.cancel();
        mMovePoint.setVisibility(View.VISIBLE);
    }
/**
 * Sends the delta through an explicit intent to VAdbServiceImpl with action MOUSE_MOVE and the
 * extras dx, dy and host. host is the literal string "null" until setHostIp is called.
 */
public void SendMouseMove(float dx, float dy) {
    Intent intent = new Intent();
    intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.VAdbServiceImpl");
    intent.setAction("MOUSE_MOVE");
    intent.putExtra("dx", dx);
    intent.putExtra("dy", dy);
    intent.putExtra("host", mHostIp);
    mContext.startService(intent);
}
/**
 * May be left null; every caller checks before use.
 */
public void setVADBInterface(VADB.VADBInterface inter) {
    mVADBInterface = inter;
}
}
