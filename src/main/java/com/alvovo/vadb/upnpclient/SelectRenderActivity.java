/*
 * Handles a VIEW intent for a media file by turning its location into an http URL and preparing it
 * for a renderer. A local file becomes a URL on this device's address and
 * UpnpClientService.SERVER_PORT. The activity then builds DIDL metadata and a PlayItemList of
 * matching files in the same folder, and shows the renderer picker. onCreate binds the UPnP
 * service, onServiceConnected creates the dialogs, and onStart either handles the intent at once
 * or retries until both exist. The pending URL and metadata live in static fields that other code
 * reads and clears through static accessors. A push-result broadcast either closes the activity or
 * reopens the picker.
 */
package com.alvovo.vadb.upnpclient;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * This activity is used to receive the broadcast sent from other APP. There are
 * three types of media file will be transformed: video, music and photo. The
 * parsing of intent data, including MetaData for DIDL generation.
 * 
 */

public class SelectRenderActivity extends BaseActivity {

	private static final String TAG = "@@@@@@@@@@ SelectRenderActivity";

	private Context mContext;
	/**
	 * Static reference to this activity. getActivityContext returns it, and the progress dialog is
	 * built with it.
	 */
	private static Context mActivityContext = null;

	private TmRenderListDialog mRenderListDialog;
	private TmProgressDialog mProgressDialog;

	private String video_extensions;
	private String music_extensions;
	private String picture_extensions;

	/**
	 * Pending URL and DIDL metadata for the push. dealwithIntentData sets them and a successful
	 * push result clears them; volatile makes a write visible to any thread that reads them later.
	 */
	private volatile static String incomingNewUri = null;
	private volatile static String incomingNewMeta = null;
	private AndroidUpnpService mUpnpService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()...");

		mContext = getApplicationContext();
		mActivityContext = this;

		video_extensions = getResources().getString(R.string.video_extensions);
		music_extensions = getResources().getString(R.string.music_extensions);
		picture_extensions = getResources().getString(
				R.string.picture_extensions);

		// Without a network the activity shows a toast, finishes and never binds. onDestroy
		// repeats checkNetwork to decide whether to unbind.
		if (!checkNetwork()) {
			Toast.makeText(mContext, R.string.network_unconnected, 3000).show();
			finish();
		} else {
			if (mUpnpService == null)
				bindService(new Intent(this, UpnpClientService.class),
						mServiceConnection, Context.BIND_AUTO_CREATE);
		}

		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites()
						.detectNetwork() // or .detectAll() for all
											// detectable problems
						.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());

		// Listens for push results. The receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alvovo.vadb.PUSH_RESULT");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d(TAG + "@@@@@@@@@@@@", "onStart()...");

		// retrieve the intent carried data
		Intent intent = getIntent();

		if (intent != null) {

			// Process this broadcast, which is sent to start a new Activity.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {

				// Both fields are set only in onServiceConnected, so on a first start they are
				// usually still null and the retry runnable path is taken.
				if (null != mRenderListDialog && null != mUpnpService) {
					dealwithIntentData();
					showRendersDialog();
				} else {
					pushHandler.post(pushRunnable);
				}
			}
		}
	}

	Handler pushHandler = new Handler();

	// retries every second until the service is bound and the dialog exists
	Runnable pushRunnable = new Runnable() {

		@Override
		public void run() {
			if (null != mRenderListDialog && null != mUpnpService) {
				showRendersDialog();
				dealwithIntentData();
			} else {
				// Reschedules itself every 1000 ms until the service is bound and the dialog
				// exists.
				pushHandler.postDelayed(pushRunnable, 1000);
			}

		}

	};

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Unbinds only when checkNetwork is true now, the same test that guarded bindService in
		// onCreate.
		if (checkNetwork())
			unbindService(mServiceConnection);
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mUpnpService = (AndroidUpnpService) service;

			// The dialogs need the bound service and mHandler, so they can only be built once the
			// binder arrives.
			mRenderListDialog = new TmRenderListDialog(
					SelectRenderActivity.this, SelectRenderActivity.this,
					mUpnpService, mHandler);
			mProgressDialog = new TmProgressDialog(mActivityContext, mHandler);
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_exit:
			Intent intent = new Intent();
			intent.setAction("com.alvovo.vadb.broadcast");
			sendBroadcast(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Forwards each key to the renderer dialog and returns true, so the activity's default key
		// handling is skipped for every key.
		if (mRenderListDialog != null) {
			mRenderListDialog.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void dealwithIntentData() {
		Intent intent = getIntent();
		String file_url = intent.getDataString();
		String file_mimetype = intent.getType();

		/*
		 * Normally, if the mime type of file can be queried, the data should
		 * not be NULL, otherwise please check the system configure files.
		 */
		if (file_url != null && (file_url.startsWith("http://") || file_url.startsWith("https://"))) {
			incomingNewUri = file_url;

			if (file_mimetype != null) {
				incomingNewMeta = generateMetaData(file_mimetype, file_url);
			}
		} else {
			// A local file uses the data URI's path, which is rewritten into an http URL on this
			// device. The playlist is built only when the intent has a type.
			file_url = intent.getData().getPath();

			if (file_url != null)
				incomingNewUri = convertToHttpPath(file_url);

			if (file_mimetype != null) {
				incomingNewMeta = generateMetaData(file_mimetype, file_url);

				generatePlayList(file_mimetype, file_url);
			}
		}
	}

	public static String getIncomingUri() {
		return incomingNewUri;
	}

	public static void clearIncomingUri() {
		incomingNewUri = null;
	}

	public static String getIncomingMeta() {
		return incomingNewMeta;
	}

	public static void clearIncomingMeta() {
		incomingNewMeta = null;
	}

	private String convertToHttpPath(String localPath) {
		String httpPath = null;

		Log.d(TAG + "@@@@@@@@@@", "local path = " + localPath);

		String temp_path = localPath;
		URI uri = null;

		TmContentDirectoryService cds = new TmContentDirectoryService();
		String ipAdd = cds.getIpAddress();

		if (ipAdd == null)
			return httpPath;

		if (temp_path == null || "".equals(temp_path))
			return httpPath;

		if (temp_path.startsWith("file://")) {
			temp_path = temp_path.replace("file://", "");
		} else if (temp_path.startsWith("content://")) {
			temp_path = temp_path.replace("content://", "");
		} else if (temp_path.startsWith("http://")
				|| temp_path.startsWith("https://")) {
			return temp_path;
		}
		try {
			uri = new URI("http", null, ipAdd,
					UpnpClientService.SERVER_PORT, temp_path, null, null);
			Log.d(TAG + "@@@@@@@@@@", "conver to http path = " + uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (uri != null)
			httpPath = uri.toString();
		else
			httpPath = null;
		return httpPath;
	}

	/**
	 * Chooses video, audio or image from the text before '/', so "video/mp4" gives "video". A
	 * local file is looked up through the content directory. If that fails, the fallback uses
	 * incomingNewUri, so dealwithIntentData must set the URI before calling this. Any other major
	 * type produces an empty DIDL document.
	 */
	private String generateMetaData(String mimetype, String fileUrl) {
		String metadata = null;
		Item item = null;
		String temp_fileUrl = fileUrl;

		if (temp_fileUrl.startsWith("file://")) {
			temp_fileUrl = temp_fileUrl.replace("file://", "");
		} else if (temp_fileUrl.startsWith("content://")) {
			temp_fileUrl = temp_fileUrl.replace("content://", "");
		}

		DIDLContent didl = new DIDLContent();

		// Each branch assumes mimetype contains '/'. Otherwise indexOf returns -1 and substring(0,
		// -1) throws StringIndexOutOfBoundsException.
		Log.d(TAG + "@@@@@@@@@@",
				"mimetype:"
						+ mimetype.substring(0,
								mimetype.indexOf('/')));

		if ("video".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			if (temp_fileUrl.startsWith("http://")) {
				item = generateDefaultItem(mimetype, temp_fileUrl);
			} else {
				TmContentDirectoryService cds = new TmContentDirectoryService();
				item = cds.queryVideo(temp_fileUrl);
				if (item == null) {
					item = generateDefaultItem(mimetype, incomingNewUri);
				}
			}

			// With no item, null is returned instead of an empty DIDL document.
			if (item == null)
				return metadata;

			didl.addItem(item);

		} else if ("audio".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			if (temp_fileUrl.startsWith("http://")) {
				item = generateDefaultItem(mimetype, temp_fileUrl);
			} else {
				TmContentDirectoryService cds = new TmContentDirectoryService();
				item = cds.queryMusic(temp_fileUrl);
				if (item == null) {
					item = generateDefaultItem(mimetype, incomingNewUri);
				}
			}

			if (item == null)
				return metadata;

			didl.addItem(item);

		} else if ("image".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			if (temp_fileUrl.startsWith("http://")) {
				item = generateDefaultItem(mimetype, temp_fileUrl);
			} else {
				TmContentDirectoryService cds = new TmContentDirectoryService();
				item = cds.queryPhoto(temp_fileUrl);
				if (item == null) {
					item = generateDefaultItem(mimetype, incomingNewUri);
				}
			}

			if (item == null)
				return metadata;

			didl.addItem(item);
		}

		try {
			// Any exception from DIDL generation is printed and leaves metadata null.
			metadata = new DIDLParser().generate(didl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG + "@@@@@@@@@@", "generateMetaData() = " + metadata);
		return metadata;
	}

	/**
	 * Builds the PlayItemList from every file in the opened file's folder that MyFilter2 accepts
	 * for the matching extension list. The cursor is set on the opened file. For example,
	 * listFiles returning [a.mp4, b.mp4, c.mp4] with b opened gives pos 1. The order is whatever
	 * listFiles returns, not sorted. If the file or its folder is missing, an empty list with pos
	 * 0 is set.
	 */
	private void generatePlayList(String mimetype, String fileUrl) {

		String temp_fileUrl = fileUrl;

		if (temp_fileUrl.startsWith("file://")) {
			temp_fileUrl = temp_fileUrl.replace("file://", "");
		} else if (temp_fileUrl.startsWith("content://")) {
			temp_fileUrl = temp_fileUrl.replace("content://", "");
		}

		if ("video".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			List<Item> item_list = new ArrayList<Item>();

			int pos = 0;
			// A remote URL gives a one-item list at position 0.
			if (temp_fileUrl.startsWith("http://")) {
				Item item = generateDefaultItem(mimetype, temp_fileUrl);
				item_list.add(item);
				PlayItemList.getinstance().setlist(item_list, pos);
			} else {
				File temp = new File(temp_fileUrl);
				TmContentDirectoryService cds = new TmContentDirectoryService();

				if (temp.exists() && temp.getParentFile().exists()) {
					File[] the_Files = temp.getParentFile().listFiles(
							new MyFilter2(video_extensions));
					Item metadata;
					for (int i = 0; i < the_Files.length; i++) {
						if (the_Files[i].equals(temp))
							pos = i;
						metadata = cds.queryVideo(the_Files[i].getPath());

						// A file the content directory does not know gets a default item pointing
						// at its own http URL.
						if (metadata == null) {
							metadata = generateDefaultItem(mimetype,
									convertToHttpPath(the_Files[i].getPath()));
						}

						item_list.add(metadata);
					}
				}

				PlayItemList.getinstance().setlist(item_list, pos);
			}

		} else if ("audio".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			List<Item> item_list = new ArrayList<Item>();
			int pos = 0;

			if (temp_fileUrl.startsWith("http://")) {
				Item item = generateDefaultItem(mimetype, temp_fileUrl);
				item_list.add(item);
				PlayItemList.getinstance().setlist(item_list, pos);
			} else {
				File temp = new File(temp_fileUrl);
				TmContentDirectoryService cds = new TmContentDirectoryService();

				if (temp.exists() && temp.getParentFile().exists()) {
					File[] the_Files = temp.getParentFile().listFiles(
							new MyFilter2(music_extensions));
					Item metadata;
					for (int i = 0; i < the_Files.length; i++) {
						// Same position mapping as the video branch, against the music extension
						// list.
						if (the_Files[i].equals(temp))
							pos = i;
						metadata = cds.queryMusic(the_Files[i].getPath());

						if (metadata == null) {
							metadata = generateDefaultItem(mimetype,
									convertToHttpPath(the_Files[i].getPath()));
						}

						item_list.add(metadata);
					}
				}

				PlayItemList.getinstance().setlist(item_list, pos);
			}

		} else if ("image".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			List<Item> item_list = new ArrayList<Item>();
			int pos = 0;
			if (temp_fileUrl.startsWith("http://")) {
				Item item = generateDefaultItem(mimetype, temp_fileUrl);
				item_list.add(item);
				PlayItemList.getinstance().setlist(item_list, pos);
			} else {
				File temp = new File(temp_fileUrl);
				TmContentDirectoryService cds = new TmContentDirectoryService();

				if (temp.exists() && temp.getParentFile().exists()) {
					File[] the_Files = temp.getParentFile().listFiles(
							new MyFilter2(picture_extensions));
					Item metadata;
					for (int i = 0; i < the_Files.length; i++) {
						// Same position mapping as the video branch, against the picture extension
						// list.
						if (the_Files[i].equals(temp))
							pos = i;
						metadata = cds.queryPhoto(the_Files[i].getPath());

						if (metadata == null) {
							metadata = generateDefaultItem(mimetype,
									convertToHttpPath(the_Files[i].getPath()));
						}

						item_list.add(metadata);
					}
				}
				PlayItemList.getinstance().setlist(item_list, pos);
			}
		}
	}

	/**
	 * Builds a minimal item from the mimetype and URL: "audio/mpeg" becomes MimeType("audio",
	 * "mpeg"). The resource has size 1000 and duration 0:0:0, the title is the whole URL, and the
	 * id and parent id are "unknown". A major type other than video, audio or image returns null.
	 */
	private Item generateDefaultItem(String mimetype, String fileUrl) {
		Item defaultItem = null;

		String defaultTitle = fileUrl;
		String defaultArtist = "unknown";
		String defaultAlbum = "unknown";
		String defaultId = "unknown";
		String defaultParentId = "unknown";

		MimeType type = new MimeType(mimetype.substring(0,
				mimetype.indexOf('/')),
				mimetype.substring(mimetype.indexOf('/') + 1));
		Res res = new Res(type, 1000L, fileUrl);

		URI uri = null;
		try {
			// Passing a null URL to the URI constructor raises NullPointerException, which is why
			// that exception is caught too.
			uri = new URI(fileUrl);
		} catch (URISyntaxException | NullPointerException e) {
			// If the URL is missing (no address to serve it from) or fails to parse, the import
			// URI is left null and the item is still built.
			e.printStackTrace();
		}

		res.setImportUri(uri);
		res.setDuration("0:0:0");

		if ("video".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			defaultItem = new VideoItem(defaultId, defaultParentId,
					defaultTitle, defaultArtist, res);

		} else if ("audio".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			// The artist value also fills the creator and the album-artist slots of the track.
			defaultItem = new MusicTrack(defaultId, defaultParentId,
					defaultTitle, defaultArtist, defaultAlbum, defaultArtist,
					res);

		} else if ("image".equalsIgnoreCase(mimetype.substring(0,
				mimetype.indexOf('/')))) {

			defaultItem = new ImageItem(defaultId, defaultParentId, defaultTitle,
					defaultArtist, res);
		}

		return defaultItem;
	}

	/**
	 * Counts the network as available if any NetworkInfo reports connected, or, failing that, if
	 * the Wi-Fi hotspot state is enabled.
	 */
	private boolean checkNetwork() {
		boolean isNetworkConnected = false;

		WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		if (connect != null) {
			NetworkInfo[] info = connect.getAllNetworkInfo();
			for (int i = 0; i < info.length; i++) {
				if (info[i].isConnected()) {
					isNetworkConnected = true;
					break;
				}
			}
		}

		// a running Wi-Fi hotspot also counts as a usable network
		if (!isNetworkConnected) {
			WifiManager wiftTool = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (WifiManager.WIFI_AP_STATE_ENABLED == wiftTool.getWifiApState())
				isNetworkConnected = true;
		}

		return isNetworkConnected;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// A null or empty action is ignored. A missing "result" extra reads as 0.
			if (!((action == null || "".equals(action)))) {
				if (action.equals("com.alvovo.vadb.PUSH_RESULT")) {
					int ret = intent.getIntExtra("result", 0);
					dealPushResult(ret);
				}
			}

		}
	};

	/**
	 * mLock guards mPushDone. The handler shows its push toasts only while mPushDone is false.
	 */
	public Object mLock = new Object();
	public boolean mPushDone = true;

	private void dealPushResult(int result) {
		// Marks the push finished under the lock, so later begin or timeout messages no longer
		// show toasts.
		synchronized (mLock) {
			mPushDone = true;
		}

		// Only RESULT_OK means success. It clears the pending URI and metadata, then closes. Any other
		// value re-shows the renderer list so another renderer can be picked.
		if (result == UpnpClientService.RESULT_OK) {
			clearIncomingUri();
			clearIncomingMeta();
			finish();
		} else {
			Toast.makeText(mContext, "Push Failed!",
					Toast.LENGTH_SHORT).show();
			// The dialog is reopened only if it is not already showing, so the same dialog is
			// never shown twice.
			if (mRenderListDialog != null && !mRenderListDialog.isShowing())
				mRenderListDialog.show();
		}
	}

	private void showRendersDialog() {
		mRenderListDialog.show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MediaItemsActivity.MsgType.MSG_BEGIN_PUSH:
				synchronized (mLock) {
					// The start toast appears only while a push is still pending.
					if (!mPushDone) {
						Toast.makeText(mContext, "Push Start!",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT:
				synchronized (mLock) {
					// On timeout with the push still pending, shows the timeout message and
					// reopens the renderer list if it is hidden.
					if (!mPushDone) {
						Toast.makeText(mContext, R.string.push_time_out,
								Toast.LENGTH_SHORT).show();
						if (mRenderListDialog != null
								&& !mRenderListDialog.isShowing())
							mRenderListDialog.show();
					}
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getActivityContext() {
		return mActivityContext;
	}
}
