/*
 * Home screen that finds devices on the network and opens a connection to one of them. A
 * ViewFlipper moves between a home page, a page to choose automatic or manual search, and a result
 * page showing a device list, a no-device notice or a connecting animation; mCurrentLayoutState
 * counts which of these three pages the code is on. An automatic search runs the VisualAdb lookup
 * in an AsyncTask while a SearchCheck thread ticks once a second and posts work to the UI thread,
 * where mSearchDone and searchCount decide when to flip to the result page. Choosing a device or
 * typing a host runs VisualAdb.connect on a worker thread, raced against a 15-second timeout on
 * mHandler; success starts the VADB activity.
 */
package com.alvovo.vadb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alvovo.vadb.data.DeviceListAdapter;
import com.alvovo.vadb.slidemenu.SlidingHelpMenu;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchDevice extends Activity {

	private static final String TAG = "SearchDevice...";
	private View searchView, autoManualView, editHostIpView;
	private ImageView img_connectState, img_go;
	private ListView lv_device, lv_blank;
	private TypeFaceTextView tv_autoSearch, tv_manualSearch;
	private View muti_screen, phone_control, btn_help;
	private ViewFlipper mFlipper;
	private View install_software, connectDeviceView, noDeviceView, deviceView;
	private ImageView img_search;
	private Animation mSearchAnimation;
	private LayoutInflater mInflater;
	private Update mUpdate;
	private SearchCheck mSearchCheck;
	private Object lock = new Object();
	/**
	 * One-second ticks counted since the search began; reaching SEARCH_COUNT ends the wait with
	 * the no-device page.
	 */
	private volatile int searchCount = 0;
	/**
	 * Set true by onPostExecute once a device list is parsed; set false at the start of each
	 * SearchCheck run and when no device is found.
	 */
	private volatile boolean mSearchDone = false;
	/**
	 * Rows behind lv_device; each map holds one host under the key "name", which a click later
	 * passes to connectDevice.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private AnimationDrawable connectAnim;
	private DeviceListAdapter mDeviceAdapter;
	private String mHostIp = "null";
	/**
	 * Back presses on the home page inside the current three-second window; resetReturnKeyCount
	 * sets it back to 0.
	 */
	private int pressReturnKeyCount = 0;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Screen width and height in pixels, public and static so other classes can read them after
	 * onCreate has run.
	 */
	public static int XRES, YRES;

	private static final int MSG_NETWORK_UNAVALIABLE = 1,
			MSG_FOUND_NO_DEVICE = 2, MSG_FOUND_DEVICE_TIME_OUT = 3;
	/**
	 * With the 1000 ms tick interval in SearchCheck, this is a wait of about 20 seconds.
	 */
	private static final int SEARCH_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		XRES = dm.widthPixels;
		YRES = dm.heightPixels;
		Log.d(TAG, "xdpi =: " + dm.xdpi + " ydpi =: " + dm.ydpi);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		setContentView(R.layout.home_page);
		new Thread() {
			@Override
			public void run() {
				if (isUpdateAPKReachable()) {
					Log.e(TAG, "update apk reachable...");
					// Update is done once it is built, so the looper it is created on is quit and
					// Looper.loop returns, ending this thread; the check above runs off the main
					// thread because it does network I/O.
					Looper.prepare();
					// Built only when the update check got HTTP 200; otherwise mUpdate stays null.
					mUpdate = new Update(SearchDevice.this, 0);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Log.e(TAG, "update apk unreachable...");
				}
			}

		}.start();
		mInflater = getLayoutInflater();
		inintViewPager();
		// LoadLib comes before init, and both run before any click can start a search or a
		// connection.
		VisualAdb.LoadLib();
		VisualAdb.init();
		mConnectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the result page with devices still listed brings back the list in place of
		// the connecting animation shown before VADB was started.
		if (mCurrentLayoutState == 2 && mData.size() > 0) {
			showDeviceFoundView(true);
		}
	}

	private void inintViewPager() {
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// The flipper starts on the home page, so the counter starts at 0.
		mCurrentLayoutState = 0;

		mFlipper.setLongClickable(true);
		phone_control = findViewById(R.id.btn_phone_control);
		muti_screen = findViewById(R.id.btn_muti_screen);
		btn_help = findViewById(R.id.btn_help);

		muti_screen.setOnClickListener(onClickListener);
		phone_control.setOnClickListener(onClickListener);
		btn_help.setOnClickListener(onClickListener);

		img_search = (ImageView) findViewById(R.id.img_search);
		mSearchAnimation = AnimationUtils.loadAnimation(this,
				R.anim.move_left_and_right);
		mSearchAnimation.setFillEnabled(false);
		// The animation plays once and then repeats 20 more times.
		mSearchAnimation.setRepeatCount(20);
		img_search.setAnimation(mSearchAnimation);

		searchView = findViewById(R.id.search_view);
		autoManualView = findViewById(R.id.auto_manual_view);
		editHostIpView = findViewById(R.id.manual_view);
		// The manual host field stays hidden until manual search is chosen.
		showEditHostIpView(false);

		edit_hostip = (EditText) findViewById(R.id.text_host_ip);
		img_go = (ImageView) findViewById(R.id.imageView_go);
		img_go.setOnClickListener(onClickListener);
		tv_autoSearch = (TypeFaceTextView) findViewById(R.id.auto_search);
		tv_manualSearch = (TypeFaceTextView) findViewById(R.id.manual_search);
		tv_autoSearch.setOnClickListener(onClickListener);
		tv_manualSearch.setOnClickListener(onClickListener);

		noDeviceView = findViewById(R.id.view_no_device);
		deviceView = findViewById(R.id.device_view);
		lv_device = (ListView) findViewById(R.id.listview_device_list);
		mDeviceAdapter = new DeviceListAdapter(this, mData);
		lv_device.setAdapter(mDeviceAdapter);
		lv_device.setOnItemClickListener(onItemClickListener);

		img_connectState = (ImageView) findViewById(R.id.imageView_connect_state);
		connectAnim = (AnimationDrawable) img_connectState.getBackground();
		connectDeviceView = findViewById(R.id.connect_device_view);
		lv_blank = (ListView) findViewById(R.id.blank_listview);
		ArrayList<HashMap<String, Object>> blankData = new ArrayList<HashMap<String, Object>>();
		// Six placeholder rows with a null name fill the blank list.
		for (int i = 0; i < 6; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", null);
			blankData.add(map);
		}
		DeviceListAdapter blankAdapter = new DeviceListAdapter(this, blankData);
		lv_blank.setAdapter(blankAdapter);
	}

	@Override
	protected void onDestroy() {

		// Disconnects and cleans up native state before the base teardown.
		VisualAdb.disconnect(mHostIp);
		Log.e("SearchDevice", "onDestroy");
		VisualAdb.cleanup();

		try {
			// Blocks the main thread for 500 ms before super.onDestroy runs.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		super.onDestroy();
	}

	private void connectDevice(final String hostip) {

		Log.e(TAG, "host ip = " + hostip);
		// Null, empty host or no active network: nothing happens, and the last case also posts the
		// network-unavailable toast.
		if (hostip != null && !"".equals(hostip) && isNetworkAvaliable()) {
			showConnectDeviceView(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The single shared timeout runnable is reset and armed first, so a connect
					// call that never returns true leads the UI back after 15000 ms.
					timeOutRunnable.setConnectState(false);
					mHandler.postDelayed(timeOutRunnable, 15000);
					if (VisualAdb.connect(hostip)) {
						connectAnim.stop();
						// Connected is set before the callback is removed, so a timeout that fires
						// in between sees the flag and does nothing.
						timeOutRunnable.setConnectState(true);
						mHandler.removeCallbacks(timeOutRunnable);
						startVADB(hostip);
					}
				}
			}).start();
		}
	}

	private void startVADB(String hostip) {
		// The chosen host goes to VADB as the "hostip" extra.
		Intent intent = new Intent(SearchDevice.this, VADB.class);
		intent.putExtra("hostip", hostip);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void startInstallSoftware() {
		Intent intent = new Intent(SearchDevice.this, ExtendedAdb.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Does blocking network I/O, so it must run off the main thread; it returns true only for HTTP
	 * 200 with an active network, and any IOException leaves it false.
	 */
	public boolean isUpdateAPKReachable() {

		boolean isReachable = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		Log.e(TAG + " networkInfo------", networkInfo + "");
		if (networkInfo != null) {
			HttpURLConnection conn;
			try {
				URL url = new URL(
						"http://www.update-host.example/android_update/client/");
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				Log.e(TAG + "conn------conn.getResponseCode()",
						conn.getResponseCode() + "");
				if (conn.getResponseCode() == 200) {
					isReachable = true;
				}
			} catch (IOException e) {

			}
		}
		return isReachable;
	}

	/**
	 * Besides answering, posts MSG_NETWORK_UNAVALIABLE when there is no active network so the
	 * toast shows on the main thread.
	 */
	private boolean isNetworkAvaliable() {
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			mHandler.sendEmptyMessage(MSG_NETWORK_UNAVALIABLE);
			return false;
		} else {
			return true;
		}
	}

	private void showEditHostIpView(boolean enable) {

		if (enable) {
			editHostIpView.setVisibility(View.VISIBLE);
		} else {
			editHostIpView.setVisibility(View.INVISIBLE);
		}
	}

	private void showSearchView(boolean enable) {

		if (enable) {
			searchView.setVisibility(View.VISIBLE);
			autoManualView.setVisibility(View.INVISIBLE);
		} else {
			searchView.setVisibility(View.INVISIBLE);
			autoManualView.setVisibility(View.VISIBLE);
			// Leaving the search view also hides the manual host field, so the page comes back
			// showing only the auto/manual choice.
			showEditHostIpView(false);
		}

	}

	private int mCurrentLayoutState;
	private EditText edit_hostip;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mCurrentLayoutState == 0) {
				if (pressReturnKeyCount == 0) {
					// Example: a press at 0 s makes the count 1, and a second at 2 s makes it 2
					// and finishes; if the second comes at 4 s, the reset at 3 s has set it to 0,
					// so it becomes 1 and the toast shows again.
					mHandler.postDelayed(resetReturnKeyCount, 3000);
					Toast.makeText(this, R.string.exit_next_time,
							3000).show();
				}
				pressReturnKeyCount++;
				Log.e(TAG, "press count:" + pressReturnKeyCount);
				if (pressReturnKeyCount == 2) {
					finish();
				}
			} else if (mCurrentLayoutState == 1) {
				// Stops the tick loop so it cannot flip the page forward after the user has gone
				// back.
				stopSearchCheck();
				showPreviousPageWithLeftIn();
				minFlipperLayoutState();
			} else if (mCurrentLayoutState == 2) {
				showPreviousPageWithLeftIn();
				minFlipperLayoutState();
				showSearchView(false);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs on the AsyncTask thread; Ethernet searches with mode 0, mobile or Wi-Fi with mode 1,
	 * any other type leaves the result null, as does the literal string "null".
	 */
	private String search_Devices(ConnectivityManager manager) {
		String devices = null;
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			mHandler.sendEmptyMessage(MSG_NETWORK_UNAVALIABLE);
		} else {
			int ntype = networkInfo.getType();
			if (ntype == ConnectivityManager.TYPE_ETHERNET) {
				devices = VisualAdb.searchDevices(0);
			} else if (ntype == ConnectivityManager.TYPE_MOBILE
					|| ntype == ConnectivityManager.TYPE_WIFI) {
				devices = VisualAdb.searchDevices(1);
			}
			if ("null".equals(devices)) {
				devices = null;
			}
		}
		return devices;
	}

	/**
	 * Runs the search off the UI thread and turns its colon-separated result into rows of mData on
	 * the UI thread.
	 */
	private class searchDeviceTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Log.e(TAG, "search start...");
			return search_Devices(mConnectivityManager);
		}

		@Override
		protected void onPostExecute(String result) {

			// Old rows are cleared first so a failed search leaves no stale devices.
			mData.clear();
			mDeviceAdapter.notifyDataSetChanged();
			if (result != null && !((result + "").equals("null"))
					&& !"".equals(result)) {
				// Example: "hostA:hostB" gives two rows, named hostA and hostB.
				String[] devices = result.split(":");
				Log.e(TAG, "found device count:" + devices.length
						+ "devices[0] = " + devices[0]);
				if (devices.length == 1
						&& (devices[0] == null || "".endsWith(devices[0]))) {
					mHandler.sendEmptyMessage(MSG_FOUND_NO_DEVICE);
				} else {

					for (int i = 0; i < devices.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (devices[i] != null) {
							map.put("name", devices[i]);
							mData.add(map);
						}
					}

					mDeviceAdapter.notifyDataSetChanged();
					// The next SearchCheck tick sees this flag and flips to the device list.
					mSearchDone = true;
					Log.e(TAG, "search done...");
					// Exactly SEARCH_COUNT means the tick loop already gave up and showed the
					// no-device page, so the handler swaps in the list.
					if (mData.size() > 0 && searchCount == SEARCH_COUNT) {
						mHandler.sendEmptyMessage(MSG_FOUND_DEVICE_TIME_OUT);
					}
				}
			} else {
				mHandler.sendEmptyMessage(MSG_FOUND_NO_DEVICE);
			}
		}

	}

	/**
	 * Breaks any running loop and wakes it, then starts a new thread on the same runnable, whose
	 * run clears stopped again.
	 */
	private void startSearchCheck() {
		Log.e(TAG, "startSearchCheck...");
		searchCount = 0;
		if (mSearchCheck == null) {
			mSearchCheck = new SearchCheck();
		}
		// notifyAll needs the monitor of mSearchCheck, which the SearchCheck loop waits on.
		synchronized (mSearchCheck) {
			mSearchCheck.breakLoop();
			mSearchCheck.notifyAll();
			new Thread(mSearchCheck).start();
		}
	}

	private void stopSearchCheck() {
		if (mSearchCheck != null) {
			synchronized (mSearchCheck) {
				// Setting the flag and notifying ends the wait at once, so the loop exits without
				// waiting out the rest of the interval.
				mSearchCheck.breakLoop();
				mSearchCheck.notifyAll();
			}
		}
	}

	/**
	 * Background loop that calls onSearchCheck once per interval until breakLoop sets stopped.
	 */
	public class SearchCheck implements Runnable {

		private volatile boolean stopped = false;

		public int getSleepIntervalMillis() {
			return 1000;
		}

		public void breakLoop() {
			Log.d(TAG, "Setting stopped status on thread");
			stopped = true;
		}

		@Override
		public void run() {
			stopped = false;
			// Each run starts with no result recorded.
			mSearchDone = false;
			while (!stopped) {
				try {
					onSearchCheck();
					synchronized (this) {
						// wait releases the monitor, so stopSearchCheck can notify during the
						// sleep; exceptions are printed and the loop goes on.
						wait(getSleepIntervalMillis());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Called once per interval; gives up after SEARCH_COUNT ticks without a result
	private synchronized void onSearchCheck() {
		// The tick is posted to the UI thread so searchCount, mSearchDone and the flipper are only
		// changed there; the synchronized modifier locks the activity, not mSearchCheck.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mSearchDone) {
					searchCount++;
					// Example: the twentieth tick without a result makes searchCount 20 and shows
					// the no-device page.
					if (searchCount >= SEARCH_COUNT) {
						showDeviceFoundView(false);
						showNextPageWithRightIn();
						addFlipperLayoutState();
						stopSearchCheck();
					}
				} else {
					showDeviceFoundView(true);
					showNextPageWithRightIn();
					addFlipperLayoutState();
					stopSearchCheck();
				}
			}
		});
	}

	/**
	 * Advances the page counter with wraparound: 0 becomes 1, 1 becomes 2, 2 becomes 0.
	 */
	private void addFlipperLayoutState() {

		mCurrentLayoutState++;
		if (mCurrentLayoutState == 3) {
			mCurrentLayoutState = 0;
		}
		Log.e(TAG, "mCurrentLayoutState :" + mCurrentLayoutState);
	}

	/**
	 * Moves the counter back with wraparound: 2 becomes 1, 1 becomes 0, 0 becomes 2.
	 */
	private void minFlipperLayoutState() {

		mCurrentLayoutState--;
		if (mCurrentLayoutState == -1) {
			mCurrentLayoutState = 2;
		}
		Log.e(TAG, "mCurrentLayoutState :" + mCurrentLayoutState);
	}

	/**
	 * The four page-flip helpers differ only in the flip direction and which side the pages slide
	 * in from.
	 */
	private void showNextPageWithRightIn() {
		Animation showinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		Animation hideoutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		mFlipper.setInAnimation(showinAnimation);
		mFlipper.setOutAnimation(hideoutAnimation);
		mFlipper.showNext();
	}

	private void showNextPageWithLeftIn() {
		Animation showinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		Animation hideoutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		mFlipper.setInAnimation(showinAnimation);
		mFlipper.setOutAnimation(hideoutAnimation);
		mFlipper.showNext();
	}

	private void showPreviousPageWithRightIn() {
		Animation showinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		Animation hideoutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		mFlipper.setInAnimation(showinAnimation);
		mFlipper.setOutAnimation(hideoutAnimation);
		mFlipper.showPrevious();
	}

	private void showPreviousPageWithLeftIn() {
		Animation showinAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		Animation hideoutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		mFlipper.setInAnimation(showinAnimation);
		mFlipper.setOutAnimation(hideoutAnimation);
		mFlipper.showPrevious();
	}

	private void startSearchAnimation() {
		img_search.startAnimation(mSearchAnimation);
	}

	private void stopSearchAnimation() {

	}

	/**
	 * Shows the device list or the no-device notice on the result page and hides the connecting
	 * animation.
	 */
	private void showDeviceFoundView(boolean hasDevice) {

		if (hasDevice) {
			noDeviceView.setVisibility(View.INVISIBLE);
			connectDeviceView.setVisibility(View.INVISIBLE);
			deviceView.setVisibility(View.VISIBLE);
		} else {
			noDeviceView.setVisibility(View.VISIBLE);
			connectDeviceView.setVisibility(View.INVISIBLE);
			deviceView.setVisibility(View.INVISIBLE);
		}
	}

	private void showConnectDeviceView(boolean enable) {

		if (enable) {

			// From the home page the counter moves from 0 to 2 through the wraparound; from the
			// search page it moves from 1 to 2; on the result page it stays at 2.
			if (mCurrentLayoutState == 0) {
				showNextPageWithLeftIn();
				minFlipperLayoutState();
			} else if (mCurrentLayoutState == 1) {
				showNextPageWithRightIn();
				addFlipperLayoutState();
			}
			noDeviceView.setVisibility(View.INVISIBLE);
			connectDeviceView.setVisibility(View.VISIBLE);
			deviceView.setVisibility(View.INVISIBLE);

			// Stopping first makes the frame animation start over from its first frame.
			connectAnim.stop();
			connectAnim.start();
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == phone_control) {
				// Home to search page: the counter goes to 1 and the auto/manual choice is shown.
				showNextPageWithRightIn();
				addFlipperLayoutState();
				showSearchView(false);
			} else if (v == muti_screen) {
				// Starts the UpnpClient activity by explicit package and class name.
				Intent intent = new Intent();
				intent.setClassName("com.alvovo.vadb",
						"com.alvovo.vadb.upnpclient.UpnpClient");
				startActivity(intent);
			} else if (v == img_go) {
				String hostip = edit_hostip.getText().toString();
				connectDevice(hostip);
			} else if (v == tv_autoSearch) {
				if (isNetworkAvaliable()) {
					showSearchView(true);
					startSearchCheck();
					startSearchAnimation();
					// The tick loop and animation start before the search task, so the UI waits
					// for the task's flag.
					new searchDeviceTask().execute();
				}

			} else if (v == tv_manualSearch) {
				showEditHostIpView(true);

			} else if (v == btn_help) {
				Intent intent = new Intent(SearchDevice.this, SlidingHelpMenu.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Created while the activity is built on the main thread, so messages and posts sent from
	 * worker threads are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "msg.what == " + msg.what);
			switch (msg.what) {
			case MSG_NETWORK_UNAVALIABLE:
				Toast.makeText(getApplicationContext(),
						R.string.network_unavaliable, Toast.LENGTH_LONG).show();
				break;
			case MSG_FOUND_NO_DEVICE:
				mSearchDone = false;
				// Jumping the count to SEARCH_COUNT makes the next tick reach 21 and show the
				// no-device page at once instead of after the full wait.
				searchCount = SEARCH_COUNT;
				break;
			case MSG_FOUND_DEVICE_TIME_OUT:

				// On the result page the views are swapped in place; from pages 1 or 0 the flipper
				// also moves, and the counter ends at 2 either way.
				if (mCurrentLayoutState == 2) {
					showDeviceFoundView(true);
				} else if (mCurrentLayoutState == 1) {
					showDeviceFoundView(true);
					showNextPageWithRightIn();
					addFlipperLayoutState();
				} else if (mCurrentLayoutState == 0) {
					showDeviceFoundView(true);
					showPreviousPageWithRightIn();
					minFlipperLayoutState();
				}
			default:
				break;
			}
		}

	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row's "name" value is the host passed to connectDevice.
			HashMap<String, Object> map = mData.get(position);
			String hostip = (String) map.get("name");
			connectDevice(hostip);
		}
	};

	/**
	 * One timeout instance is shared by all connection attempts; connectDevice resets its flag
	 * before each use.
	 */
	private ConnectDeviceTimeOut timeOutRunnable = new ConnectDeviceTimeOut();

	private class ConnectDeviceTimeOut implements Runnable {

		private volatile boolean connected = false;

		public void setConnectState(boolean connected) {
			this.connected = connected;
		}

		public ConnectDeviceTimeOut() {
			connected = false;
		}

		@Override
		public void run() {
			// Runs on the main thread through mHandler; only a failed attempt still on the result
			// page shows the failure toast and returns to the auto/manual choice with the counter
			// at 1.
			if (!connected) {
				connectAnim.stop();
				if (mCurrentLayoutState == 2) {
					Toast.makeText(SearchDevice.this, R.string.connect_fail,
							3000).show();
					showPreviousPageWithLeftIn();
					minFlipperLayoutState();
					showSearchView(false);
				}
			}
		}
	};

	private Runnable resetReturnKeyCount = new Runnable() {

		@Override
		public void run() {
			// Ends the three-second window, so the next back press starts a new exit attempt.
			pressReturnKeyCount = 0;
		}

	};
}
