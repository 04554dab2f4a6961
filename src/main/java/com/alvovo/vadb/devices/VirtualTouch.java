/*
 * Turns finger input on two views into relative pointer moves and taps sent through VisualAdb, and
 * draws frames received as encoded image bytes onto a SurfaceView. Both views share one touch
 * listener, which keeps the current, previous and press-down coordinates in instance fields, so a
 * move's delta always depends on the last event either view handled. The panel and its holder are
 * static so the static renderScreen can reach them; it does nothing until a VirtualTouch has been
 * constructed. A nested thread class can instead pull a frame from VisualAdb once a second.
 */
package com.alvovo.vadb.devices;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.alvovo.vadb.R;
import com.alvovo.vadb.VisualAdb;

public class VirtualTouch {

	/** 当前鼠标的x坐标 */
	private float mCurXPos = 0;

	/** 当前鼠标的y坐标 */
	private float mCurYPos = 0;

	/** 按下鼠标时鼠标的x坐标 */
	private float mDownXPos = 0;

	/** 按下鼠标时鼠标的y坐标 */
	private float mDownYPos = 0;

	/** 鼠标的上个x坐标 */
	private float mPreXPos = 0;

	/** 鼠标的上个y坐标 */
	private float mPreYPos = 0;

	private LinearLayout touch;
	private static final String TAG = "VirtualTouch";
	/**
	 * Static and shared by every instance, so the most recently constructed VirtualTouch decides
	 * where renderScreen draws.
	 */
	private static SurfaceView mTouchPanel = null;
	private static SurfaceHolder mSurfaceHolder = null;
	private MyDrawingThread drawingThread;

	private int mWidth = 0;
	private int mHeight = 0;

	public VirtualTouch(Activity act) {
		touch = (LinearLayout) act.findViewById(R.id.touch_btn);
		mTouchPanel = (SurfaceView) act.findViewById(R.id.touch_panel);
		mTouchPanel.setOnTouchListener(myOnTouchListener);
		touch.setOnTouchListener(myOnTouchListener);
		mSurfaceHolder = mTouchPanel.getHolder();
		mSurfaceHolder.addCallback(surfaceHolderCallback);

	}

	/**
	 * Mirrors myOnTouchListener step for step and writes the same coordinate fields.
	 */
	View.OnGenericMotionListener myOnGenericMotionListener = new View.OnGenericMotionListener() {

		public boolean onGenericMotion(View v, MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			Log.e(TAG, "x--:" + x + " y--:" + y);
			mCurXPos = x;
			mCurYPos = y;
			if (action == MotionEvent.ACTION_MOVE) {
				float xOffset = mCurXPos - mPreXPos;
				float yOffset = mCurYPos - mPreYPos;
				Log.e(TAG, "dx--:" + xOffset + " dy--:" + yOffset);
				mPreXPos = mCurXPos;
				mPreYPos = mCurYPos;
				VisualAdb.touchMove(xOffset, yOffset);
			} else if (action == MotionEvent.ACTION_DOWN) {
				mDownXPos = x;
				mDownYPos = y;
				mPreXPos = mCurXPos;
				mPreYPos = mCurYPos;
				Log.e(TAG, "ACTION_DOWN");
			} else if (action == MotionEvent.ACTION_UP) {
				float dx, dy;
				dx = mCurXPos - mPreXPos;
				dy = mCurYPos - mPreYPos;
				Log.d(TAG, "dx--:" + dx + " dy--:" + dy);
				mPreXPos = mCurXPos;
				mPreYPos = mCurYPos;
				if (x == mDownXPos && y == mDownYPos) {
					VisualAdb.sendLeftButtonDown();
					VisualAdb.sendLeftButtonUp();
				} else
					VisualAdb.touchMove(dx, dy);

				Log.e(TAG, "ACTION_UP");
				VisualAdb.sendLeftButtonUp();
			}
			return false;
		}
	};

	/**
	 * Sends relative motion rather than absolute positions: each move reports only the distance
	 * since the previous event.
	 */
	View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			Log.e(TAG, "x--:" + x + " y--:" + y);
			mCurXPos = x;
			mCurYPos = y;
			// Worked example: previous (100,50) and current (110,47) send touchMove(10,-3), and
			// current becomes the new previous.
			if (action == MotionEvent.ACTION_MOVE) {
				float xOffset = mCurXPos - mPreXPos;
				float yOffset = mCurYPos - mPreYPos;
				Log.e("Mouse", "dx--:" + xOffset + " dy--:" + yOffset);
				mPreXPos = mCurXPos;
				mPreYPos = mCurYPos;
				VisualAdb.touchMove(xOffset, yOffset);
			} else if (action == MotionEvent.ACTION_DOWN) {
				// Resetting the previous position to the press point makes the first move's delta
				// start here rather than from wherever the last gesture ended.
				mDownXPos = x;
				mDownYPos = y;
				mPreXPos = mCurXPos;
				mPreYPos = mCurYPos;
				Log.e(TAG, "ACTION_DOWN");
			} else if (action == MotionEvent.ACTION_UP) {
				float dx, dy;
				dx = mCurXPos - mPreXPos;
				dy = mCurYPos - mPreYPos;
				Log.d(TAG, "dx--:" + dx + " dy--:" + dy);
				mPreXPos = mCurXPos;
				mPreYPos = mCurYPos;
				// Exact float equality, so a tap is recognised only when the finger lifts at
				// exactly the press coordinates; any drift sends the leftover delta as a move
				// instead.
				if (x == mDownXPos && y == mDownYPos) {
					VisualAdb.sendLeftButtonDown();
					VisualAdb.sendLeftButtonUp();
				} else
					VisualAdb.touchMove(dx, dy);

				Log.e(TAG, "ACTION_UP");
				// Runs on every release, after the click or the final move.
				VisualAdb.sendLeftButtonUp();
			}
			// Returning false leaves the event unconsumed for the view's own handling.
			return false;
		}
	};

	public void showView(boolean show) {
		if (show) {
			touch.setVisibility(View.VISIBLE);
			// Read when shown; both are 0 if the panel has not been laid out yet.
			mWidth = mTouchPanel.getWidth();
			mHeight = mTouchPanel.getHeight();
			Log.d(TAG, "===Width :" + mWidth + "=== Height :" + mHeight
					+ "====");

			Log.d(TAG, "connectFrameServer");

		} else {
			Log.d(TAG, "disconnectFrameServer");

			touch.setVisibility(View.INVISIBLE);

		}

	}

	private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		// 画面被销毁时调用
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "----surfaceDestroyed----");
		}

		// 画面创建时调用
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "----surfaceCreated----");
		}

		// 画面改变时调用
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(TAG, "----surfaceCreated----");
		}
	};

	static void renderScreen(byte[] data) {
		// Only GONE suppresses drawing; an INVISIBLE panel is still drawn to.
		if (mSurfaceHolder == null || mTouchPanel == null
				|| mTouchPanel.getVisibility() == View.GONE) {

			return;
		}
		Bitmap bitmap;
		// A null array throws NullPointerException here because of data.length.
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// A frame that does not decode is skipped; so is one with no surface to draw on.
		if (bitmap == null) {
			return;
		}
		// lockCanvas returns null when the surface is not available, so the frame is dropped.
		Canvas canvas = mSurfaceHolder.lockCanvas(); // 获取画布
		if (canvas == null) {
			return;
		}
		// Drawn at the top-left corner with no scaling, so a frame larger than the panel is
		// cropped.
		canvas.drawBitmap(bitmap, 0, 0, null);
		mSurfaceHolder.unlockCanvasAndPost(canvas); // 解锁画布，提交画好的图像

	}

	// *****************画图线程开始******************//
	class MyDrawingThread extends Thread {
		private int mWidth;
		private int mHeight;
		// 当前线程的运行状态
		public boolean mIsRun;
		/**
		 * Guards mIsRun for stopRender and isRunning.
		 */
		private Object mLock = new Object();
		private SurfaceHolder mHolder;

		// 构造方法
		public MyDrawingThread(SurfaceHolder holder, int width, int height) {
			mWidth = width;
			mHeight = height;
			mHolder = holder;
			mIsRun = true;
		}

		// 停止绘画
		public void stopRender() {
			synchronized (mLock) {
				// The loop in run sees this at its next check, so at most one more frame is drawn.
				mIsRun = false;
			}
		}

		// 检测是否正在绘画
		public boolean isRunning() {
			synchronized (mLock) {
				return mIsRun;
			}
		}

		public void run() {
			// Allocated once with the constructor's size and passed to VisualAdb.render on every
			// pass.
			Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.ARGB_8888);

			while (mIsRun) {
				VisualAdb.render(bitmap);
				Canvas canvas = mHolder.lockCanvas(); // 获取画布
				canvas.drawBitmap(bitmap, 0, 0, null);
				mHolder.unlockCanvasAndPost(canvas); // 解锁画布，提交画好的图像

				try {
					// 睡一段时间
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					// An interrupt during the one-second sleep ends the thread without waiting for
					// stopRender.
					break;
				}

			}
		}
	}
}
// *****************画图线程结束******************//
