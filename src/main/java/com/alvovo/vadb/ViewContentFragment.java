/*
 * Builds one page of the app's UI, chosen by the VADB.HelpType it is given, and turns touches and
 * button presses on some pages into key events or text sent through VisualAdb's native calls. The
 * type is kept in the fragment arguments and read back in onAttach. onCreate builds the mouse page
 * with its VirtualMouse, onCreateView inflates the page for the type through initViews, and
 * onActivityCreated starts the version check for the about page. The version check runs on up to
 * two background threads and reports through HTTPhandler: message -1 writes the installed version,
 * and message 0 then appends the server's latest version and change notes. On the remote page a
 * GestureDetector maps taps and flings to D-pad keys, while a circle follows the finger and fades
 * out on release.
 */
package com.alvovo.vadb;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovo.vadb.devices.VirtualMouse;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewContentFragment extends Fragment
{
    private final static String TAG = "ViewContentFragment";
	/**
	 * Selects which page this fragment shows; it is set by the constructor, restored from the
	 * arguments in onAttach, and read by onCreate, onActivityCreated and initViews.
	 */
	private VADB.HelpType mType;
	/**
	 * Created in onCreateView for every type, but only the remote page's touch listener feeds it
	 * events.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Fade for the move circle; its listener hides the circle when the fade ends, and
	 * showMoveCircle cancels it so that a new touch keeps the circle shown.
	 */
	private Animation mFadeOutAnimation;
	private ImageView mMoveCircle;
	/**
	 * Only set for PAGE_MOUSE, in onCreate.
	 */
	private VirtualMouse mMouse;
	private Activity mActivity;
	private ImageButton mTouchPadToRemoteController;

    private View img_searchProgram;
    private EditText et_searchProgram;

	public ViewContentFragment(VADB.HelpType type)
	{
		mType = type;
		// Also kept in the arguments, which a fragment that the system recreates gets back.
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	/** For the system, which recreates the fragment with its arguments. */
	public ViewContentFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = activity;
		// Also runs after the system recreates the fragment through the no-argument constructor,
		// so mType is filled from the arguments before onCreate switches on it.
		mType = (VADB.HelpType) getArguments().getSerializable("type");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only PAGE_MOUSE does work here; onCreate runs before onCreateView, so the page and
		// VirtualMouse built here are what initViews later returns.
		switch (mType)
		{
			case PAGE_MOUSE :
				if (mousePage == null)
				{
					mousePage = mActivity.getLayoutInflater().inflate(R.layout.fragment_mouse, null, false);
					mMouse = new VirtualMouse(mActivity, mousePage);
					// The interface is handed over at this point, so setVADBInterface must be
					// called before onCreate for the mouse to get it; a later call only reaches
					// the fling handler and the mouse keeps null.
					mMouse.setVADBInterface(mVADBInterface);
				}
				break;
		}
	}

	private VADB.VADBInterface mVADBInterface;
	public void setVADBInterface(VADB.VADBInterface in)
	{
		mVADBInterface = in;
	}

	private View mousePage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mGestureDetector = new GestureDetector(mActivity.getApplicationContext(), new MyGestureListener());
		mView = initViews(inflater);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mView exists when HTTPhandler later looks up the about text
		// in it.
		switch (mType)
		{
			case HELP_ABOUT_SOFTWARE :
				updateSoftwareInfo();
				break;
		}

	}

	private void updateSoftwareInfo()
    {
		new Thread()
		{
			public void run()
			{
				// Shows the installed version at once, before the network check, which can block
				// for up to the connect timeout or longer.
				Message msg0 = new Message();
				msg0.what = -1;
				HTTPhandler.sendMessage(msg0);
				// Called on this background thread because it opens a network connection.
				if (isUpdateAPKReachable())
				{
                    Log.e(TAG, "update apk reachable...");
					// This thread gets its own Looper, and loop() blocks it until getServerVerCode,
					// which does its work on a further thread, quits it.
					Looper.prepare();
					getServerVerCode();
					Looper.loop();
				} else
				{
					// The -1 message rewrites the text to the installed version line alone, so on
					// this path the page shows only that line.
					Message msg = new Message();
					msg.what = -1;
					HTTPhandler.sendMessage(msg);
					Log.e(TAG,"update apk unreachable...");
				}
			}

		}.start();
    }

	// -------------http handler-----------------

	Handler HTTPhandler = new Handler()
	{
		// Bound to the Looper of the thread that constructs the fragment; each case posts a
		// Runnable back to that same Looper, which runs it after the current message. Message -1
		// is always sent before message 0, so the -1 text is already in place when case 0 appends
		// to it.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case -1 :
				{
					this.post(new Runnable()
					{
						@Override
						public void run()
						{
							TypeFaceTextView tv = (TypeFaceTextView) mView.findViewById(R.id.about_software);
							StringBuffer sb = new StringBuffer();
							// Replaces any earlier text with the installed version line taken from
							// Config.
							sb.append("当前版本：V" + Config.getVerName(mActivity) + "\n");
							tv.setText(sb.toString());
						}
					});
					break;
				}

				case 0 :
				{
					this.post(new Runnable()
					{
						@SuppressWarnings("deprecation")
						@Override
						public void run()
						{
							TypeFaceTextView tv = (TypeFaceTextView) mView.findViewById(R.id.about_software);
							StringBuffer sb = new StringBuffer();
							// Keeps the text written by case -1 and appends the fields that
							// getServerVerCode filled on its worker thread.
							sb.append(tv.getText());
							sb.append("最新版本：V" + newVerName + "\n");
							sb.append("更新：" + modifyRecord + "\n");
							tv.setText(sb.toString());

						}

					});
					break;
				}

			}
		}
	};

	// ------------------------------------------------------------------------------------------------////

	int newVerCode;
	String newVerName;
	String historyRecord;
	String modifyRecord;
	private final String REMOTECTL_VER_CODES_URL = "http://update.example/android_update/client/remotectl_update_version.json";
	private final String REMOTECTL_VER_MODIFY_URL = "http://update.example/android_update/client/remotectl_modify.txt";

	/**
	 * Must be called on a thread with a prepared Looper; it records that Looper and quits it once
	 * the fetch is done, which ends the caller's Looper.loop(). A further thread downloads the
	 * version JSON and the change notes, takes verCode and verName from the first array element,
	 * and sends message 0 whether or not any step fails.
	 */
	private void getServerVerCode() {
        final Looper caller = Looper.myLooper();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean parsered = false;
                try {
                    String verjson = NetworkTool.getContent(REMOTECTL_VER_CODES_URL);
                    modifyRecord = NetworkTool.getContent(REMOTECTL_VER_MODIFY_URL);
                    JSONArray array = new JSONArray(verjson);
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        try {
                            // verCode arrives as a string and is parsed to int; a missing key or a
                            // non-numeric value lands in the catch below, which gives -1 and an
                            // empty name.
                            newVerCode = Integer.parseInt(obj.getString("verCode"));
                            newVerName = obj.getString("verName");
                            parsered = true;
                        } catch (Exception e) {
                            newVerCode = -1;
                            newVerName = "";
                        }
                    }
                } catch (Exception e) {
                    // Network and JSON errors end up here; fields assigned before the failing step
                    // keep their values.
                    Log.e(TAG, e.getMessage());
                }
                Message msg = new Message();
                msg.what = 0;
                HTTPhandler.sendMessage(msg);
                // Lets the waiting updateSoftwareInfo thread return from Looper.loop() and finish.
                caller.quit();
            }
        }).start();
	}

	/**
	 * Returns true only when an active network exists and a request to the update directory
	 * answers HTTP 200; no network, any other status or an IOException all give false.
	 */
	private boolean isUpdateAPKReachable()
	{
		boolean reachableStatus = false;
		ConnectivityManager conManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前设备网络
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		Log.e("ViewContentFragment networkInfo------", "" + networkInfo);
		if (networkInfo != null)
		{

			try
			{
				URL url = new URL("http://update.example/android_update/client/");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Limits only the connect phase to 5000 ms; no read timeout is set here.
				conn.setConnectTimeout(5 * 1000);
				Log.e("ViewContentFragmentconn------conn.getResponseCode()", "" + conn.getResponseCode());
				if (conn.getResponseCode() == 200)// 200为成功建立连接
				{
					// 可以连接
					reachableStatus = true;
				}
			} catch (IOException e)
			{
			}
		}

		return reachableStatus;
	}

	// ------------------------------------------------------------------------------------------------////

	private View mView;
	private View remotePage;
	/**
	 * Holds the 15 keypad views of the search page, filled by initSearchProgramViews; their order
	 * differs from the listener's case order, which does not matter because every entry gets the
	 * same listener.
	 */
	TextView[] digits = new TextView[15];

	private View initViews(LayoutInflater mInflater)
	{
		View view = null;

		// Each call inflates a new view, except for PAGE_MOUSE, which returns the page kept in
		// mousePage; a type not listed here gives null.
		switch (mType)
		{
			case PAGE_MOUSE :
				// Inflates only when onCreate did not, and in that case the page has no
				// VirtualMouse attached.
				if (mousePage == null)
				{
					mousePage = mInflater.inflate(R.layout.fragment_mouse, null, false);
				}
				view = mousePage;
				break;
			case HELP_ABOUT_SOFTWARE :
				view = mInflater.inflate(R.layout.manual_about_software_content, null, false);
				break;
			case VOICE :
				view = mInflater.inflate(R.layout.manual_voice_content, null, false);
				break;
			case INSTALL :
				view = mInflater.inflate(R.layout.manual_install_content, null, false);
				break;
			case KEYBOARD :
				view = mInflater.inflate(R.layout.manual_keyboard_content, null, false);
				break;
			case HELP_REMOTE_DIRECTION :
				view = mInflater.inflate(R.layout.manual_remote_direction_content, null, false);
				break;
			case HELP_MOUSE :
				view = mInflater.inflate(R.layout.manual_mouse_content, null, false);
				break;
			case HELP_OTHER :
				view = mInflater.inflate(R.layout.manual_other_content, null, false);
				break;
			case HELP_DIGIT_PROGRAM :
				view = mInflater.inflate(R.layout.manual_digit_program_content, null, false);
				break;
			case HELP_MULTI_SCREEN:
			    view = mInflater.inflate(R.layout.manual_multi_screen_content, null, false);
			    break;
			case PAGE_REMOTE :
				mFadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out_narrow);
				// The fade leaves no lasting change on the view; the listener's onAnimationEnd
				// makes the circle invisible instead.
				mFadeOutAnimation.setFillAfter(false);
				mFadeOutAnimation.setAnimationListener(mAnimationListenner);
				remotePage = mInflater.inflate(R.layout.fragment_remote, null, false);
				mTouchPadToRemoteController = (ImageButton) remotePage.findViewById(R.id.imageView1);
				mTouchPadToRemoteController.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						int action = event.getAction();
						float x = event.getX();
						float y = event.getY();
						Log.e("MouseDevice", "x--:" + x + " y--:" + y);
						// Centres the circle on the touch point: with a 40x40 circle and a touch
						// at (100, 80), x0 = 80 and y0 = 60, so it is laid out at (80, 60, 120,
						// 100).
						int circleWidth = mMoveCircle.getMeasuredWidth();
						int circleHeight = mMoveCircle.getMeasuredHeight();
						int x0 = (int) x - circleWidth / 2;
						int y0 = (int) y - circleHeight / 2;
						mMoveCircle.layout(x0, y0, x0 + circleWidth, y0 + circleHeight);
						// Every event shows the circle and cancels a running fade; only ACTION_UP
						// starts the fade again.
						showMoveCircle();
						switch (action)
						{
							case MotionEvent.ACTION_MOVE :
								break;
							case MotionEvent.ACTION_DOWN :
								break;
							case MotionEvent.ACTION_UP :
								prepareHideMoveCircle();
								break;
						}
						// The detector turns this stream of events into the taps and flings
						// handled by MyGestureListener.
						return mGestureDetector.onTouchEvent(event);
					}
				});
				// Assigned after the listener is set, which works because the listener only reads
				// it when a touch arrives.
				mMoveCircle = (ImageView) remotePage.findViewById(R.id.move_circle);
				view = remotePage;

				break;
			case PAGE_HELP:
			    searchPragramPage = mInflater.inflate(R.layout.fragment_search_program, null, false);
			    initSearchProgramViews();
			    view = searchPragramPage;
			    break;
		}
		return view;
	}

	private void prepareHideMoveCircle()
	{
		// A circle that is already hidden needs no fade.
		if (mMoveCircle.getVisibility() != View.INVISIBLE)
		{
			// Runs at once when called on the UI thread, and is posted to it otherwise.
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mMoveCircle.startAnimation(mFadeOutAnimation);
				}
			});
		}
	}

	private Animation.AnimationListener mAnimationListenner = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			mMoveCircle.setVisibility(View.INVISIBLE);
		}
	};

	private void showMoveCircle()
	{
		mFadeOutAnimation.cancel();
		mMoveCircle.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps a single tap to DPAD_CENTER and a fling to the D-pad direction of its larger axis; long
	 * presses fall through to the default behaviour.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);

			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			final float minDistance = 5.0f;
			float minVelocity = 0.0f;
			int resultData = -1;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// Ties go to the horizontal axis; for example dx = -30 and dy = 12 give |dx| >= |dy|
			// with dx < 0, so DPAD_LEFT is sent.
			if (Math.abs(dx) >= Math.abs(dy))
			{// x
				// A fling must cover at least 5 pixels on its axis; with minVelocity at 0, any
				// nonzero velocity passes.
				if (Math.abs(dx) >= minDistance && Math.abs(velocityX) > minVelocity)
				{
					if (dx > 0)
					{
						resultData = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
					} else
					{
						resultData = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
					}
				}
			} else
			{
				if (Math.abs(dy) >= minDistance && Math.abs(velocityY) > minVelocity)
				{
					if (dy > 0)
					{
						resultData = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
					} else
					{
						resultData = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
					}
				}
			}
			// A positive result from sendKeyEvent brings up the not-connected window; a tap's
			// result is not checked.
			if (resultData > 0 && mVADBInterface != null)
			{
				mVADBInterface.showDeviceOutOfConnectedWin();
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		// 长按事件
		@Override
		public void onLongPress(MotionEvent e)
		{
			super.onLongPress(e);
		}
	}

	// ---------------------键盘搜索--------------------------------

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Stays -1 for the search icon, so only key sends can raise the not-connected popup
            // below.
            int result = -1;
            // Every keypad case vibrates through the host activity before sending its key, so the
            // fragment must be attached to a VADB activity.
            switch (v.getId())
            {
                case R.id.textView_digit_one:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_1);
                    break;
                case R.id.textView_digit_two:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_2);
                    break;
                case R.id.textView_digit_three:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_3);
                    break;
                case R.id.textView_digit_four:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_4);
                    break;
                case R.id.textView_digit_five:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_5);
                    break;
                case R.id.textView_digit_six:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_6);
                    break;
                case R.id.textView_digit_seven:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_7);
                    break;
                case R.id.textView_digit_eight:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_8);
                    break;
                case R.id.textView_digit_nine:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_9);
                    break;
                case R.id.textView_digit_up:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case R.id.textView_digit_zero:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_0);
                    break;
                case R.id.textView_digit_left:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case R.id.textView_digit_ok:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                    break;
                case R.id.textView_digit_right:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case R.id.textView_digit_down:
                    ((VADB) getActivity()).vibrate();
                    result = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case R.id.imageView_search_program:
                    String str = et_searchProgram.getText().toString();
                    Log.e(TAG, "str = " + str);
                    // Empty text sends nothing and leaves the field as it is; sent text is cleared
                    // from the field.
                    if (str != null && !"".equals(str))
                    {
                        ((VADB) getActivity()).sendCmdString(str);
                        et_searchProgram.setText("");
                    }
                    break;
            }

            // 若连接失败，弹出窗口提示用户
            if (result > 0)
            {
                ((VADB) getActivity()).showPopTipsInfoWindow(null, R.string.device_unconnnected, Gravity.CENTER,-1);
            }
        }

    };

    private View searchPragramPage;

    /**
     * Must run after searchPragramPage is inflated, and all 15 ids must be present in that layout,
     * since the loop sets the listener on each entry without a null check.
     */
    private void initSearchProgramViews()
    {
        digits[0] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_one);
        digits[1] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_two);
        digits[2] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_three);
        digits[3] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_four);
        digits[4] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_five);
        digits[5] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_six);
        digits[6] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_seven);
        digits[7] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_eight);
        digits[8] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_nine);
        digits[9] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_ok);
        digits[10] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_up);
        digits[11] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_zero);
        digits[12] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_left);
        digits[13] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_down);
        digits[14] = (TextView) searchPragramPage.findViewById(R.id.textView_digit_right);
        
        for (int i = 0; i < digits.length; i++)
        {
            digits[i].setOnClickListener(onClickListener);
        }
        
        et_searchProgram = (EditText) searchPragramPage.findViewById(R.id.editText_search_program);
        img_searchProgram = searchPragramPage.findViewById(R.id.imageView_search_program);
        // The search icon shares the keypad listener and is told apart by its id.
        img_searchProgram.setOnClickListener(onClickListener);
    }
}
