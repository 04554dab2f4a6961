/*
 * Lists local media for one choice passed in the "type_and_id" string array extra, whose elements
 * are a mode ("music_album", "music_artist" or "video_all"), an id and a title. In the music modes
 * a BrowseMediaContentThread fetches and parses DIDL content off the main thread and posts one row
 * map per item to mHandler, which appends it to mData for the list adapter; mContentItems is
 * filled in the same loop so a list position indexes both. In video mode two VideoContentFragment
 * instances are swapped by two title tabs, and they call back through sendVideo and pushExecute. A
 * push rewrites the media location to an http URL on the device address and
 * UpnpClientService.SERVER_PORT, starts UpnpClientService from pushTask, then waits up to 15
 * seconds for an ACTION_PUSH_RESULT broadcast, with mPushDone under mLock shared between the
 * broadcast, the timeout and the task.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.BrowseLocalMedia;
import com.alvovo.vadb.upnpclient.data.TmContentItem;
import com.alvovo.vadb.upnpclient.data.TmMediaAdapter;
import com.alvovo.vadb.upnpclient.data.VideoList;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Implements the fragment listener so the video fragments hand selected files or items back here
 * for pushing.
 */
public class LocalVideoActivity extends FragmentActivity implements
		VideoContentFragment.PushVideoToPlayListener {
	private static final String TAG = "LocalVideoActivity";
	
	
	/**
	 * What codes for mHandler; the browse thread posts MSG_NO_MEDIA when nothing can be listed and
	 * MSG_BROWSE_MEDIA_ONE once per parsed item.
	 */
	private static final int MSG_BROWSE_DIR_VIDEO = 1024;
	private static final int MSG_BROWSE_DIR_VIDEO_ITEM = 1025;
	private static final int MSG_BROWSE_DIR_VIDEO_NO_MEDIA = 1026;
	private static final int MSG_NO_MEDIA = 1027;
	private static final int MSG_BROWSE_MEDIA_ONE = 1028;

	/**
	 * These and MSG_PUSH_TIME_OUT share mHandler's switch, so each code must stay distinct from
	 * the others.
	 */
	private static final int MSG_UPDATE_DATA = 1;
	private static final int MSG_HIDE_DIALOG = 2;

	/**
	 * Both actions are registered in onCreate; the push result broadcast carries its outcome as
	 * the int extra "result".
	 */
	private static final String ACTION_BC_ON_KEY_BACK = "com.alvovo.vadb.BC_ON_KEY_BACK";
	private static final String ACTION_PUSH_RESULT = "com.alvovo.vadb.PUSH_RESULT";

	/**
	 * Compared against the "result" extra in dealPushResult; any other value, including the
	 * default 0 when the extra is absent, shows the generic failure toast.
	 */
	private static final int PUSH_RESULT_OK = 1;
	private static final int PUSH_RESULT_NO_PLAYER = 2;
	private static final int PUSH_RESULT_NO_SELECTION = 4;

	/**
	 * UPnP class strings matched against item.getClazz().getValue() to decide whether an item is
	 * treated as a music track or a video.
	 */
	private static final String CONTENT_TYPE_AUDIO = "object.item.audioItem.musicTrack";
	private static final String CONTENT_TYPE_VIDEO = "object.item.videoItem";
	
	/**
	 * Size units in bytes
	 */
	public static final long ONE_KB = 1024;
	/**
	 * Declared as long so the products do not overflow int: ONE_MB is 1,048,576 and ONE_GB is
	 * 1,073,741,824.
	 */
	public static final long ONE_MB = ONE_KB * ONE_KB;
	public static final long ONE_GB = ONE_KB * ONE_MB;

	private static final String MUSIC_ALL = "music.all";
	private static final String VIDEO_ALL = "video.all";
	private static final String MUSIC_ALBUMS = "music.albums";
	private static final String MUSIC_ARTISTS = "music.artists";

	/**
	 * Adapter over mData; initViews creates it in music mode, and the row handler creates it when
	 * it is still null.
	 */
	private TmMediaAdapter mAdapter;
	private LayoutInflater mInflater;
	private ListView lv_items;

	/**
	 * Background view hidden once the first row arrives or when there is nothing to list.
	 */
	private View mBackgroundView;
	private View mTopView;
	private TypeFaceTextView tv_title;
	private TypeFaceTextView tv_folder;

	/**
	 * Created lazily by changeFragment and kept, so switching tabs hides and shows existing
	 * fragments instead of recreating them.
	 */
	private VideoContentFragment mAllVideoFragment;
	private VideoContentFragment mFolderVideoFragment;
	/**
	 * Set by sendVideo before sendVideoToPlayer reads it to build the playlist.
	 */
	private VideoList mCurVideoList;

	/**
	 * Only the most recently started browse thread is held, so only that one can be stopped from
	 * onDestroy.
	 */
	private BrowseMediaContentThread mBrowseMediaContentThread;
	private Runnable updateItemRunnable;

	private Activity mContext;
	
	private final String ACTION_PUSH = "com.alvovo.vadb.ACTION_PUSH";
	private static final int MSG_PUSH_TIME_OUT = 4;
	/**
	 * mLock guards mPushDone: pushTask clears it before starting the service, dealPushResult sets
	 * it, and the timeout message reads it to decide whether to warn.
	 */
	private Object mLock = new Object();
	private volatile boolean mPushDone = false;
	private TmProgressDialog mDialog = null;

	/**
	 * Held by the browse thread around its fetch and its parse, so two browse threads never run
	 * those steps at the same time.
	 */
	private Object lock = new Object();
	/**
	 * True only for "video_all"; it selects the second layout and the tab branch of initViews.
	 */
	private boolean isVideo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the mode check and replaced for "video_all", because initViews
		// looks up view ids in whichever layout is current.
		setContentView(R.layout.local_video_page);
		Intent intent = getIntent();
		String [] type_and_id = intent.getStringArrayExtra("type_and_id");
		if ("music_album".equals(type_and_id[0])){
			setContentView(R.layout.local_video_page);
		} else if ("music_artist".equals(type_and_id[0])){
			setContentView(R.layout.local_video_page);
		} else if ("video_all".equals(type_and_id[0])){
			isVideo = true;
			setContentView(R.layout.local_video_page2);
		}
		// Created with mHandler so the dialog is tied to the same main-thread handler that hides
		// it.
		mDialog = new TmProgressDialog(this, mHandler);
		mContext = this;
		initViews();
		// Unregistered in onDestroy; registering before any push is started lets the result
		// broadcast be caught.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BC_ON_KEY_BACK);
		intentFilter.addAction(ACTION_PUSH_RESULT);
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		// In video mode initViews has already called changeFragment(VIDEO_ALL) through
		// setTextColorFocus, so this second call finds mAllVideoFragment set, adds nothing and
		// only shows it again.
		if ("music_album".equals(type_and_id[0])) {
			browseAlbumMusic(type_and_id[1]);
		} else if ("music_artist".equals(type_and_id[0])){
			browseArtistMusic(type_and_id[1]);
		} else if ("video_all".equals(type_and_id[0])) {
			changeFragment(LocalMusicActivity.MediaType.VIDEO_ALL);
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may show toasts
	 * directly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action=intent.getAction(); 
			if (action.equals(ACTION_BC_ON_KEY_BACK)){
				// back key broadcast is ignored here
			} else if (action.equals(ACTION_PUSH_RESULT)){
				Log.e("LocalVideoActivityMediaItem", "get push result");
				int result = intent.getIntExtra("result", 0);
				dealPushResult(result);
			}
		}
	};

	private void dealPushResult(int result){
		// Marking the push done first means a timeout message already being handled will not also
		// show its timeout toast.
		synchronized (mLock) {
			mPushDone = true;
		}
		// Hides the progress dialog and cancels the pending 15 second timeout, so a result
		// arriving in time ends the wait.
		mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
		mHandler.removeMessages(MSG_PUSH_TIME_OUT);
		if (result == PUSH_RESULT_OK){
			// pushed successfully, nothing to report
		} else if (result == PUSH_RESULT_NO_PLAYER){
			Toast.makeText(mContext, R.string.push_no_player, Toast.LENGTH_SHORT).show();
		} else if (result == PUSH_RESULT_NO_SELECTION){
			Toast.makeText(mContext, R.string.push_please_select_player, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "Push Failed!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both branches take the header text from element 2 of the extra; the music branch binds the
	 * list to mData, and the video branch wires the two tabs and selects the all-videos tab.
	 */
	private void initViews() {
		mInflater = getLayoutInflater();
		if (!isVideo){
			mTopView = findViewById(R.id.top_layout);
			mTopView.setVisibility(View.VISIBLE);
			tv_title = (TypeFaceTextView)findViewById(R.id.textView_local_media_folder);
			Intent intent = getIntent();
			String [] type_and_id = intent.getStringArrayExtra("type_and_id");
			tv_title.setText(type_and_id[2]);
			lv_items = (ListView) findViewById(R.id.listView_media_list);
			lv_items.setOnItemClickListener(onItemClickListener);

			mBackgroundView = findViewById(R.id.search_backgroud);
	
			mAdapter = new TmMediaAdapter(this, mData);
			lv_items.setAdapter(mAdapter);
		} else{
			tv_title = (TypeFaceTextView)findViewById(R.id.textView_video_all);
			tv_title.setOnClickListener(onClickListener);
			tv_folder = (TypeFaceTextView)findViewById(R.id.textView_media_folder);
			tv_folder.setOnClickListener(onClickListener);
			Intent intent = getIntent();
			String [] type_and_id = intent.getStringArrayExtra("type_and_id");
			tv_title.setText(type_and_id[2]);
			setTextColorFocus(R.id.textView_video_all);
		}
	}

	/**
	 * Tab clicks retint the tabs and switch fragments; the back id closes with the same slide
	 * animation as onKeyDown.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_back:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.textView_video_all:
				setTextColorFocus(R.id.textView_video_all);
				break;
			case R.id.textView_media_folder:
				setTextColorFocus(R.id.textView_media_folder);
				break;
			case R.id.imageView_local_control:
				Intent intent = new Intent(LocalVideoActivity.this, ControlRenderActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Blue marks the selected tab and white the other; e.g. tapping the folder tab turns tv_folder
	 * blue and shows the folder fragment.
	 */
	private void setTextColorFocus(int res_id){
		switch (res_id) {
		case R.id.textView_video_all:
			tv_title.setTextColor(Color.BLUE);
			tv_folder.setTextColor(Color.WHITE);
			changeFragment(LocalMusicActivity.MediaType.VIDEO_ALL);
			break;
		case R.id.textView_media_folder:
			tv_title.setTextColor(Color.WHITE);
			tv_folder.setTextColor(Color.BLUE);
			changeFragment(LocalMusicActivity.MediaType.VIDEO_DIR);
			break;
		default:
			break;
		}
	}

	private void browseAllVideo() {
		mBrowseMediaContentThread = new BrowseMediaContentThread(
				BrowseMediaContentThread.VIDEO, "null");
		mBrowseMediaContentThread.start();
	}

	/**
	 * Each browse helper replaces mBrowseMediaContentThread with a new thread and starts it,
	 * passing the id given by the caller.
	 */
	private void browseArtistMusic(String id) {
		mBrowseMediaContentThread = new BrowseMediaContentThread(
				BrowseMediaContentThread.MUSIC_ARTIST, id);
		mBrowseMediaContentThread.start();
	}

	private void browseAlbumMusic(String id) {
		mBrowseMediaContentThread = new BrowseMediaContentThread(
				BrowseMediaContentThread.MUSIC_ALBUM, id);
		mBrowseMediaContentThread.start();
	}

	

	/**
	 * stopThread only sets a flag; the thread checks it between steps, so a fetch already under
	 * way still completes.
	 */
	private void stopAllSearchThread() {
		if (mBrowseMediaContentThread != null) {
			mBrowseMediaContentThread.stopThread();
		}
	};

	/**
	 * Rows are appended only by the main-thread handler, and the adapter reads this same list
	 * instance.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	private void clearAllData() {
		mData.clear();
		mData = null;
	};

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy...");
		// Stopping the thread before clearing keeps it from queuing new rows, and the removal
		// below drops rows already queued.
		unregisterReceiver(mBroadcastReceiver);
		stopAllSearchThread();
		// Rows still queued for the list would be added to the cleared one.
		mHandler.removeCallbacksAndMessages(null);
		clearAllData();
		super.onDestroy();
	}

	

	/**
	 * Looks up the MediaStore video _ID whose _data column equals filePath, then asks MediaStore
	 * for a MICRO_KIND thumbnail; returns null when there is no cursor, no row, no id or an SQLite
	 * error. The browse thread calls it once per video item, keeping these queries off the main
	 * thread.
	 */
	private BitmapDrawable getVideoThumbnail(String filePath) {
		File file = new File(filePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		String strWhere = "_data=?";
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		String videoId;

		try {
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] {android.provider.MediaStore.Video.VideoColumns._ID },
					strWhere, new String[] { filePath }, null);
			if (null == cursor) {
				return null;
			}
			if (cursor.getCount() == 0) {
				return null;
			}
			cursor.moveToFirst();
			videoId = cursor
					.getString(cursor
							.getColumnIndex(android.provider.MediaStore.Video.VideoColumns._ID));
			if (videoId == null) {
				cursor.close();
				return null;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The id comes back as a string column and is parsed to the long that getThumbnail takes.
		long videoIdLong = Long.parseLong(videoId);
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong,
				MediaStore.Video.Thumbnails.MICRO_KIND, options);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}
		return null;
	}

	/**
	 * Back is consumed here so it closes with the same slide-out animation as the back button;
	 * other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Returns the external storage directory's absolute path when the state check passes, and
	 * File.separator otherwise.
	 */
	private String getExternalStoragePath() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.endsWith(state)) {
			final File mExternalStorageDirectory = Environment
					.getExternalStorageDirectory();
			return mExternalStorageDirectory.getAbsolutePath();
		} else {
			return File.separator;
		}
	}

	
	/**
	 * Receives ViewPager page events and ignores all three.
	 */
	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	/**
	 * The clicked position indexes both mData and mContentItems; the item's resources are
	 * repointed to the local server, pushed, and the whole item list is recorded as the playlist
	 * starting at that position.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.equals(lv_items)) {
				HashMap<String, Object> item = (HashMap<String, Object>) mData.get(position);
				String type = (String)item.get("type");
				TmContentItem tmItem = mContentItems.get(position);
				Item contentItem = (Item) tmItem.getContent();
				contentItem = generateNewItemWithNewRes(contentItem);
				new pushTask().execute(contentItem);
				PlayItemList.getinstance().setlist1(mContentItems,position);
				PlayItemList.getinstance().setIndex(position);
			}
		}
	};

	

	private Item generateNewItemWithNewRes(Item item) {
		TmContentDirectoryService cds = new TmContentDirectoryService();
		String ipAddress = cds.getIpAddress();
		if (ipAddress == null) {
			return item;
		}
		String oldValue = null;
		
		for (Iterator<Res> iterator = item.getResources().iterator(); iterator
				.hasNext();) {
			Res resource = iterator.next();
			oldValue = resource.getValue();
			if (oldValue != null) {
				break;
			}
		}
		
		if (oldValue == null) {
			return item;
		}

		URI oldUri = null;
		try {
			oldUri = new URI(oldValue);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return item;
		}
		URI newUri = oldUri;
		String oldHost = oldUri.getHost();
		// point the resources at the local http server unless they already do
		if (oldHost != null && !oldHost.equals(ipAddress)) {
			String oldPath = oldUri.getPath();

			String scheme = "http";
			String userInfo = null;
			String host = ipAddress;
			int port = UpnpClientService.SERVER_PORT;
			String path = oldPath;
			String query = null;
			String fragment = null;
			try {
				newUri = new URI(scheme, userInfo, host, port, path, query, fragment);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return item;
			}
			for (Iterator<Res> iterator = item.getResources().iterator(); iterator
					.hasNext();) {
				Res resource = iterator.next();
				resource.setValue(newUri.toString());
			}
		}
		Log.e(TAG, "PATH:" + newUri.toString());
		return item;
	}

	/**
	 * Does the same work as the MSG_BROWSE_MEDIA_ONE case; it touches views and mData, so it must
	 * run on the main thread.
	 */
	private class UpdateItemThread implements Runnable{
		private HashMap<String, Object> map = null;
		public UpdateItemThread(HashMap<String, Object> map){
			this.map = map;
		}
		
		public void setData(HashMap<String, Object> map){
			this.map = map;
		}
		@Override
		public void run() {
			if (mBackgroundView.getVisibility() == View.VISIBLE) {
				mBackgroundView.setVisibility(View.INVISIBLE);
			}
			if (mAdapter == null) {
				mAdapter = new TmMediaAdapter(LocalVideoActivity.this,
						mData);
				lv_items.setAdapter(mAdapter);
			}
			mData.add(map);
			Log.e(TAG, "data size == " + mData.size());
			mAdapter.notifyDataSetChanged();
			
		}
		
	}
	
	
	/**
	 * Fetches one album or artist listing from BrowseLocalMedia, parses it as DIDL and posts one
	 * row per item to mHandler.
	 */
	private class BrowseMediaContentThread extends Thread {
		public static final int VIDEO = 1;
		public static final int MUSIC_ALBUM = 2;
		public static final int MUSIC_ARTIST = 3;

		private int mediaType = -1;
		private String id = "null";

		/**
		 * Written by the main thread in stopThread and read by this thread, so volatile makes the
		 * change visible without locking.
		 */
		private volatile boolean stopped = false;

		/**
		 * Out-of-range types fall back to VIDEO; e.g. a type of 7 becomes VIDEO.
		 */
		public BrowseMediaContentThread(int type, String id_str) {
			this.mediaType = type;
			this.id = id_str;
			if (type < VIDEO || type > MUSIC_ARTIST) {
				mediaType = VIDEO;
			}
		}

		public void stopThread() {
			this.stopped = true;
		}

		@Override
		public void run() {
			if (stopped) {
				return;
			}
			BrowseResult result = null;
			DIDLContent mDidlContent = null;
			synchronized(lock){
				switch (mediaType) {
					// VIDEO returns at once without posting anything, so no row or no-media
					// message is produced for it.
					case VIDEO:
						return;
					case MUSIC_ALBUM:
						result = new BrowseLocalMedia(LocalVideoActivity.this)
								.browseMusicAlbum(id);
						break;
					case MUSIC_ARTIST:
						result = new BrowseLocalMedia(LocalVideoActivity.this)
								.browseMusicArtist(id);
						break;
					default:
						mHandler.sendEmptyMessage(MSG_NO_MEDIA);
				}
			}
			synchronized(lock){
				if (result == null || result.getCountLong() <= 0) {
					Log.e(TAG, " result == null!");
					mHandler.sendEmptyMessage(MSG_NO_MEDIA);
					return;
				}
				Log.e(TAG, "result != null!");
				// Parsing is attempted only for a positive count with non-empty XML; a parse
				// exception leaves mDidlContent null.
				if (result.getCountLong() > 0
						&& result.getResult().length() > 0) {
					try {
						if (stopped) {
							return;
						}
						DIDLParser didlParser = new DIDLParser();
						mDidlContent = didlParser.parse(result.getResult());
					} catch (Exception e) {
	
					}
				}
			}
			// An empty or unreadable result, or a stop before parsing, leaves nothing to list.
			if (mDidlContent == null) {
				if (!stopped) {
					mHandler.sendEmptyMessage(MSG_NO_MEDIA);
				}
				return;
			}
			List<Item> list = mDidlContent.getItems();

			// Audio items get no icon, video items get a MediaStore thumbnail from their first
			// resource's path, and other classes leave contentItem null but still add it, so
			// positions match the posted rows.
			for (Item item : list) {
				
		  		String type = item.getClazz().getValue();
		  		TmContentItem contentItem = null;
		  		BitmapDrawable d = null;
		  		if (CONTENT_TYPE_AUDIO.equals(type)) {
		  			MusicTrack mt = (MusicTrack)item;
					contentItem = new TmContentItem(CONTENT_TYPE_AUDIO, item, null);
				} else if (CONTENT_TYPE_VIDEO.equals(type)) {
					Uri uriPath = Uri.parse(((VideoItem)item).getFirstResource().getValue());
					d = getVideoThumbnail(uriPath.getPath());
					contentItem = new TmContentItem(CONTENT_TYPE_VIDEO, item, d);
				}
		  		mContentItems.add(contentItem);
		  		
		  	    // Row keys are title, type, icon, id and artist; duration is added only when some
		  	    // resource has one, and its value is read from the first resource.
		  	    HashMap<String, Object> map = new HashMap<String, Object>();
		  	    map.put("title",item.getTitle()); 
		  	    map.put("type", type);
		  	    map.put("icon", d);
		  	    map.put("id", item.getId());
		  	    map.put("artist", item.getCreator());
		  	    for (Res res:(List<Res>)item.getResources()) {
		  	    	if (res.getDuration() != null){
		  	    		map.put("duration", item.getFirstResource().getDuration());
		  	    		break;
		  	    	}
		  	    }
		  	    Log.e(TAG, "GET ONE ITEM...");
				// Checked before each post so no further rows are queued after stopThread.
				if (stopped) {
					return;
				}
				// Each item is posted on its own, so the list grows on the main thread while later
				// items are still being processed.
				Message msg = new Message();
				msg.obj = map;
				msg.what = MSG_BROWSE_MEDIA_ONE;
				mHandler.sendMessage(msg);
			}
		}
	}

	List<Thread> mThreads = new ArrayList<Thread>();
	/**
	 * Filled by the browse thread in the same order as the rows, read by the click listener and
	 * handed to PlayItemList.
	 */
	ArrayList<TmContentItem> mContentItems = new ArrayList<TmContentItem>();
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and mData.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_DATA:
					// update local items
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_HIDE_DIALOG:
					if (mDialog != null)
						mDialog.hide();
					break;
				// The dialog is hidden either way; the timeout toast appears only if no push
				// result has arrived.
				case MSG_PUSH_TIME_OUT:
					mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
					synchronized (mLock) {
						if (!mPushDone){
							Toast.makeText(mContext, R.string.push_time_out, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case MSG_NO_MEDIA:
					mBackgroundView.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext,"no items", 3000).show();
					break;
				case MSG_BROWSE_MEDIA_ONE:
					//refresh item
					if (mBackgroundView.getVisibility() == View.VISIBLE) {
						mBackgroundView.setVisibility(View.INVISIBLE);
					}
					// Created here when initViews did not create an adapter.
					if (mAdapter == null) {
						mAdapter = new TmMediaAdapter(LocalVideoActivity.this,
								mData);
						lv_items.setAdapter(mAdapter);
					}
					HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
					mData.add(item);
					Log.e(TAG, "data size == " + mData.size());
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void sendVideo(String filePath, int content_position, VideoList videoList) {
		// Stored first because sendVideoToPlayer builds the playlist from mCurVideoList.
		mCurVideoList = videoList;
		sendVideoToPlayer(filePath, content_position);
	}

	/**
	 * Converts the path to an http URL, uses the file name as title when the file exists, builds a
	 * playlist from every entry of mCurVideoList starting at content_position, then pushes. With
	 * no device address convertToHttpPath returns null, generateDefaultItem then returns null and
	 * nothing is pushed.
	 */
	public void sendVideoToPlayer(String filePath, int content_position) {
		
		Log.e(TAG, "path == " + filePath);
		if (filePath == null){
			return;
		}
		DIDLContent didl = new DIDLContent();
		String uriPath = this.convertToHttpPath(filePath);
		File file = new File(filePath);
		String displayName = filePath;
		if (file.exists()){
			displayName = file.getName();
		}
		Item videoItem = this.generateDefaultItem("video/*", uriPath, displayName);
		if (videoItem != null) {
			List<Item> play_list =new ArrayList<Item>();
			for(VideoList.LocalVideoItem v: mCurVideoList.getLocalVideoItems()){
				Item item = this.generateDefaultItem("video/*", this.convertToHttpPath(v.getFilePath()), v.getFileName());
				play_list.add(item);
			}
			PlayItemList.getinstance().setlist(play_list,content_position);
			new pushTask().execute(videoItem);
		}
	}
	
	@Override
	public void pushExecute(Item contentItem) {
		// Fragment items are repointed to the local server before pushing, as list clicks are.
		contentItem = generateNewItemWithNewRes(contentItem);
		new pushTask().execute(contentItem);
	}
	
	private Item generateDefaultItem(String mime_type, String fileUrl, String title) {
		if (fileUrl == null || "".equals(fileUrl)) {
			return null;
		}
		final String fileId = "unknown";
		final String fileParentId = "unknown";
		final long fileSize = 1000L;
		final String fileAuthor = "unknown";
		final String albumName = "unknown";

		Res res = new Res(new MimeType(
				mime_type.substring(0, mime_type.indexOf('/')),
				mime_type.substring(mime_type.indexOf('/') + 1)), fileSize,
				fileUrl);
		URI importUri = null;
		try {
			importUri = new URI(fileUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		res.setImportUri(importUri);
		res.setDuration("0:0:0");
		Item vi = null;
		if ("video".equalsIgnoreCase(mime_type.substring(0, mime_type.indexOf('/')))) {
			VideoItem videoItem = new VideoItem(fileId, fileParentId, title, fileAuthor, res);
			vi = videoItem;
		} else if ("audio".equalsIgnoreCase(mime_type.substring(0, mime_type.indexOf('/')))) {
			MusicTrack musicItem = new MusicTrack(fileId, fileParentId, title, fileAuthor, albumName, fileAuthor, res);
			vi = musicItem;
		} else if ("image".equalsIgnoreCase(mime_type.substring(0, mime_type.indexOf('/')))) {
			ImageItem imageItem = new ImageItem(fileId, fileParentId, title, fileAuthor, res);
			vi = imageItem;
		}
		return vi;
	}
	
	private String convertToHttpPath(String dataPath) {
		String result = null;
		URI uri = null;
		URI newUri = null;
		String convertLocalPath = dataPath;
		TmContentDirectoryService cds = new TmContentDirectoryService();
		String ipAddress = cds.getIpAddress();
		if (ipAddress == null) {
			return null;
		}
		if (convertLocalPath == null || "".equals(convertLocalPath)) {
			return result;
		}
		if (convertLocalPath.startsWith("file://")) {
			convertLocalPath = convertLocalPath.replace("file://", "");
		} else if (convertLocalPath.startsWith("content://")) {
			convertLocalPath = convertLocalPath.replace("content://", "");
		} else if (convertLocalPath.startsWith("http://")
				|| convertLocalPath.startsWith("https://")) {
			return convertLocalPath;
		}
		String scheme = "http";
		String userInfo = null;
		String host = ipAddress;
		int port = UpnpClientService.SERVER_PORT;
		String path = convertLocalPath;
		String query = null;
		String fragment = null;
		try {
			uri = new URI(scheme, userInfo, host, port, path, query, fragment);
			result = uri.toString();
			Log.e(TAG + "@@@@@@@@@@", "conver to http path = " + result);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The first switch adds the requested fragment once with a tag into the shared container; the
	 * second hides the other one and shows it, all in one commit. E.g. VIDEO_DIR on first use adds
	 * the folder fragment, hides the all-videos one and shows the folder one.
	 */
	private void changeFragment(LocalMusicActivity.MediaType mediaType){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (mediaType) {
		case VIDEO_ALL:
			if (mAllVideoFragment == null){
				mAllVideoFragment = new VideoContentFragment(LocalMusicActivity.MediaType.VIDEO_ALL);
				ft.add(R.id.video_content_fragment, mAllVideoFragment, "all_video");
			}
			break;
		case VIDEO_DIR:
			if (mFolderVideoFragment == null){
				mFolderVideoFragment = new VideoContentFragment(LocalMusicActivity.MediaType.VIDEO_DIR);
				ft.add(R.id.video_content_fragment, mFolderVideoFragment, "folder_video");
			}
			break;
		default:
			break;
		}
		
		switch (mediaType) {
		case VIDEO_ALL:
			if (mFolderVideoFragment != null){
				ft.hide(mFolderVideoFragment);
			} 
			if (mAllVideoFragment != null){
				ft.show(mAllVideoFragment);
			}
			break;
		case VIDEO_DIR:
			if (mAllVideoFragment != null){
				ft.hide(mAllVideoFragment);
			} 
			if (mFolderVideoFragment != null){
				ft.show(mFolderVideoFragment);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}

	/**
	 * Builds DIDL metadata for one item and starts UpnpClientService with ACTION_PUSH and "uri"
	 * and "meta" extras; uri is null without a resource and meta is null if generation throws.
	 */
	private class pushTask extends AsyncTask<Item, Void, Void> {

		@Override
		protected Void doInBackground(Item... params) {
			Item item = params[0];
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			String uri = null;
			if (item.getFirstResource() != null) {
				uri = item.getFirstResource().getValue();
			}
			String meta = null;
			try {
				meta = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized(mLock){
				// Cleared before the service starts, so a result from an earlier push cannot mark
				// this one done.
				mPushDone = false;
			}
			Intent intent = new Intent();
			intent.putExtra("uri", uri);
			intent.putExtra("meta", meta);
			intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.UpnpClientService");
			intent.setAction(ACTION_PUSH);
			startService(intent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the service is started; unless a result already
			// arrived, it shows the dialog and arms a 15 second timeout, removing any earlier
			// timeout so only one is pending.
			if (!mPushDone){
				if (mDialog != null){
					mDialog.show(R.string.push_msg);
				}
				mHandler.removeMessages(MSG_PUSH_TIME_OUT);
				mHandler.sendEmptyMessageDelayed(MSG_PUSH_TIME_OUT, 15000);
			}
			super.onPostExecute(result);
		}
	}
}
