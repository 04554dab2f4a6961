/*
 * Browses the folders of a remote UPnP media server and sends chosen items to a renderer. On
 * creation it registers a broadcast receiver and binds to UpnpClientService, and once connected it
 * asks for the root id "0". Each browse, cancel and push request goes to that service as an
 * intent, and its results come back as broadcasts handled on the main thread. mIdList is the stack
 * of visited container ids and mTitleInfoList mirrors the breadcrumb bar, while mCurId names the
 * container whose result is awaited, so results for other ids are dropped. Rows for image items
 * get thumbnails from background threads that write into the adapter's row maps.
 */
package com.alvovo.vadb.upnpclient;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.TmContentItem;
import com.alvovo.vadb.upnpclient.data.TmDevice;
import com.alvovo.vadb.upnpclient.data.TmDevicesContainer;
import com.alvovo.vadb.upnpclient.data.TmMediaAdapter;
import com.alvovo.vadb.upnpclient.localpicture.FloatView;
import com.alvovo.vadb.upnpclient.localpicture.PictureView;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;

public class MediaItemsActivity extends BaseActivity {

	private static final String TAG = "MediaItemsActivity";

	/**
	 * Action names the service receives in request intents; each request in this activity picks
	 * one of these three.
	 */
	private final String ACTION_BROWSE = "com.alvovo.vadb.ACTION_BROWSE";
	private final String ACTION_CANCEL_BROWSE = "com.alvovo.vadb.ACTION_CANCEL_BROWSE";
	private final String ACTION_PUSH = "com.alvovo.vadb.ACTION_PUSH";

	/**
	 * Every notifyDataSetChanged call on this adapter is made while holding mItemUpdateLock.
	 */
	private volatile TmMediaAdapter mAdapter;
	/**
	 * Each row is a map with keys "title", "type", "icon", "id" and "artist", plus "duration" and
	 * "uri" when present. onItemClick reads the same position here and in the service's content
	 * item list, so rows are added in content item order.
	 */
	private ArrayList<HashMap<String, Object>> mAdapterData = new ArrayList<HashMap<String, Object>>();
	private ListView mListView;
	private ImageView btn_exit;
	private ImageView btn_control;
	private TypeFaceTextView tv_device;

	private Context mContext;
	private Context mActivityContext;
	private AndroidUpnpService mUpnpService;
	private Object mItemUpdateLock = new Object();

	/**
	 * cancelAllTask cancels every task in this list and then empties it.
	 */
	private List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();

	private static final int VIEW_MAINVIEW = 0;
	private static final int VIEW_PICTUREVIEW = 1;
	/**
	 * Chooses what onKeyUp does with Back: either go up a folder or close the picture overlay.
	 */
	public int currentView = VIEW_MAINVIEW;
	public FloatView floatView;
	protected WindowManager wm;
	private PictureView mPicView;
	public PictureView pView;
	public View pictureView;

	/**
	 * Progress dialog shown while a browse or push is pending; it is hidden through
	 * MSG_HIDE_PROGRESS.
	 */
	private TmProgressDialog mDialog = null;

	/**
	 * The re-search button creates this dialog lazily before showing it.
	 */
	private TmProgressDialog mSearchDialog = null;

	private ArrayList<String> mIdList = new ArrayList<String>();// 记录浏览的ID

	/**
	 * Breadcrumb entries in the same order as their views in subTitleLayout. Entries are only
	 * added after a browse succeeds.
	 */
	private ArrayList<TitleInfo> mTitleInfoList = new ArrayList<TitleInfo>();
	private HorizontalScrollView mScrollView;
	private LinearLayout subTitleLayout;
	/**
	 * Next view id for a breadcrumb; onItemClick increments it per container click and
	 * hideSubTitleBar resets it to 0.
	 */
	private int mTypeFaceTextViewId = 0;

	/**
	 * True while the pending browse targets a level already on the stack, via Back or a
	 * breadcrumb. dealBrowseResult then trims breadcrumbs instead of adding one.
	 */
	private boolean mIsBack = false;
	/**
	 * Guards mBrowseDone and mPushDone, which pushTask writes from a background thread.
	 */
	private Object mLock = new Object();
	private boolean mProgressDone = true;
	private boolean mBrowseDone = true;
	private boolean mPushDone = true;

	/**
	 * Only a BROWSE_RESULT whose id equals this value is acted on.
	 */
	private String mCurId = "0";
	private boolean isSubTitleViewClicked = false;
	/**
	 * Set when Back is pressed during a pending browse, so onBackBrowseSuccess skips one
	 * breadcrumb removal.
	 */
	private boolean isLastBrowseCanceled = false;

	private ArrayList<AddImageItemThumbnail> addImageItemThumbnailThreads = new ArrayList<AddImageItemThumbnail>();;

	private Object updateImageLock = new Object();

	/**
	 * Holds the breadcrumb for the latest forward click; dealBrowseResult runs it only after that
	 * browse succeeds.
	 */
	private AddSubTitleThread mAddSubTitleThread;

	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName className) {
		};

		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {

			Log.e(TAG, "onServiceConnected...");
			// The binder from UpnpClientService implements AndroidUpnpService, so the cast gives
			// direct access to its data container.
			mUpnpService = (AndroidUpnpService) rawBinder;
			if (mUpnpService != null) {
				TmDevicesContainer devicesContainer = mUpnpService
						.getDataContainer().getDevicesContainer();
				TmDevice device = devicesContainer.getCurServerDevice();
				tv_device.setText(device.getDevice().getDetails()
						.getFriendlyName());

				// Connecting resets navigation to the root: the stack holds only "0", and
				// onBackKeyDown returns false at that size.
				startBrowseAction("0");
				mCurId = "0";
				mUpnpService.getDataContainer().getMediaContainer()
						.setCurMediaId(mCurId);
				mIdList.clear();
				mIdList.add(mCurId);
				mIsBack = false;

			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Runs on the main thread, so it can change views and adapter data directly.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 浏览结果
			if (action.equals("com.alvovo.vadb.BROWSE_RESULT")) {
				Log.e(TAG + " MediaItem", "get browse result");
				// dealBrowseResult treats 1 as success, 3 as an empty folder and any other value
				// as failure. "id" names the container the result belongs to.
				int result = intent.getIntExtra("result", 0);
				String curId = intent.getStringExtra("id");
				dealBrowseResult(result, curId);

			}
			// 按下返回键
			else if (action.equals("com.alvovo.vadb.BC_ON_KEY_BACK")) {
				onBackKeyDown();
			}

			else if (action.equals("com.alvovo.vadb.PUSH_RESULT")) {
				Log.e(TAG + "MediaItem", "get push result");
				int result = intent.getIntExtra("result", 0);
				dealPushResult(result);

			}
			// 更新Grid 的值
			else if (action.equals("com.alvovo.vadb.BROWSE_UPDATE")) {
				Log.e(TAG + "MediaItem", "get update msg");

				// start and end are inclusive indexes into the content item list; first is 1 for
				// the first batch of a listing.
				int start = intent.getIntExtra("start", 0);
				int end = intent.getIntExtra("end", 0);
				int first = intent.getIntExtra("first", 0);// first 代表是否是第一次的数据
				updateGridView(start, end, first);

				// Each batch restarts the 20 second timer, so the timeout measures the gap between
				// batches, not the total browse time. For example, batches 15 seconds apart never
				// time out.
				mHandler.removeMessages(MsgType.MSG_BROWSE_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(MsgType.MSG_BROWSE_TIMEOUT,
						20000L);
			}
		}
	};

	/**
	 * Message codes for mHandler. The handler is also passed to TmProgressDialog.
	 */
	public static class MsgType {
		public static final int MSG_BEGIN_BROWSE = 0;
		public static final int MSG_BROWSE_TIMEOUT = 1;
		public static final int MSG_HIDE_PROGRESS = 2;
		public static final int MSG_BEGIN_PUSH = 3;
		public static final int MSG_PUSH_TIMEOUT = 4;

		public static final int MSG_CANCEL_BROWSE = 5;
		public static final int MSG_UPDATE_ITEM_IMAGE = 6;

		public static final int MSG_SEARCH_RENDER_DEVICE_TIMEOUT = 7;
		public static final int MSG_SEARCH_SERVER_DEVICE_TIMEOUT = 8;
		public static final int MSG_SEARCH_RENDER_DEVICE_CHECK = 9;
		public static final int MSG_SEARCH_SERVER_DEVICE_CHECK = 10;
		public static final int MSG_START_CLIENT_SERVICE = 11;
	}

	/**
	 * The activity is constructed on the main thread, so this handler runs its messages on the UI
	 * thread alongside the receiver.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MsgType.MSG_BEGIN_BROWSE:
				onBeginBrowse();
				break;
			case MsgType.MSG_CANCEL_BROWSE: {
				cancelBrowse();
				break;
			}
			// Hides progress in every case, but shows the toast only if the browse is still
			// pending. Marking it done makes a later cancelBrowse do nothing; mIdList is left
			// unchanged.
			case MsgType.MSG_BROWSE_TIMEOUT: {
				mHandler.sendEmptyMessage(MsgType.MSG_HIDE_PROGRESS);
				synchronized (mLock) {
					if (!mBrowseDone) {
						mBrowseDone = true;
						// 网络连接超时
						Toast.makeText(mContext, "Browse TimeOut!",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case MsgType.MSG_BEGIN_PUSH: {
				onBeginPush();
				break;
			}
			// mPushDone stays false after this timeout. Only dealPushResult sets it back to true.
			case MsgType.MSG_PUSH_TIMEOUT: {
				mHandler.sendEmptyMessage(MsgType.MSG_HIDE_PROGRESS);
				synchronized (mLock) {
					if (!mPushDone) {
						// 网络连接超时
						Toast.makeText(mContext, R.string.push_time_out,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Polls once a second until a renderer appears. The first hit cancels the pending
			// search timeout.
			case MsgType.MSG_SEARCH_RENDER_DEVICE_CHECK: {

				TmDevicesContainer devicesContainer = mUpnpService
						.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> renders = devicesContainer
						.getRenderDevices();

				if (renders.size() > 0) {
					mHandler.removeMessages(MsgType.MSG_SEARCH_RENDER_DEVICE_TIMEOUT);
					mSearchDialog.dismiss();
				} else {
					// 每秒检查一次是否已搜索到渲染设备
					mHandler.sendEmptyMessageDelayed(
							MsgType.MSG_SEARCH_RENDER_DEVICE_CHECK, 1000L);
				}
				break;
			}

			// Polling stops here. When still no renderer is known, the help dialog's re-search
			// button arms a new 10 second timeout and checks again at once.
			case MsgType.MSG_SEARCH_RENDER_DEVICE_TIMEOUT: {
				// 先隐藏自定义的搜索对话框
				mSearchDialog.dismiss();

				mHandler.removeMessages(MsgType.MSG_SEARCH_RENDER_DEVICE_CHECK);
				TmDevicesContainer devicesContainer = mUpnpService
						.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> renders = devicesContainer
						.getRenderDevices();
				if (renders.size() <= 0) {
					// 如果超时仍没有搜索到渲染设备
					View v = getLayoutInflater().inflate(
							R.layout.search_render_useful_info, null, false);

					new AlertDialog.Builder(MediaItemsActivity.this)
							.setIcon(R.drawable.mediarenderer)
							.setTitle(R.string.title_help_info)
							.setView(v)
							.setPositiveButton(R.string.ok, null)
							.setNegativeButton(R.string.re_search,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (mSearchDialog == null) {
												mSearchDialog = new TmProgressDialog(
														MediaItemsActivity.this,
														mHandler, true);
											}

											mSearchDialog
													.show(R.string.searching);

											mHandler.sendEmptyMessageDelayed(
													MsgType.MSG_SEARCH_RENDER_DEVICE_TIMEOUT,
													10000L);
											if (mUpnpService != null) {
												mUpnpService.reSearchDevices();
											}
											mHandler.sendEmptyMessage(MsgType.MSG_SEARCH_RENDER_DEVICE_CHECK);
										}
									}).show();

				}

				break;
			}

			// Same polling as for renderers, except the first server found opens
			// RemoteServersActivity.
			case MsgType.MSG_SEARCH_SERVER_DEVICE_CHECK: {
				TmDevicesContainer devicesContainer = mUpnpService

				.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> servers = devicesContainer
						.getServerDevices();

				if (servers.size() > 0) {
					mHandler.removeMessages(MsgType.MSG_SEARCH_SERVER_DEVICE_TIMEOUT);
					mSearchDialog.dismiss();
					Intent intent = new Intent();
					intent.setClassName("com.alvovo.vadb",
							"com.alvovo.vadb.upnpclient.RemoteServersActivity");

					startActivity(intent);
				} else {
					// 每秒检查一次是否已搜索到服务器端设备
					mHandler.sendEmptyMessageDelayed(
							MsgType.MSG_SEARCH_SERVER_DEVICE_CHECK, 1000L);
				}
				break;
			}

			// If servers turned up by the deadline, the server list opens anyway; otherwise only a
			// toast is shown.
			case MsgType.MSG_SEARCH_SERVER_DEVICE_TIMEOUT: {
				mSearchDialog.dismiss();
				mHandler.removeMessages(MsgType.MSG_SEARCH_SERVER_DEVICE_CHECK);
				TmDevicesContainer devicesContainer = mUpnpService
						.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> servers = devicesContainer
						.getServerDevices();

				if (servers.size() <= 0) {
					// 如果超时仍没有搜索到服务器端设备

					Toast.makeText(mContext, R.string.no_server_device, 3000)
							.show();

				} else {
					Intent intent = new Intent();
					intent.setClassName("com.alvovo.vadb",
							"com.alvovo.vadb.upnpclient.RemoteServersActivity");

					startActivity(intent);
				}
				break;
			}

			case MsgType.MSG_HIDE_PROGRESS: {
				if (mDialog != null) {
					mDialog.hide();
				}
				break;
			}

			case MsgType.MSG_UPDATE_ITEM_IMAGE: {
				synchronized (mItemUpdateLock) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Views, the adapter and mDialog are set up before the receiver is registered, so an early
	 * broadcast finds them in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate...");
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		setContentView(R.layout.remote_media_items);
		mContext = getApplicationContext();
		mActivityContext = getApplicationContext();

		mAdapterData.clear();
		mAdapter = new TmMediaAdapter(MediaItemsActivity.this, mAdapterData);
		mListView = (ListView) findViewById(R.id.media_items);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setAdapter(mAdapter);
		btn_exit = (ImageView) findViewById(R.id.imageView_back);
		btn_control = (ImageView) findViewById(R.id.imageView_local_control);
		btn_control.setOnClickListener(mClickListener);

		btn_exit.setOnClickListener(mClickListener);
		tv_device = (TypeFaceTextView) findViewById(R.id.textView_remote_device);
		subTitleLayout = (LinearLayout) findViewById(R.id.sub_title_layout);
		mScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		if (mUpnpService != null) {
			TmDevicesContainer devicesContainer = mUpnpService
					.getDataContainer().getDevicesContainer();
			TmDevice device = devicesContainer.getCurServerDevice();
			tv_device.setText(device.getDevice().getDetails().getFriendlyName());
		}

		mDialog = new TmProgressDialog(MediaItemsActivity.this, mHandler);

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatView = new FloatView(wm);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alvovo.vadb.BROWSE_RESULT");
		filter.addAction("com.alvovo.vadb.BC_ON_KEY_BACK");
		filter.addAction("com.alvovo.vadb.PUSH_RESULT");

		filter.addAction("com.alvovo.vadb.BROWSE_UPDATE");
		// Registered before bindService, so the root browse results requested in
		// onServiceConnected are received.
		registerReceiver(mBroadcastReceiver, filter);

		bindService(
				new Intent(this, UpnpClientService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Clearing the content items empties the list the service's data container keeps for the media
	 * container. Unregistering and unbinding undo the matching calls in onCreate.
	 */
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy...");
		cancelAllTask();
		if (mUpnpService != null) {
			mUpnpService.getDataContainer().getMediaContainer().getContentItems()
					.clear();
		}

		unregisterReceiver(mBroadcastReceiver);

		unbindService(mServiceConnection);

		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Exit only sends the "com.alvovo.vadb.broadcast" action; this activity does not listen
		// for it.
		case R.id.menu_exit: {
			Intent intent = new Intent();
			intent.setAction("com.alvovo.vadb.broadcast");
			sendBroadcast(intent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * cancel(false) does not interrupt a running doInBackground, so a push already under way still
	 * reaches the service.
	 */
	private void cancelAllTask() {
		for (AsyncTask task : mTaskList) {
			task.cancel(false);
		}
		mTaskList.clear();
	}

	/**
	 * Sends one item to the renderer off the UI thread. The uri is the item's first resource
	 * value, or null if it has none. The meta is the item's DIDL-Lite document, or null if
	 * generating it throws.
	 */
	public class pushTask extends AsyncTask<Item, Void, Void> {

		@Override
		protected Void doInBackground(Item... params) {
			Item item = params[0];
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);

			String uri = null;
			String meta = null;
			if (item.getFirstResource() == null) {
				uri = null;
			} else {
				uri = item.getFirstResource().getValue();
			}

			try {
				meta = new DIDLParser().generate(didl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Marked pending before the service is started, so a fast PUSH_RESULT sets it back to
			// true and onPostExecute then shows no dialog.
			synchronized (mLock) {
				mPushDone = false;
			}
			Intent intent = new Intent();
			intent.putExtra("uri", uri);
			intent.putExtra("meta", meta);
			intent.setClassName("com.alvovo.vadb",
					"com.alvovo.vadb.upnpclient.UpnpClientService");
			intent.setAction(ACTION_PUSH);

			mContext.startService(intent);

			return null;
		}

		/**
		 * Runs on the UI thread once the request is sent. The dialog and the 8.5 second timeout
		 * only start if no push result has come in yet.
		 */
		@Override
		protected void onPostExecute(Void result) {

			if (!mPushDone) {
				if (mDialog != null) {
					mDialog.show(R.string.push_msg);
				}
				mHandler.removeMessages(MsgType.MSG_PUSH_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(MsgType.MSG_PUSH_TIMEOUT,
						8500L);

			}
			super.onPostExecute(result);
		}

	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		// Containers open a level, and items are pushed to the renderer. Every path clears
		// mIsBack, so the next browse result counts as forward navigation.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			HashMap<String, Object> map = mAdapterData.get(position);
			String type = (String) map.get("type");
			final String contentId = (String) map.get("id");

			// Types are UPnP class strings such as "object.container..." or "object.item...".
			if (type.contains("object.container")) {

				TitleInfo titleInfo = new TitleInfo();
				titleInfo.title = (String) map.get("title");
				titleInfo.itemId = contentId;
				titleInfo.viewId = mTypeFaceTextViewId;
				mTypeFaceTextViewId++;
				// Only stores the breadcrumb; its view is created once this container's browse
				// succeeds.
				addSubTitle(titleInfo);
				mIdList.add(contentId);

				startBrowseAction(contentId);
				mCurId = contentId;
				mUpnpService.getDataContainer().getMediaContainer()
						.setCurMediaId(mCurId);

			}
			else if (type.contains("object.item")) {

				ArrayList<TmContentItem> item_list = mUpnpService
						.getDataContainer().getMediaContainer()
						.getContentItems();
				// Skips rows beyond the content list. For example, with 5 items and position 5, 4
				// < 5 returns early.
				if (item_list.size() - 1 < position) {
					return;
				}

				TmContentItem content = item_list.get(position);
				Item item = (Item) content.getContent();
				pushTask task = new pushTask();
				task.execute(item);

				// The playlist gets the whole content list and the tapped index.
				PlayItemList.getinstance().setlist1(item_list, position);

				if (type.contains("object.item.imageItem")) {
					showImageItemPicture(item_list, position);
				}

			}
			mIsBack = false;
		}

	};

	View.OnClickListener mClickListener = new View.OnClickListener() {
		// Any id other than the two buttons comes from a breadcrumb view, whose id is a value of
		// mTypeFaceTextViewId.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imageView_back: {
				if (!onBackKeyDown()) {

					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);
				}
				break;
			}

			case R.id.imageView_local_control: {
				Intent intent = new Intent();
				intent.setClassName("com.alvovo.vadb",
						"com.alvovo.vadb.upnpclient.ControlRenderActivity");
				startActivity(intent);

				break;
			}

			default:
				onSubTitleViewClick(v.getId());
				break;

			}
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	/**
	 * Reuses one PictureView until Back clears pView. Setting currentView makes the next Back
	 * remove the overlay rather than leave the folder.
	 */
	private void showImageItemPicture(ArrayList<TmContentItem> item_list,
			int position) {
		if (pView == null) {
			pView = new PictureView(this, floatView);
		}
		pictureView = pView.getView();
		pictureView.setOnTouchListener(new PictureViewTouchListener());
		pView.setPictureViewData(item_list, position);
		currentView = VIEW_PICTUREVIEW;
		floatView.addFloatView(pictureView, null);

	}
	
	class PictureViewTouchListener implements View.OnTouchListener {
		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
		    // All touches on the overlay go to the PictureView's gesture detector, and its return
		    // value decides consumption.
		    return pView.gestureDetector.onTouchEvent(event);
		   }

		  }

	/**
	 * Handles the Back press that onKeyDown started tracking. Checking isTracking and isCanceled
	 * ignores releases that were not tracked from their press.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			switch (currentView) {
			case VIEW_MAINVIEW:
				// In a subfolder Back goes up one level; at the root it closes the screen.
				if (onBackKeyDown())
					return true;
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				return true;
			case VIEW_PICTUREVIEW:
				floatView.removeFloatView(pictureView);
				Log.w(TAG, "remove view");
				currentView = VIEW_MAINVIEW;
				// Dropping pView makes the next image build a fresh PictureView.
				pView = null;
				return true;
			default:
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Each batch gets its own thread. The runnable is kept so stopAddImageItemThumbnail can stop
	 * all of them.
	 */
	private void addImageItemThumbnail(
			ArrayList<HashMap<String, Object>> uriList) {
		AddImageItemThumbnail addImage = new AddImageItemThumbnail(uriList);
		new Thread(addImage).start();
		addImageItemThumbnailThreads.add(addImage);
	}

	private void stopAddImageItemThumbnail() {
		for (AddImageItemThumbnail addImage : addImageItemThumbnailThreads) {
			addImage.stopThread();
		}
		addImageItemThumbnailThreads.clear();
	}

	/**
	 * Only one runnable exists, so only the latest info is kept. If two containers are clicked
	 * before a result, only the second becomes a breadcrumb.
	 */
	private void addSubTitle(TitleInfo titleInfo) {
		if (mAddSubTitleThread == null) {
			mAddSubTitleThread = new AddSubTitleThread(titleInfo);
		} else {
			mAddSubTitleThread.setSubTitle(titleInfo);
		}
	}

	private class AddSubTitleThread implements Runnable {
		private TitleInfo titleInfo;

		public AddSubTitleThread(TitleInfo titleInfo) {
			this.titleInfo = titleInfo;
		}

		public void setSubTitle(TitleInfo titleInfo) {
			this.titleInfo = titleInfo;
		}

		/**
		 * Started on a new thread by dealBrowseResult; it hands the view work to the UI thread.
		 */
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					addSubTitleView(titleInfo);
				}
			});
		}

		private void addSubTitleView(TitleInfo titleInfo) {

			// An empty title adds neither a view nor an entry, so mTitleInfoList can be shorter
			// than mIdList minus one.
			if (titleInfo.title == null || "".equals(titleInfo.title)) {
				return;
			}
			Log.e(TAG, "addSubTitlView title = " + titleInfo.title);
			if (mScrollView.getVisibility() == View.GONE) {
				mScrollView.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TypeFaceTextView textView = new TypeFaceTextView(
					MediaItemsActivity.this);
			textView.setText(titleInfo.title);
			textView.setId(titleInfo.viewId);
			// The entry is added together with its view, so list order matches view order in
			// subTitleLayout.
			mTitleInfoList.add(titleInfo);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.btn_button);
			textView.setOnClickListener(mClickListener);
			subTitleLayout.addView(textView, params);
		}
	}

	private class TitleInfo {
		public String title;
		public String itemId;
		public int viewId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press starts tracking for onKeyUp, which handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false at the root so callers can finish the activity. Otherwise it pops the top id
	 * and browses the new top. For example, ["0","A","B"] becomes ["0","A"], and "A" is browsed
	 * and made current.
	 */
	private boolean onBackKeyDown() {

		if (mIdList.size() < 2) {
			return false;
		} else {
			stopAddImageItemThumbnail();
			cancelAllTask();
			mIsBack = true;
			// A forward browse still pending never added its breadcrumb, so the removal that
			// normally follows a Back must be skipped.
			if (!mBrowseDone) {
				isLastBrowseCanceled = true;
			}
			mIdList.remove(mIdList.size() - 1);// 删除当前浏览的id
			startBrowseAction(mIdList.get(mIdList.size() - 1));
			mCurId = mIdList.get(mIdList.size() - 1);
			mUpnpService.getDataContainer().getMediaContainer()
					.setCurMediaId(mIdList.get(mIdList.size() - 1));

			return true;
		}
	}

	/**
	 * Results for any id other than mCurId are ignored, which drops late replies for levels the
	 * user has left. Both navigation flags are cleared after any matching result.
	 */
	private void dealBrowseResult(int result, String curId) {

		if (curId.equals(mCurId)) {

			synchronized (mLock) {
				mBrowseDone = true;
			}
			mHandler.sendEmptyMessage(MsgType.MSG_HIDE_PROGRESS);

			if (result == 1) {

				if (!mIsBack) {
					// Forward success: the stored breadcrumb is added now.
					new Thread(mAddSubTitleThread).start();
				} else if (isSubTitleViewClicked) {
					onBackBrowseSuccess(true);
				} else {
					onBackBrowseSuccess(false);
				}

			} else {
				if (result == 3) {
					Toast.makeText(mContext, "No Content!", Toast.LENGTH_SHORT)
							.show();
					onBrowseFailed();
				} else {
					// 出错
					Toast.makeText(mContext, "Browse Failed!",
							Toast.LENGTH_SHORT).show();
					onBrowseFailed();
				}
			}
			mIsBack = false;
			isSubTitleViewClicked = false;
		}

	}

	/**
	 * A Back drops the last breadcrumb by keeping the second-to-last one. For example, with
	 * entries A, B and C, removeSubTitle on B's id removes C, and a single entry hides the bar.
	 * For a breadcrumb click, stack ids after that entry are removed. With ["0","A","B","C"] and A
	 * clicked, pos is 1, "B" and "C" go, and later breadcrumbs are removed.
	 */
	private void onBackBrowseSuccess(boolean isSubTitleViewClicked) {
		Log.e(TAG, "isSubTitleViewClicked = " + String.valueOf(isSubTitleViewClicked));
		int index = -1;
		if (!isSubTitleViewClicked) {
			if (mTitleInfoList.size() >= 2) {
				if (isLastBrowseCanceled) {
					isLastBrowseCanceled = false;
				} else {
					removeSubTitle(mTitleInfoList.get(
							mTitleInfoList.size() - 2).viewId);
				}
			} else if (mTitleInfoList.size() == 1) {
				hideSubTitleBar();
			}
		} else {
			if (mCurId == null | "".equals(mCurId)) {
				return;
			} else {
				for (TitleInfo titleInfo : mTitleInfoList) {
					if (mCurId.equals(titleInfo.itemId)) {

						// If several entries share the id, the last match wins.
						index = mTitleInfoList.indexOf(titleInfo);
					}
				}
				if (index >= 0) {
					String itemId = mTitleInfoList.get(index).itemId;
					ArrayList<String> temList = new ArrayList<String>();
					int pos = mIdList.indexOf(itemId);
					// Index 0 is the root "0", which has no breadcrumb, so only pos above 0 trims
					// the stack.
					if (pos > 0) {
						for (int i = pos + 1; i < mIdList.size(); i++) {
							temList.add(mIdList.get(i));
						}
						for (String id : temList) {

							mIdList.remove(id);
						}
						mCurId = itemId;
					}

					for (String id : mIdList) {
						Log.e(TAG, "id list :" + id);
					}
					removeSubTitle(mTitleInfoList.get(index).viewId);
				}
			}
		}
	}

	/**
	 * The last breadcrumb is the current level, so clicks on it do nothing. The stack is trimmed
	 * only after the browse succeeds, in onBackBrowseSuccess.
	 */
	private void onSubTitleViewClick(int viewId) {
		Log.e(TAG, "click viewId = " + viewId);
		int index = -1;
		for (TitleInfo titleInfo : mTitleInfoList) {
			if (viewId == titleInfo.viewId) {
				index = mTitleInfoList.indexOf(titleInfo);
			}
		}

		if (index >= 0 && index < mTitleInfoList.size() - 1) {

			mIsBack = true;

			String itemId = mTitleInfoList.get(index).itemId;

			Log.e(TAG, "browse itemId = " + itemId);
			for (String id : mIdList) {
				Log.e(TAG, "id list :" + id);
			}
			isSubTitleViewClicked = true;
			startBrowseAction(itemId);
			mUpnpService.getDataContainer().getMediaContainer()
					.setCurMediaId(itemId);
			mCurId = itemId;

		}
	}

	/**
	 * Removes every breadcrumb after the given one and keeps the given one itself. Entries to drop
	 * are collected first so the list is not changed while it is being iterated.
	 */
	private void removeSubTitle(int viewId) {
		Log.e(TAG, "remove sub title viewId = " + viewId);

		int index = -1;
		for (TitleInfo titleInfo : mTitleInfoList) {
			if (viewId == titleInfo.viewId) {
				index = mTitleInfoList.indexOf(titleInfo);
			}
		}

		if (index >= 0 && index < mTitleInfoList.size() - 1) {
			for (int i = index + 1; i < mTitleInfoList.size(); i++) {
				// Works because each breadcrumb view got its entry's viewId as its id.
				View view = findViewById(mTitleInfoList.get(i).viewId);
				subTitleLayout.removeView(view);
			}
			ArrayList<TitleInfo> temList = new ArrayList<TitleInfo>();
			for (int i = index + 1; i < mTitleInfoList.size(); i++) {
				temList.add(mTitleInfoList.get(i));
			}
			for (TitleInfo titleInfo : temList) {
				mTitleInfoList.remove(titleInfo);
			}
			temList.clear();
			Log.e(TAG, "mTitleInfoList size = " + mTitleInfoList.size());
		}
	}

	/**
	 * Resets the id counter so breadcrumb ids start again at 0.
	 */
	private void hideSubTitleBar() {
		mScrollView.setVisibility(View.GONE);
		subTitleLayout.removeAllViews();
		mTitleInfoList.clear();
		isSubTitleViewClicked = false;
		mTypeFaceTextViewId = 0;
	}

	/**
	 * Rebuilds every row from the full content list, with no thumbnails or "uri" keys.
	 */
	private void refreshGridView() {
		mAdapterData.clear();
		for (TmContentItem item : mUpnpService.getDataContainer()
				.getMediaContainer().getContentItems()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", item.getContent().getTitle());
			map.put("type", item.getType());
			map.put("icon", item.getIcon());
			map.put("id", item.getContent().getId());
			map.put("artist", item.getContent().getCreator());
			for (Res res : item.getContent().getResources()) {
				// Once any resource reports a duration, the first resource's duration is stored.
				if (res.getDuration() != null) {
					map.put("duration", item.getContent().getFirstResource()
							.getDuration());
					break;
				}
			}

			mAdapterData.add(map);
		}
		synchronized (mItemUpdateLock) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Appends rows from start to end inclusive, clearing first when first is 1. For example, start
	 * 0 and end 49 add 50 rows. Image rows also get a "uri" and join the thumbnail batch.
	 */
	private void updateGridView(int start, int end, int first) {
		Log.e(TAG + "Update", "start --:" + start + " end --:" + end
				+ " first --:" + first);
		if (first == 1) {
			mAdapterData.clear();
		}
		ArrayList<TmContentItem> mContentItems = mUpnpService
				.getDataContainer().getMediaContainer().getContentItems();
		HashMap<String, Object> map;
		String type = null;
		ArrayList<HashMap<String, Object>> uriList = new ArrayList<HashMap<String, Object>>();
		for (int i = start; i <= end; i++) {

			TmContentItem item = mContentItems.get(i);
			map = new HashMap<String, Object>();
			map.put("title", item.getContent().getTitle());
			map.put("type", item.getType());
			map.put("icon", item.getIcon());
			map.put("id", item.getContent().getId());
			map.put("artist", item.getContent().getCreator());

			if ("object.item.imageItem".equals(item.getType())) {
				map.put("uri", ((ImageItem) item.getContent())
						.getFirstResource().getValue());
			}
			type = (String) map.get("type");

			for (Res res : item.getContent().getResources()) {
				if (res.getDuration() != null) {
					map.put("duration", item.getContent().getFirstResource()
							.getDuration());
					break;
				}
			}
			if (type != null && type.contains("object.item.imageItem")) {
				HashMap<String, Object> temMap = new HashMap<String, Object>();
				temMap.put("id", item.getContent().getId());
				temMap.put("uri", ((ImageItem) item.getContent())
						.getFirstResource().getValue());
				uriList.add(temMap);
			}
			mAdapterData.add(map);
		}

		synchronized (mItemUpdateLock) {
			mAdapter.notifyDataSetChanged();
		}

		// Any image in the batch, not only its last row, gets its thumbnail loaded.
		if (!uriList.isEmpty()) {
			addImageItemThumbnail(uriList);
		}

		// Progress hides after the first batch, so rows show while later batches still arrive.
		if (first == 1) {
			mHandler.sendEmptyMessage(MsgType.MSG_HIDE_PROGRESS);
		}
	}

	/**
	 * Marks the browse pending, asks the service for contentId and shows the dialog. It then arms
	 * a new 20 second timeout, replacing any earlier one.
	 */
	private void startBrowseAction(String contentId) {
		synchronized (mLock) {
			mBrowseDone = false;
		}
		Intent intent = new Intent();
		intent.putExtra("contentId", contentId);
		intent.setClassName("com.alvovo.vadb",
				"com.alvovo.vadb.upnpclient.UpnpClientService");

		intent.setAction(ACTION_BROWSE);

		startService(intent);
		if (mDialog != null) {
			mDialog.show(R.string.browse_msg);
		}
		mHandler.removeMessages(MsgType.MSG_BROWSE_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(MsgType.MSG_BROWSE_TIMEOUT,
				20000L);
	}

	/**
	 * Like pushTask's request, but run on the calling thread with the dialog and an 8.5 second
	 * timeout armed at once.
	 */
	private void startPushMedia(String uri, String meta) {
		synchronized (mLock) {
			mPushDone = false;
		}
		Intent intent = new Intent();
		intent.putExtra("uri", uri);
		intent.putExtra("meta", meta);
		intent.setClassName("com.alvovo.vadb",
				"com.alvovo.vadb.upnpclient.UpnpClientService");
		intent.setAction(ACTION_PUSH);

		mContext.startService(intent);
		if (mDialog != null) {
			mDialog.show(R.string.push_msg);
		}
		mHandler.removeMessages(MsgType.MSG_PUSH_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(MsgType.MSG_PUSH_TIMEOUT,
				8500L);
	}

	/**
	 * Result 1 is silent success; 2 and 4 have their own messages; any other value shows the
	 * generic failure.
	 */
	private void dealPushResult(int result) {
		synchronized (mLock) {
			mPushDone = true;
		}
		mHandler.sendEmptyMessage(MsgType.MSG_HIDE_PROGRESS);
		if (result != 1) {
			if (result == 2) {
				Toast.makeText(mContext, R.string.push_no_player,
						Toast.LENGTH_SHORT).show();
			} else if (result == 4) {
				Toast.makeText(mContext, R.string.push_please_select_player,
						Toast.LENGTH_SHORT).show();
			} else {
				// 出错
				Toast.makeText(mContext, R.string.push_fail, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * This acts only while a browse is pending. It pops the id pushed for a forward browse so
	 * mCurId points at the parent again, and a late result for the cancelled id is then ignored by
	 * dealBrowseResult. A back or breadcrumb browse pushed no id, so nothing is popped for it.
	 */
	private void cancelBrowse() {
		if (!mBrowseDone) {
			if (!mIsBack && mIdList.size() > 1) {
				mIdList.remove(mIdList.size() - 1);
				mCurId = mIdList.get(mIdList.size() - 1);
				mUpnpService.getDataContainer().getMediaContainer()
						.setCurMediaId(mIdList.get(mIdList.size() - 1));
			}
			// The service is told to stop the browse it has under way.
			Intent intent = new Intent();
			intent.setClassName("com.alvovo.vadb",
					"com.alvovo.vadb.upnpclient.UpnpClientService");
			intent.setAction(ACTION_CANCEL_BROWSE);
			mContext.startService(intent);
			synchronized (mLock) {
				mBrowseDone = true;
			}
		}
	}

	private void onBeginBrowse() {
		if (mDialog != null) {
			mDialog.show(R.string.browse_msg);
		}
	}

	/**
	 * After a breadcrumb browse the stack is untouched, so mCurId returns to its top. Otherwise
	 * the top id is popped. After a forward click this returns to the parent; after a Back it
	 * removes one more level, so ["0","A"] becomes ["0"].
	 */
	private void onBrowseFailed() {
		if (mIsBack && isSubTitleViewClicked) {
			mCurId = mIdList.get(mIdList.size() - 1);
		} else {
			if (mIdList.size() >= 2) {
				mIdList.remove(mIdList.size() - 1);
				mCurId = mIdList.get(mIdList.size() - 1);
				mUpnpService.getDataContainer().getMediaContainer()
						.setCurMediaId(mCurId);
			}
		}
	}

	/**
	 * The 15 second timeout is armed only when the dialog exists.
	 */
	private void onBeginPush() {

		if (mDialog != null) {
			mDialog.show(R.string.push_msg);
			mHandler.removeMessages(MsgType.MSG_PUSH_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(MsgType.MSG_PUSH_TIMEOUT,
					15000L);
		}
	}

	/**
	 * Downloads each image in a batch and stores a scaled BitmapDrawable as the "icon" of every
	 * row with the same id. stopped is checked before each item, before and after each download,
	 * and again on the UI thread.
	 */
	private class AddImageItemThumbnail implements Runnable {
		private volatile boolean stopped = false;
		private volatile ArrayList<HashMap<String, Object>> uriList;
		private Object lock = new Object();

		public AddImageItemThumbnail(ArrayList<HashMap<String, Object>> uriList) {
			this.uriList = uriList;
		}

		/**
		 * Nothing here calls notify on this object, so the wait lasts its full 50 ms unless the
		 * thread is interrupted. The list is then dropped, and any exception is swallowed.
		 */
		public void stopThread() {
			stopped = true;

			try {
				synchronized (this) {
					wait(50);
					Log.e(TAG, "uriList size = " + uriList.size());
					clear();
				}
			} catch (Exception e) {

			}
		}

		private void clear() {
			uriList = null;
		}

		/**
		 * The for-each loop keeps its own iterator, so clearing uriList does not end it; the
		 * stopped check does.
		 */
		@Override
		public void run() {

			for (HashMap<String, Object> map : uriList) {
				if (stopped) {
					break;
				} else {

					String url = (String) map.get("uri");
					if (url != null) {
						Bitmap b = addBitmap(url);
						BitmapDrawable bd = new BitmapDrawable(b);

						if (bd != null) {

							map.put("icon", bd);
							updateData(map);
						}
					}

					// Pauses 20 ms between downloads. An exception here, such as an interrupt,
					// stops the loader.
					try {
						synchronized (this) {
							wait(20);

						}
					} catch (Exception e) {
						stopThread();
					}
				}
			}
		}

		/**
		 * Matching is by id, not position, so rows shifted by a cleared or rebuilt list still get
		 * the right icon, and rows whose ids are gone are skipped.
		 */
		private void updateData(final HashMap<String, Object> map) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (stopped) {

						return;
					} else {
						if (map == null) {
							return;
						}
						int size = mAdapterData.size();
						for (int i = 0; i < size; i++) {
							String id = (String) mAdapterData.get(i).get("id");
							String id2 = (String) map.get("id");
							if (id2 != null && id2.equals(id)) {
								mAdapterData.get(i)
										.put("icon", map.get("icon"));
								Log.e(TAG, "image index ==" + i);
							}
						}
						synchronized (mItemUpdateLock) {
							mAdapter.notifyDataSetChanged();
						}

					}
				}
			});
		}

		/**
		 * Opens the URL with an 8 second read timeout and first decodes at inSampleSize 10, about
		 * a tenth of each side. If that decode throws, the sample comes from the recorded bounds.
		 * For example, 4000x3000 gives 4000/2048+1 = 2, which getBitmapBufferByPacking doubles to
		 * 4; images within 1920x1080 use 10, which becomes 20. Any URL or I/O error returns null.
		 */
		private Bitmap addBitmap(String uripath) {
			if (stopped) {
				return null;
			}
			if (uripath == null) {
				return null;
			}
			Bitmap bmp = null;
			BitmapFactory.Options options;
			try {
				URL url = new URL(uripath);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setReadTimeout(8000);
				InputStream inStream = connection.getInputStream();
				int sample = 10;

				options = new BitmapFactory.Options();
				
				try {
					options.inJustDecodeBounds = false;
					options.inSampleSize = sample;
					bmp = BitmapFactory.decodeStream(inStream, null, options);
				} catch (Exception e) {
					// 图片过大时按长边重新计算采样率
					int w = options.outWidth;
					int h = options.outHeight;
					if (w > 1920 || h > 1080) {
						sample = ((w > h ? w : h) / 2048) + 1;
					} else {
						sample = 10;
					}
					bmp = getBitmapBufferByPacking(inStream, sample);
				}
				
				inStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			if (bmp != null) {
				Log.e(TAG, "bitmap w = " + bmp.getWidth() + ",h = "
						+ bmp.getHeight());
			} else {
				Log.e(TAG, "bitmap == null");
			}

			// A bitmap that finishes after stopThread is discarded.
			return (stopped) ? null : bmp;
		}

		/**
		 * Doubles the given sample size and decodes the remaining stream. If that throws, it tries
		 * once more with the same options.
		 */
		private Bitmap getBitmapBufferByPacking(final InputStream data,
				final int sampleszie) {
			Bitmap r = null;
			if (!stopped) {
				int sz = sampleszie;
				sz *= 2;
				BitmapFactory.Options options;
				try {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = sz;
					r = BitmapFactory.decodeStream(data, null, options);
				} catch (Exception ee) {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = sz;
					r = BitmapFactory.decodeStream(data, null, options);
				}
			}

			return r;
		}
	}
	
	
	

}
