/*
 * Hosts four music tabs (all, album, artist, folder) as fragments in one container, showing one at
 * a time and highlighting its label. A timer attaches the first tab 1.5 s after creation. When a
 * fragment asks to play a track through the listener callbacks, the activity turns the local path
 * into an HTTP URL on this device's IP and the service port. It then builds a DIDL item and a play
 * list, and hands the URI and metadata to UpnpClientService from an AsyncTask. The push-result
 * broadcast, mPushDone under mLock and a delayed 15-second handler message together decide whether
 * a timeout toast appears.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.BrowseLocalMedia;
import com.alvovo.vadb.upnpclient.data.VideoList;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class LocalMusicActivity extends FragmentActivity implements
		MusicContentFragment.PushMusicToPlayListener {

	/**
	 * Byte-size units computed in long; ONE_GB is 1024 × 1,048,576 = 1,073,741,824.
	 */
	public static final long ONE_KB = 1024;

	public static final long ONE_MB = ONE_KB * ONE_KB;

	public static final long ONE_GB = ONE_KB * ONE_MB;

	private static final String TAG = "LocalMusicActivity...";

	/**
	 * Only the MUSIC_ values select a tab here; changeFragment's default branches ignore the rest.
	 */
	public enum MediaType {
		MUSIC_ALL, MUSIC_ALBUM, MUSIC_ARTIST, MUSIC_DIR,

		VIDEO_ALL, VIDEO_DIR,

		PICTURE_PHONE, PICTURE_OTHER
	}

	private static final int MSG_BROWSE_MUSIC_ALL_ONE = 1001;

	private static final int MSG_BROWSE_MUSIC_ALBUM_ONE = 1002;

	private static final int MSG_BROWSE_MUSIC_ARTIST_ONE = 1003;

	private static final int MSG_BROWSE_MUSIC_FOLDER_ONE = 1004;

	private static final int MSG_BROWSE_MUSIC_ALL_NONE = 1005;

	private static final int MSG_BROWSE_MUSIC_ALBUM_NONE = 1006;

	private static final int MSG_BROWSE_MUSIC_ARTIST_NONE = 1007;

	private static final int MSG_BROWSE_MUSIC_FOLDER_NONE = 1008;

	private static final int MSG_UPDATE_ITEM_FOLDER = 1024;

	private static final int MSG_UPDATE_ITEM_FOLDER_ITEM = 1025;

	private static final String MUSIC_ALL = "music.all";

	private static final String MUSIC_ALBUMS = "music.albums";

	private static final String MUSIC_ARTISTS = "music.artists";


	/**
	 * Registered in onCreate for both actions and unregistered in onDestroy; a PUSH_RESULT intent
	 * without a "result" extra is handled as code 0.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.alvovo.vadb.BC_ON_KEY_BACK")) {
				// back key broadcasts need no handling here
			} else if (action.equals("com.alvovo.vadb.PUSH_RESULT")) {
				Log.e(TAG + "MediaItem", "get push result");
				int result = intent.getIntExtra("result", 0);
				dealPushResult(result);
			}
		}
	};


	/**
	 * Context for the toasts raised from the handler and from dealPushResult.
	 */
	private Activity mContext;

	private TypeFaceTextView tv_all, tv_album, tv_artist, tv_folder;

	/**
	 * Guards mPushDone, which the push task's background thread clears and the UI thread sets when
	 * a result arrives.
	 */
	private Object mLock = new Object();

	/**
	 * False while a push awaits its result; the timeout toast and the progress dialog in
	 * onPostExecute are shown only while it is false.
	 */
	private volatile boolean mPushDone = false;

	private final String ACTION_PUSH = "com.alvovo.vadb.ACTION_PUSH";

	private MusicContentFragment mAllMusicFragment;

	private MusicContentFragment mAlbumMusicFragment;

	private MusicContentFragment mArtistMusicFragment;

	private MusicContentFragment mFolderMusicFragment;

	/**
	 * Created in onCreate with mHandler, so the dialog can post back to this handler.
	 */
	private TmProgressDialog mDialog=null;

	/**
	 * MSG_HIDE_PROGRESS hides the progress dialog and MSG_PUSH_TIMEOUT means the push timed out;
	 * both are also sent from dealPushResult and pushTask.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MediaItemsActivity.MsgType.MSG_HIDE_PROGRESS:
				if (mDialog != null) {
					mDialog.hide();
				}
				break;

			// The dialog is hidden through a separate message, and the toast appears only if no
			// push result came in first.
			case MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT:
				mHandler.sendEmptyMessage(MediaItemsActivity.MsgType.MSG_HIDE_PROGRESS);
				synchronized (mLock) {
					if (!mPushDone) {
						Toast.makeText(mContext, R.string.push_time_out,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

            default:
                break;
			}
		};
	};

	/**
	 * Runs on the Timer's own thread, so it posts the first tab switch to the UI thread before
	 * touching fragments.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					changeFragment(MediaType.MUSIC_ALL);
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "on create...");
		setContentView(R.layout.local_music_page);
		mContext = this;
		mLocalMedia = new BrowseLocalMedia(LocalMusicActivity.this);

        mDialog = new TmProgressDialog(this, mHandler);
        // Both actions must be registered here for the receiver to see them; onDestroy unregisters
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvovo.vadb.BC_ON_KEY_BACK");
        filter.addAction("com.alvovo.vadb.PUSH_RESULT");
        registerReceiver(mBroadcastReceiver, filter);

		initViews();

		// The first tab is attached 1500 ms after creation, not synchronously; onDestroy cancels
		// the task if it has not run yet.
		Timer time = new Timer();
		// 加入定时器
		time.schedule(task, 1500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.e(TAG, "onCreateOptionsMenu....");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e(TAG, "seltect item:" + item.toString());
		boolean result = false;
		switch (item.getItemId()) {


		case R.id.menu_exit:
			// The same exit broadcast as UpnpClient's menu; the DLNA screens close on it.
			sendBroadcast(new Intent(UpnpClient.ACTION_EXIT_ALL_ACITVITY));
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

    /**
     * Result codes are UpnpClientService's; a code other than the three below is a failure.
     * mPushDone is set first so a timeout already dispatched stays silent, and the pending
     * timeout is dropped.
     */
    private void dealPushResult(int result) {
        synchronized (mLock) {
            mPushDone = true;
        }
        mHandler.removeMessages(MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT);
        mHandler.sendEmptyMessage(MediaItemsActivity.MsgType.MSG_HIDE_PROGRESS);
        if (result == UpnpClientService.RESULT_OK) {
            // push succeeded
        } else if (result == UpnpClientService.RESULT_NO_RENDER) {
            Toast.makeText(mContext, R.string.push_no_player, Toast.LENGTH_SHORT).show();
            if (mDialog != null) {
                mDialog.hide();
            }
        } else if (result == UpnpClientService.RESULT_NO_CUR_RENDER) {
            Toast.makeText(mContext, R.string.push_please_select_player, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.push_fail, Toast.LENGTH_SHORT).show();
            if (mDialog != null) {
                mDialog.hide();
            }
        }
    }

	/**
	 * Binds the four tab labels to one click listener and marks "all" as selected; the folder
	 * label keeps the text set in its layout.
	 */
	private void initViews() {
		tv_all = (TypeFaceTextView) findViewById(R.id.textView_media_all);
		tv_album = (TypeFaceTextView) findViewById(R.id.textView_media_album);
		tv_artist = (TypeFaceTextView) findViewById(R.id.textView_media_artist);
		tv_folder = (TypeFaceTextView) findViewById(R.id.textView_media_folder);

		tv_artist.setText(R.string.music_artist);
		tv_all.setText(R.string.music_all);
		tv_album.setText(R.string.music_album);

		tv_all.setOnClickListener(onClickListener);
		tv_album.setOnClickListener(onClickListener);
		tv_artist.setOnClickListener(onClickListener);
		tv_folder.setOnClickListener(onClickListener);

		setTextColorFocus(R.id.textView_media_all);
	}

	/**
	 * initViews attaches this listener to the four tab labels only, so the back and control cases
	 * run only if a view with those ids is given it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.imageView_back:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				break;

			case R.id.imageView_local_control:
				Intent intent = new Intent(LocalMusicActivity.this,
						ControlRenderActivity.class);
				startActivity(intent);
				break;

			case R.id.textView_media_all:
				changeFragment(MediaType.MUSIC_ALL);
				setTextColorFocus(R.id.textView_media_all);
				break;

			case R.id.textView_media_album:
				changeFragment(MediaType.MUSIC_ALBUM);
				setTextColorFocus(R.id.textView_media_album);
				break;

			case R.id.textView_media_artist:
				changeFragment(MediaType.MUSIC_ARTIST);
				setTextColorFocus(R.id.textView_media_artist);
				break;

			case R.id.textView_media_folder:

				changeFragment(MediaType.MUSIC_DIR);
				setTextColorFocus(R.id.textView_media_folder);
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	/**
	 * A single transaction first lazily creates and adds the chosen tab's fragment under its tag,
	 * then hides every other existing fragment and shows the chosen one. Example: the first tap on
	 * Album adds the album fragment, hides the all fragment and shows album; tapping All later
	 * reuses the existing all instance, so its state is kept.
	 */
	private void changeFragment(MediaType type) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (type) {
		case MUSIC_ALL:
			if (mAllMusicFragment == null) {
				mAllMusicFragment = new MusicContentFragment(MediaType.MUSIC_ALL);
				ft.add(R.id.music_fragment, mAllMusicFragment,"all_music");
			}
			break;

		case MUSIC_ALBUM:
			if (mAlbumMusicFragment == null) {
				mAlbumMusicFragment = new MusicContentFragment(MediaType.MUSIC_ALBUM);
				ft.add(R.id.music_fragment, mAlbumMusicFragment,"album_music");
			}
			break;

		case MUSIC_ARTIST:
			if (mArtistMusicFragment == null) {
				mArtistMusicFragment = new MusicContentFragment(MediaType.MUSIC_ARTIST);
				ft.add(R.id.music_fragment, mArtistMusicFragment,"artist_music");
			}
			break;

		case MUSIC_DIR:
			if (mFolderMusicFragment == null) {
				mFolderMusicFragment = new MusicContentFragment(MediaType.MUSIC_DIR);
				ft.add(R.id.music_fragment, mFolderMusicFragment,"folder_music");
			}
			break;
            default:
                break;
		}

		// The hide/show step runs after the add step, so a fragment added in this same transaction
		// can be shown at once.
		switch (type) {
		case MUSIC_ALL:

			if (mAlbumMusicFragment != null) {
				ft.hide(mAlbumMusicFragment);
			}

			if (mArtistMusicFragment != null) {
				ft.hide(mArtistMusicFragment);
			}

			if (mFolderMusicFragment != null) {
				ft.hide(mFolderMusicFragment);
			}

			if (mAllMusicFragment != null) {
				ft.show(mAllMusicFragment);
			}

			break;

		case MUSIC_ALBUM:

			if (mAllMusicFragment != null) {
				ft.hide(mAllMusicFragment);
			}


			if (mArtistMusicFragment != null) {
				ft.hide(mArtistMusicFragment);

			}

			if (mFolderMusicFragment != null) {
				ft.hide(mFolderMusicFragment);
			}
			if (mAlbumMusicFragment != null) {
				ft.show(mAlbumMusicFragment);
			}

			break;

		case MUSIC_ARTIST:

			if (mAllMusicFragment != null) {
				ft.hide(mAllMusicFragment);
			}
			if (mAlbumMusicFragment != null) {
				ft.hide(mAlbumMusicFragment);
			}

			if (mFolderMusicFragment != null) {
				ft.hide(mFolderMusicFragment);

			}

			if (mArtistMusicFragment != null) {
				ft.show(mArtistMusicFragment);
			}

			break;

		case MUSIC_DIR:

			if (mAllMusicFragment != null) {
				ft.hide(mAllMusicFragment);
			}
			if (mAlbumMusicFragment != null) {
				ft.hide(mAlbumMusicFragment);

			}

			if (mArtistMusicFragment != null) {
				ft.hide(mArtistMusicFragment);
			}
			if (mFolderMusicFragment != null) {
				ft.show(mFolderMusicFragment);
			}

			break;
            default:
                break;
		}
		ft.commit();
	}

	/**
	 * The selected label turns blue and the other three white; an unrecognised id leaves every
	 * color unchanged.
	 */
	private void setTextColorFocus(int id) {
		switch (id) {
		case R.id.textView_media_all:
			tv_all.setTextColor(Color.BLUE);
			tv_album.setTextColor(Color.WHITE);
			tv_artist.setTextColor(Color.WHITE);
			tv_folder.setTextColor(Color.WHITE);
			break;

		case R.id.textView_media_album:
			tv_album.setTextColor(Color.BLUE);
			tv_all.setTextColor(Color.WHITE);
			tv_artist.setTextColor(Color.WHITE);
			tv_folder.setTextColor(Color.WHITE);
			break;

		case R.id.textView_media_artist:
			tv_artist.setTextColor(Color.BLUE);
			tv_album.setTextColor(Color.WHITE);
			tv_all.setTextColor(Color.WHITE);
			tv_folder.setTextColor(Color.WHITE);
			break;

		case R.id.textView_media_folder:
			tv_folder.setTextColor(Color.BLUE);
			tv_album.setTextColor(Color.WHITE);
			tv_artist.setTextColor(Color.WHITE);
			tv_all.setTextColor(Color.WHITE);
			break;
            default:
                break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private Item generateNewItemWithNewRes(Item i) {
		String path = null;

		Iterator<Res> it = null;
		TmContentDirectoryService locator = new TmContentDirectoryService();
		String ipNow = locator.getIpAddress();
		if (ipNow == null) {
			return i;
		}

		it = i.getResources().iterator();
		while (it.hasNext()) {
			Res res = it.next();
			path = res.getValue();
			if (path != null) {
				break;
			}
		}

		if (path != null) {
			try {
				URI u = new URI(path);
				String host = u.getHost();
				// point the resources at this device's current address
				if (host != null && !host.equals(ipNow)) {
					String resPath = u.getPath();
					u = new URI("http", null, ipNow, UpnpClientService.SERVER_PORT,
							resPath, null, null);
					it = i.getResources().iterator();
					while (it.hasNext()) {
						Res res = it.next();
						res.setValue(u.toString());
					}
				}
				Log.e(TAG, "PATH:" + u.toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		}

		return i;

	}

	private void stopSearchVideo() {

	}

	/**
	 * Returns the external storage directory when the state check passes; otherwise it returns the
	 * root "/".
	 */
	private String getExternalStoragePath() {
		String path = null;
		String filelng = null;
		filelng = Environment.getExternalStorageState();
		if ("mounted".endsWith(filelng)) {
			File file = Environment.getExternalStorageDirectory();
			path = file.getAbsolutePath();
		} else {
			return "/";
		}
		return path;
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy...");
        unregisterReceiver(mBroadcastReceiver);
		// A screen left before the first tab was attached attaches none.
		task.cancel();

		stopSearchVideo();

		super.onDestroy();
	}

	/**
	 * A null path aborts. The title is the file name when the file exists, otherwise the whole
	 * path. An item of null means there is no IP or the path is empty, and nothing is pushed.
	 * mCurVideoList must already be set, as sendMusic does, because the play list is built from it
	 * before the push.
	 */
	public void sendMusicToPlayer(String path, int pos) {
		Log.e(TAG, "path == " + path);
		if (path == null) {
			return;
		}
		Item item;
		DIDLContent didl = new DIDLContent();

		String httpPath = convertToHttpPath(path);

		File file = new File(path);
		String title = path;
		if (file.exists()) {
			title = file.getName();
		}
		item = generateDefaultItem("audio/*", httpPath, title);
		
		if (item == null) {
			return;
		}

		List<Item> play_list = new ArrayList<Item>();
		for (VideoList.LocalVideoItem v : mCurVideoList.getLocalVideoItems()) {
			Item listItem = generateDefaultItem("audio/*", convertToHttpPath(v.getFilePath()), v.getFileName());
			play_list.add(listItem);
		}
		// The play list and the start position are stored before the push task starts.
		PlayItemList.getinstance().setlist(play_list, pos);
		new pushTask().execute(item);

	}

	private Item generateDefaultItem(String mimeType, String path, String title) {
		Res res = null;
		Item item = null;

		if (path == null || "".equals(path)) {
			return item;
		}

		String id = "unknown";
		String parent = "unknown";
		String creator = "unknown";
		String album = "unknown";

		res = new Res(new MimeType(mimeType.substring(0, mimeType.indexOf('/')),
				mimeType.substring(mimeType.indexOf('/') + 1)), 1000l, path);
		URI uri = null;

		// An unparsable path leaves the import URI null, but the item is still built.
		try {
			uri = new URI(path);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		res.setImportUri(uri);

		res.setDuration("0:0:0");
		if ("video".equalsIgnoreCase(mimeType.substring(
				0, mimeType.indexOf('/')))) {
			item = new VideoItem(id, parent, title, creator, res);
		} else if ("audio".equalsIgnoreCase(mimeType.substring(
				0, mimeType.indexOf('/')))) {
			item = new MusicTrack(id, parent, title, creator, album, creator,
					res);
		} else if ("image".equalsIgnoreCase(mimeType
				.substring(0, mimeType.indexOf('/')))) {
			item = new ImageItem(id, parent, title, creator, res);
		}
		return item;
	}

	private String convertToHttpPath(String path) {
		String httpPath = null;
		URI httpUri = null;
		String ipa = null;

		TmContentDirectoryService locator = new TmContentDirectoryService();
		ipa = locator.getIpAddress();
		if (ipa == null) {
			return httpPath;
		}

		if (path == null || "".equals(path)) {
			return httpPath;
		}

		if (path.startsWith("file://")) {
			path = path.replace("file://", "");
		} else if (path.startsWith("content://")) {
			path = path.replace("content://", "");
		} else if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		try {
			httpUri = new URI("http", null, ipa, UpnpClientService.SERVER_PORT,
					path, null, null);
			Log.e(TAG + "@@@@@@@@@@", "conver to http path = " + httpUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (httpUri == null) {
			httpPath = null;
		} else {
			httpPath = httpUri.toString();
		}

		return httpPath;
	}

	/**
	 * Set by sendMusic just before sendMusicToPlayer reads it to build the play list.
	 */
	private VideoList mCurVideoList;

	private BrowseLocalMedia mLocalMedia;

	@Override
	public void sendMusic(String url, int pos, VideoList list) {
		mCurVideoList = list;
		sendMusicToPlayer(url, pos);
	}

	@Override
	public void pushExecute(Item item) {
		new pushTask().execute(generateNewItemWithNewRes(item));
	}

	/**
	 * doInBackground builds the DIDL XML and takes the first resource's URL, then starts
	 * UpnpClientService with ACTION_PUSH and the extras "uri" and "meta". onPostExecute, on the UI
	 * thread, shows the progress dialog and arms the timeout unless the result has already
	 * arrived.
	 */
	private class pushTask extends AsyncTask<Item, Void, Void> {

		@Override
		protected Void doInBackground(Item... item) {
			Item i = item[0];

			String meta = null;
			String url = null;
			DIDLContent didl = new DIDLContent();
			didl.addItem(i);
			if (i.getFirstResource() == null) {
				url = null;
			} else {
				url = i.getFirstResource().getValue();
			}

			// If generation fails, meta stays null and the service is still started with a null
			// "meta" extra.
			try {
				meta = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared before startService so that a fast result for this push, which sets the flag
			// to true, is not overwritten afterwards and followed by a false timeout toast.
			synchronized (mLock) {
				mPushDone = false;
			}

            Intent intent = new Intent();
            intent.putExtra("uri", url);
            intent.putExtra("meta", meta);
            intent.setClassName("com.alvovo.vadb",
                    "com.alvovo.vadb.upnpclient.UpnpClientService");
            intent.setAction(ACTION_PUSH);
            startService(intent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If dealPushResult already ran, no dialog is shown and no timeout is armed. Removing
			// the pending timeout first leaves at most one queued at a time.
			if (!mPushDone) {
                if (mDialog != null) {
                    mDialog.show(R.string.push_msg);
                }
                // if no push result arrives within 15 seconds, show a push time out message
                mHandler.removeMessages(MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT,
                        15000);
			}
			super.onPostExecute(result);
		}
	}
}
