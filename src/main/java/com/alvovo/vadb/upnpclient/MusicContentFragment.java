/*
 * Shows the device's local music in one of four views, picked by the MediaType passed at
 * construction: every track, tracks grouped by album, tracks grouped by artist, or folders holding
 * music files. onAttach restores the type and takes the host activity as the playback listener,
 * then onCreate starts a BrowseMediaContentThread. That thread queries MediaStore or walks
 * external storage and posts each display row as a HashMap message to mHandler, which appends it
 * to the matching adapter on the main thread. The worker also keeps a parallel list of playable
 * objects in the same order as the rows, so a tapped row position indexes both. Taps either hand a
 * track to the listener and PlayItemList, open LocalVideoActivity for an album or artist, or flip
 * the folder view to the files of the chosen folder.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.LocalMusicActivity.MediaType;
import com.alvovo.vadb.upnpclient.data.BrowseLocalMedia;
import com.alvovo.vadb.upnpclient.data.MyViewFlipper;
import com.alvovo.vadb.upnpclient.data.TmContentItem;
import com.alvovo.vadb.upnpclient.data.TmMediaAdapter;
import com.alvovo.vadb.upnpclient.data.VideoList;
import com.alvovo.vadb.upnpclient.data.VideoList.LocalVideoItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class MusicContentFragment extends Fragment {

    private final static String TAG = "AllMusicFragment";

    private View mView;
    private View view_all;
    private View view_album;
    private View view_artist;
    private View view_folder;

    /**
     * Each list is bound to one of the data lists below, and row positions in it index both that
     * data list and its matching content-item list.
     */
    private ListView lv_all;
    private ListView lv_album;
    private ListView lv_artist;
    private ListView lv_musicDir;
    private ListView lv_musicDirItem;

    /**
     * Only the thread for this fragment's own type is started, so at most one of these four is
     * set.
     */
    private BrowseMediaContentThread mBrowseAllMusicThread;
    private BrowseMediaContentThread mBrowseAlbumMusicThread;
    private BrowseMediaContentThread mBrowseArtistMusicThread;
    private BrowseMediaContentThread mBrowseDirMusicThread;

    private TmMediaAdapter mAllMusicAdapter;
    /**
     * Rows are only ever appended here on the main thread, from mHandler.
     */
    private ArrayList<HashMap<String, Object>> mAllMusicData = new ArrayList<HashMap<String, Object>>();
    /**
     * Filled by the worker thread in the same order as mAllMusicData, so row i of lv_all and item
     * i here describe the same track.
     */
    ArrayList<TmContentItem> mContentItems = new ArrayList<TmContentItem>();
    
    private TmMediaAdapter mAlbumMusicAdapter;
    private ArrayList<HashMap<String, Object>> mAlbumMusicData = new ArrayList<HashMap<String, Object>>();
    ArrayList<TmContentItem> mAlbumContentItems = new ArrayList<TmContentItem>();
    
    private TmMediaAdapter mArtistMusicAdapter;
    private ArrayList<HashMap<String, Object>> mArtistMusicData = new ArrayList<HashMap<String, Object>>();
    ArrayList<TmContentItem> mArtistContentItems = new ArrayList<TmContentItem>();
    
    TmMediaAdapter mMusicDirAdapter;
	private ArrayList<HashMap<String, Object>> mMusicDirData = new ArrayList<HashMap<String, Object>>();
    TmMediaAdapter mMusicDirItemAdapter;
	private ArrayList<HashMap<String, Object>> mMusicDirItemData = new ArrayList<HashMap<String, Object>>();
	/**
	 * -1 until the folder view is built, then 0 while the folder list shows and 1 while the files
	 * of one folder show.
	 */
	private int mCurrentLayoutState = -1;

	/**
	 * Filled by the worker in the same order as the rows in mMusicDirData, so a folder row's
	 * position picks its VideoList.
	 */
	private ArrayList<VideoList> mMusicDirList = new ArrayList<VideoList>();

	private Activity mActivity;

	/**
	 * Used as the parent ID of the DIDL objects built for each view.
	 */
	private static final String MUSIC_ALL = "music.all";

	private static final String MUSIC_ALBUMS = "music.albums";

	private static final String MUSIC_ARTISTS = "music.artists";

	/**
	 * The ONE codes carry one row map in msg.obj; the NONE codes report that browsing found
	 * nothing to show.
	 */
	private static final int MSG_BROWSE_MUSIC_ALL_ONE = 1001;

	private static final int MSG_BROWSE_MUSIC_ALBUM_ONE = 1002;

	private static final int MSG_BROWSE_MUSIC_ARTIST_ONE = 1003;

	private static final int MSG_BROWSE_MUSIC_FOLDER_ONE = 1004;

	private static final int MSG_UPDATE_ITEM_FOLDER = 1024;

	private static final int MSG_UPDATE_ITEM_FOLDER_ITEM = 1025;

	private static final int MSG_BROWSE_MUSIC_ALL_NONE = 1005;

	private static final int MSG_BROWSE_MUSIC_ALBUM_NONE = 1006;

	private static final int MSG_BROWSE_MUSIC_ARTIST_NONE = 1007;

	private static final int MSG_BROWSE_MUSIC_FOLDER_NONE = 1008;

	private MyViewFlipper mFlipper;

	private LinearLayout backToPrevious;

	/**
	 * The folder opened last, so taps in the file list can find the path behind a row.
	 */
	private VideoList mCurVideoList;
	
	private MediaType mType;

	private PushMusicToPlayListener mPushMusicToPlay;

	/**
	 * Read from a string resource in onAttach and passed to MyFilter2 when folders are searched.
	 */
	private String extensions;

	/**
	 * Each background view is hidden once the first result, or an empty result, arrives for its
	 * list.
	 */
	private View allMusicBackground;

	private View albumMusicBackground;

	private View artistMusicBackground;

	private View folderMusicBackground;
	
	/**
	 * Built with the no-argument constructor, so it runs its messages on the looper of the thread
	 * that creates the fragment; all adapter and view changes from the worker go through it.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
	        	// The adapter is made lazily on the first row, since initViews may have bound a
	        	// null adapter when the view came before any data.
	        	case MSG_BROWSE_MUSIC_ALL_ONE:
	        	{
	        		if (mAllMusicAdapter == null) {
						mAllMusicAdapter = new TmMediaAdapter(mActivity,
			 					mAllMusicData);
						lv_all.setAdapter(mAllMusicAdapter);
	                }
	        		if (allMusicBackground.getVisibility() == View.VISIBLE) {
						allMusicBackground.setVisibility(View.INVISIBLE);
					}
					// The map was built by the worker and is not touched by it after sending, so
					// it can be appended as it is.
					HashMap<String, Object> map_all = (HashMap<String, Object>) msg.obj;
					if (map_all != null) {
						mAllMusicData.add(map_all);
						mAllMusicAdapter.notifyDataSetChanged();
					}
					
	                break;
                }
	        	case MSG_BROWSE_MUSIC_ALBUM_ONE:
	        	{
	        		
	        		if (mAlbumMusicAdapter == null) {
	        			mAlbumMusicAdapter = new TmMediaAdapter(mActivity,
			 					mAlbumMusicData);
						lv_album.setAdapter(mAlbumMusicAdapter);
	                }
	        		if (albumMusicBackground.getVisibility() == View.VISIBLE) {
						albumMusicBackground.setVisibility(View.INVISIBLE);
					}
					HashMap<String, Object> map_album = (HashMap<String, Object>) msg.obj;
					if (map_album != null) {
						
						mAlbumMusicData.add(map_album);
						mAlbumMusicAdapter.notifyDataSetChanged();
						
					}
					
	                break;
                }
	        	case MSG_BROWSE_MUSIC_ARTIST_ONE:
	        	{
	        		
	        		if (mArtistMusicAdapter == null) {
	        			mArtistMusicAdapter = new TmMediaAdapter(mActivity,
			 					mArtistMusicData);
	        			lv_artist.setAdapter(mArtistMusicAdapter);
	                }
	        		if (artistMusicBackground.getVisibility() == View.VISIBLE) {
						artistMusicBackground.setVisibility(View.INVISIBLE);
					}
					HashMap<String, Object> map_artist = (HashMap<String, Object>) msg.obj;
					if (map_artist != null) {
						mArtistMusicData.add(map_artist);
						mArtistMusicAdapter.notifyDataSetChanged();
					}
					
	                break;
                }
	        	// No adapter is made here: mMusicDirAdapter is created in initViews, so this case
	        	// depends on the folder view having been built before its first row is handled.
	        	case MSG_BROWSE_MUSIC_FOLDER_ONE:
	        	{
	        		
	        		if (folderMusicBackground.getVisibility() == View.VISIBLE) {
						folderMusicBackground.setVisibility(View.INVISIBLE);
					}
	        		HashMap<String, Object> map_folder = (HashMap<String, Object>) msg.obj;
					if (map_folder != null) {
						mMusicDirData.add(map_folder);
						mMusicDirAdapter.notifyDataSetChanged();
					}
					
					
	                break;
                }
	        	case MSG_BROWSE_MUSIC_ALL_NONE:
	        	{
	        		if (allMusicBackground.getVisibility() == View.VISIBLE) {
						allMusicBackground.setVisibility(View.INVISIBLE);
					}
					break;
				}
	        	// An empty album result still gets an adapter, bound over an empty list.
	        	case MSG_BROWSE_MUSIC_ALBUM_NONE:
	        	{
	        		if (mAlbumMusicAdapter == null) {
	        			mAlbumMusicAdapter = new TmMediaAdapter(mActivity,
			 					mAlbumMusicData);
						lv_album.setAdapter(mAlbumMusicAdapter);
	                }
					break;
				}
	        	case MSG_BROWSE_MUSIC_ARTIST_NONE:
	        	{
	        		if (artistMusicBackground.getVisibility() == View.VISIBLE) {
						artistMusicBackground.setVisibility(View.INVISIBLE);
					}
					break;
				}
	        	case MSG_BROWSE_MUSIC_FOLDER_NONE:
	        	{
	        		if (artistMusicBackground.getVisibility() == View.VISIBLE) {
						artistMusicBackground.setVisibility(View.INVISIBLE);
					}
					break;
				}
	        	// Refreshes the list after rows were added directly to the data list on the main
	        	// thread.
	        	case MSG_UPDATE_ITEM_FOLDER:
	        	{
	        		folderMusicBackground.setVisibility(View.INVISIBLE);
					mMusicDirAdapter.notifyDataSetChanged();
					break;
				}
	        	case MSG_UPDATE_ITEM_FOLDER_ITEM:
	        	{
	        		folderMusicBackground.setVisibility(View.INVISIBLE);
					mMusicDirItemAdapter.notifyDataSetChanged();
					break;
				}
	            default:
	                break;
            }
		}
		
	};
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_to_parent:
				{
					/*
					* 避坑，无论谁在调用switchLayoutStateTo，都要注意当前
					* mCurrentLayoutState的可能取值，并要注意所有可能的mCurrentLayoutState
					* 值之间的相互路径关系。
					* */
					switchLayoutStateTo(0);
					break;
				}
				default:
					break;
			}
			
		}
		
	};

	/**
	 * Chooses the action by which list was tapped; for the MediaStore lists the row's "type"
	 * string then decides between opening a group and playing a track.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.equals(lv_all)) {
				HashMap<String, Object> map = mAllMusicData.get(position);
				String type = (String) map.get("type");
				String s = (String) map.get("id");
				// A MusicTrack row's type is its DIDL class, which contains "object.item", so it
				// takes the play branch below.
				if (type
						.contains("object.container")) {
				} else if (type
						.contains("object.item")) {	
					// Relies on mContentItems being in the same order as mAllMusicData.
					TmContentItem content = mContentItems.get(position);
					Item item = (Item) content.getContent();
					if (mPushMusicToPlay != null) {
						mPushMusicToPlay.pushExecute(item);
					}

					// Hands the whole list and the tapped position to PlayItemList, so playback
					// can move on from this track.
					PlayItemList.getinstance().setlist1(mContentItems, position);
					int setindex = position;
					PlayItemList.getinstance().setIndex(setindex);
				}
			} else if(parent.equals(lv_album)) {
				Log.e(TAG, "lv_album...");
				HashMap<String, Object> map = mAlbumMusicData
						.get(position);
				String type = (String) map.get("type");
				String type_id = (String) map.get("id");
				String type_title = (String) map.get("title");
				// Album rows carry the type "music_album", set in browseMusicAlbums rather than
				// the container's own class.
				if (type
						.contains("music_album")) {
					Intent intent = new Intent(mActivity,
							LocalVideoActivity.class);

					// The extra holds the kind, the container id such as "MUSIC_ALBUM:<name>", and
					// the shown title with its count.
					intent.putExtra("type_and_id",
							new String[] { "music_album",
									type_id, type_title });
					startActivity(intent);
				} else if (type
						.contains("object.item")) {	
					TmContentItem content = mAlbumContentItems.get(position);
					Item item = (Item) content.getContent();
					if (mPushMusicToPlay != null) {
						mPushMusicToPlay.pushExecute(item);
					}

					PlayItemList.getinstance().setlist1(mAlbumContentItems, position);
					int setindex = position;
					PlayItemList.getinstance().setIndex(setindex);
				}
			} else if(parent.equals(lv_artist)) {
				Log.e(TAG, "lv_artist...");
				HashMap<String, Object> map = mArtistMusicData
						.get(position);
				String type = (String) map.get("type");
				String type_id = (String) map.get("id");
				String type_title = (String) map.get("title");
				if (type
						.contains("music_artist")) {
					Intent intent = new Intent(mActivity,
							LocalVideoActivity.class);

					intent.putExtra("type_and_id",
							new String[] { "music_artist",
									type_id, type_title });
					startActivity(intent);
				} else if (type
						.contains("object.item")) {
					TmContentItem content = mArtistContentItems
							.get(position);
					Item item = (Item) content.getContent();
					if (mPushMusicToPlay != null) {
						mPushMusicToPlay.pushExecute(item);
					}

					PlayItemList.getinstance().setlist1(mArtistContentItems, position);
					int setindex = position;
					PlayItemList.getinstance().setIndex(setindex);
				}
			} else if (parent.equals(lv_musicDir)) {
				// Flips from the folder list to the file list when the state was 0.
				switchLayoutStateTo(1);
				// The file rows are rebuilt from scratch on every folder tap, so rows of a folder
				// opened earlier don't remain.
				mMusicDirItemData.clear();
				VideoList list = mMusicDirList.get(position);
				mCurVideoList = list;
				for (LocalVideoItem item : list.getLocalVideoItems()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", item.getFileName());
					// The file size string goes under the "artist" key so the shared row layout
					// shows it as the second line.
					map.put("artist", item.getFileSize());
					map.put("type", "object.item.audioItem");
					mMusicDirItemData.add(map);
				}
				// The refresh is posted rather than called, so it runs after this click has been
				// handled.
				mHandler.sendEmptyMessage(MSG_UPDATE_ITEM_FOLDER_ITEM);
			} else if(parent.equals(lv_musicDirItem)) {
				Log.e(TAG, "music dir item" + position);
				if (mCurVideoList == null) {
					return;
				}
				// Guards against a position past the end; with 3 files, position 3 gives 3 < 4 and
				// returns.
				if (mCurVideoList.getSize() < position+1) {
					return;
				}
				LocalVideoItem item = mCurVideoList.getLocalVideoItems().get(position);
				if (item == null) {
					return;
				}
				if (mPushMusicToPlay != null) {
					// Folder files are sent by path along with their list, unlike MediaStore
					// tracks, which go through pushExecute.
					mPushMusicToPlay.sendMusic(item.getFilePath(), position, mCurVideoList);
				}
			}
			
		}

	};
	
	/**
	 * The host activity must implement this, since onAttach casts it directly.
	 */
	public interface PushMusicToPlayListener
    {
        public void sendMusic(String filePath, int listPosition,
                VideoList videoList);
        
        public void pushExecute(Item item);
    }
	
	/**
	 * Builds the view for one type and wires its click listeners; the three MediaStore types share
	 * one layout, while MUSIC_DIR uses a flipper holding a folder list and a file list, and any
	 * other type gives null.
	 */
	private View initViews(LayoutInflater mInflater, MediaType type) {
		View view = null;
		switch (type) {
		case MUSIC_ALL:
		{
			view_all = mInflater.inflate(R.layout.local_video_page, null,
					false);
			lv_all = (ListView) view_all.findViewById(R.id.listView_media_list);
	        lv_all.setOnItemClickListener(onItemClickListener);
	        // A view made again for a kept fragment shows the rows it already has.
	        lv_all.setAdapter(mAllMusicAdapter);
	        allMusicBackground = view_all.findViewById(R.id.search_backgroud);
	        view = view_all;
	        break;
		}
		case MUSIC_ALBUM:
		{
			view_album = mInflater.inflate(R.layout.local_video_page, null,
					false);
			lv_album = (ListView) view_album.findViewById(R.id.listView_media_list);
	        lv_album.setOnItemClickListener(onItemClickListener);
	        // A view made again for a kept fragment shows the rows it already has.
	        lv_album.setAdapter(mAlbumMusicAdapter);
	        albumMusicBackground = view_album.findViewById(R.id.search_backgroud);
	        view = view_album;
	        break;
		}
		case MUSIC_ARTIST:
		{
			view_artist = mInflater.inflate(R.layout.local_video_page, null,
					false);
			lv_artist = (ListView) view_artist.findViewById(R.id.listView_media_list);
	        lv_artist.setOnItemClickListener(onItemClickListener);
	        // A view made again for a kept fragment shows the rows it already has.
	        lv_artist.setAdapter(mArtistMusicAdapter);
	        artistMusicBackground = view_artist.findViewById(R.id.search_backgroud);
	        view = view_artist;
	        break;
		}
		case MUSIC_DIR:
		{
			view_folder = mInflater.inflate(R.layout.local_music_folder, null,
					false);
			folderMusicBackground = view_folder.findViewById(R.id.search_backgroud);
			//初始化Flipper，和backToParent的putong click event
	        lv_musicDir = (ListView) view_folder.findViewById(R.id.listView_music_dir);
	        
	        // Unlike the other types, both folder adapters are made here, before any rows arrive.
	        mMusicDirAdapter = new TmMediaAdapter(mActivity, mMusicDirData);
	        lv_musicDir.setAdapter(mMusicDirAdapter);
	        lv_musicDir.setOnItemClickListener(onItemClickListener);
	        
	        lv_musicDirItem = (ListView) view_folder.findViewById(R.id.listView_music_item);
	        mMusicDirItemAdapter = new TmMediaAdapter(mActivity, mMusicDirItemData);
	        lv_musicDirItem.setAdapter(mMusicDirItemAdapter);
	        lv_musicDirItem.setOnItemClickListener(onItemClickListener);
	        
	        mFlipper = (MyViewFlipper) view_folder.findViewById(R.id.music_flipper);
	        // The flipper starts on its first child, the folder list, which state 0 stands for.
	        mCurrentLayoutState = 0;
	        
	        backToPrevious = (LinearLayout) view_folder.findViewById(R.id.back_to_parent);
	        backToPrevious.setOnClickListener(onClickListener);
	        view = view_folder;
	        break;
		}
		default:
			break;
		}
        
		
		return view;
	}

	/**
	 * Meant for code that creates the fragment itself; the type in the field is used until
	 * onAttach reads it back from the arguments.
	 */
	public MusicContentFragment(MediaType type) {
		mType = type;
		// Also kept in the arguments, which a fragment that the system recreates gets back.
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	/** For the system, which recreates the fragment with its arguments. */
	public MusicContentFragment() {
	}
	
	/**
	 * Moves the flipper only by one step at a time: 0 to 1 calls showNext and 1 to 0 calls
	 * showPrevious, while a jump of two or more only records the new state without flipping.
	 */
	public void switchLayoutStateTo(int switchTo) {
		if (switchTo != mCurrentLayoutState) {
			if (switchTo > mCurrentLayoutState)
			{
				switch(switchTo - mCurrentLayoutState)
				{
					case 1:
						mFlipper.showNext();
						break;
					default:
						break;
				}
			}
			else
			{
				switch(mCurrentLayoutState - switchTo)
				{
					case 1:
						mFlipper.showPrevious();
						break;
					default:
						break;
				}
			}
			// Recorded even when no flip happened, so later calls measure from this value.
			mCurrentLayoutState = switchTo;
		}
	}
	
	private void browseArtistMusic() {
		mBrowseArtistMusicThread = new BrowseMediaContentThread(
				MediaType.MUSIC_ARTIST);
		mBrowseArtistMusicThread.start();
	}

	private void browseAlbumsMusic() {
		mBrowseAlbumMusicThread = new BrowseMediaContentThread(
				MediaType.MUSIC_ALBUM);
		mBrowseAlbumMusicThread.start();
	}

	private void browseAllMusic() {
		mBrowseAllMusicThread = new BrowseMediaContentThread(MediaType.MUSIC_ALL);
		mBrowseAllMusicThread.start();
	}
	

	
	/**
	 * Starts a recursive folder search from external storage, or from the root when it isn't
	 * mounted.
	 */
	private void browseMusicDir() {
		String searchPath = getExternalStoragePath();
		if (searchPath != null) {
			mBrowseDirMusicThread = new BrowseMediaContentThread(
					MediaType.MUSIC_DIR, searchPath);
			mBrowseDirMusicThread.start();
		}
	}

	private String getExternalStoragePath() {
		String state = android.os.Environment.getExternalStorageState();
		String path = null;
		// Passes when the state string is MEDIA_MOUNTED; any other state falls back to "/".
		if (android.os.Environment.MEDIA_MOUNTED.endsWith(state)) {
			path = android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			path = "/";
		}
		return path;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView...");
		
		//init Views
        mView = initViews(inflater, mType);
		return mView;
	}
	
	/**
	 * Runs before onCreate, so mType, mActivity and extensions are set before startBrowseMedia
	 * uses them.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.e(TAG, "onAttach...");
		// Throws ClassCastException if the host activity doesn't implement
		// PushMusicToPlayListener.
		mPushMusicToPlay = (PushMusicToPlayListener) activity;
		mActivity = activity;
		// Overwrites mType from the arguments, which is how a fragment made through the
		// no-argument constructor gets its type; getArguments() must therefore have been set.
		mType = (LocalMusicActivity.MediaType) getArguments().getSerializable("type");
		extensions = getResources().getString(R.string.music_extensions);
		super.onAttach(activity);
	}
	
	/**
	 * Picks the one browse that matches this fragment's type.
	 */
	private void startBrowseMedia() {
		switch (mType) {
		case MUSIC_ALL:
		{
			browseAllMusic();
			break;
		}
		case MUSIC_ALBUM:
		{
			browseAlbumsMusic();
			break;
		}
		case MUSIC_ARTIST:
		{
			browseArtistMusic();
			break;
		}
		case MUSIC_DIR:
		{
			browseMusicDir();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate...");
		// Browsing starts on every onCreate, so a fragment the system recreates searches again
		// from the start into its fresh lists.
		startBrowseMedia();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy...");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "onDestroyView...");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.e(TAG, "onDetach()...");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause()...");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume()...");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e(TAG, "onStart()...");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(TAG, "onStop()...");
		super.onStop();
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Runs one browse off the main thread; results reach the UI only through mHandler messages,
	 * while the content-item lists are appended directly from this thread.
	 */
	private class BrowseMediaContentThread extends Thread {

		private MediaType media_type;

		private String file_path;

		/**
		 * Volatile so a stop set from another thread is seen here; the walk checks it before
		 * posting rows and ends at the next check.
		 */
		private volatile boolean stopped = false;
		
		public BrowseMediaContentThread(MediaType type) {
			media_type = type;
		}

		public BrowseMediaContentThread(MediaType type, String filepath) {
			media_type = type;
			file_path = filepath;
		}
		
		public void stopThread() {
			this.stopped = true;
		}
		
		@Override
		public void run() {
			switch (media_type) {
			case MUSIC_ALL: {
				browseMusicAll();
				break;
			}
			case MUSIC_ALBUM: {
				browseMusicAlbums();
				break;
			}
			case MUSIC_ARTIST: {
				browseMusicArtists();
				break;
			}
			case MUSIC_DIR: {
				browseDirMusic();
				break;
			}
			default:
				break;
			}
		}
		
		/**
		 * Reads every audio row from MediaStore, builds a MusicTrack whose resource URL serves the
		 * file over HTTP from this device, and posts one display row per track.
		 */
		public void browseMusicAll() {
			Log.e("$$$$$$$$$$", "browseMusicAll...");
			BrowseLocalMedia local = new BrowseLocalMedia(mActivity);
			String ipAddress = local.getIpAddress();
			// Without an IP address no URL can be built, so only the empty-result message is sent.
			if (ipAddress == null) {
				mHandler.sendEmptyMessage(MSG_BROWSE_MUSIC_ALL_NONE);
				return;
			}
			Cursor cursor = null;
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			String[] audioColumns = {
					AudioColumns._ID,
					AudioColumns.TITLE,
					AudioColumns.DATA,
					AudioColumns.ARTIST,
					AudioColumns.DATE_ADDED,
					AudioColumns.MIME_TYPE,
					AudioColumns.SIZE,
					AudioColumns.DURATION,
					AudioColumns.ALBUM,
			};
			ContentResolver audioContentResolver = mActivity.getContentResolver();
			try {
				// getColumnIndexOrThrow below throws IllegalArgumentException if any requested
				// column is absent from the result.
				cursor = audioContentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, null, null, null);
				int audio_id_index = cursor.getColumnIndexOrThrow(AudioColumns._ID);
				int audio_title_index = cursor.getColumnIndexOrThrow(AudioColumns.TITLE);
				int audio_artist_index = cursor.getColumnIndexOrThrow(AudioColumns.ARTIST);
				int audio_path_index = cursor.getColumnIndexOrThrow(AudioColumns.DATA);
				int audio_size_index = cursor.getColumnIndexOrThrow(AudioColumns.SIZE);
				int audio_duration_index = cursor.getColumnIndexOrThrow(AudioColumns.DURATION);
				int audio_mimetype_index = cursor.getColumnIndexOrThrow(AudioColumns.MIME_TYPE);
				int audio_album_index = cursor.getColumnIndexOrThrow(AudioColumns.ALBUM);
				int audio_date_add_index = cursor.getColumnIndexOrThrow(AudioColumns.DATE_ADDED);
				// moveToFirst returns false for an empty cursor, so no rows are posted then; the
				// loop ends when moveToNext fails.
				if(cursor.moveToFirst()){
					while (true) {
						
						String musicId = cursor.getString(audio_id_index);
						String musicTitle = cursor.getString(audio_title_index);
						String musicArtist = cursor.getString(audio_artist_index);
						String musicPath = cursor.getString(audio_path_index);
						String musicAlbum = cursor.getString(audio_album_index);
						// DATE_ADDED is in seconds and Date takes milliseconds, hence the factor
						// of 1000.
						long date_add = cursor.getLong(audio_date_add_index) * 1000;
						Date date = new Date(date_add);
						String musicAdd_date = sf.format(date);
						String musicMimeType = cursor.getString(audio_mimetype_index);
						long musicSize = cursor.getLong(audio_size_index);
						long musicDuration = cursor.getLong(audio_duration_index);
						
						URI musicUri = null;
						try {
							// Builds an http URL on this device's address and the service port,
							// with the file's path as the URL path.
							musicUri = new URI("http", null, ipAddress, UpnpClientService.SERVER_PORT, musicPath, null, null);
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
						// Splits a MIME type such as "audio/mpeg" at the slash into "audio" and
						// "mpeg".
						Res res = new Res(new MimeType(musicMimeType.substring(0, musicMimeType.indexOf('/')), musicMimeType.substring(musicMimeType.indexOf('/') + 1)), musicSize, musicUri.toString());
						res.setImportUri(musicUri);
						
						// Splits milliseconds into hours, minutes and seconds: 3725000 gives 1, 2
						// and 5, shown as "01:02:05", while 125000 has no hours and shows as
						// "02:05".
						long int_musicDuration = musicDuration/3600000;
						long int_musicDuration2 = musicDuration%3600000/60000;
						long int_musicDuration3 = musicDuration%60000/1000;
						String str_musicDuration = (int_musicDuration == 0 ? "" : (int_musicDuration < 10 ? ("0" + int_musicDuration) : int_musicDuration) + ":") + (int_musicDuration2 < 10 ? ("0" + int_musicDuration2) : int_musicDuration2)
								+ ":" + (int_musicDuration3 < 10 ? ("0" + int_musicDuration3) : int_musicDuration3);
						res.setDuration(str_musicDuration);
						
						// The artist is passed both as the track's artist and as its creator,
						// which the row map below reads.
						MusicTrack musicTrack = new MusicTrack(musicId, MUSIC_ALL, musicTitle, musicArtist, musicAlbum, musicArtist, res);
						// Checked before posting, so a stop request leaves no row half-added.
						if (stopped) {
							return ;
						}
						String type = musicTrack.getClazz().getValue();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", musicTrack.getTitle());
						map.put("type", type);
						map.put("icon", null);
						map.put("id", musicTrack.getId());
						map.put("artist", musicTrack.getCreator());
						map.put("duration", str_musicDuration);
						if (stopped) {
							return ;
						}
						
						Message msg = new Message();
						msg.obj = map;
						msg.what = MSG_BROWSE_MUSIC_ALL_ONE;
						
						mHandler.sendMessage(msg);
						// Appended after the row is posted, keeping this list in the same order as
						// the rows the handler adds.
						TmContentItem newContentItem = new TmContentItem(type, musicTrack, null);
						mContentItems.add(newContentItem);
						
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		/**
		 * Counts tracks per album name, then posts one container row per album titled with its
		 * count.
		 */
		public void browseMusicAlbums() {
			Log.e(TAG, "browseMusicAlbums...");
			ArrayList<HashMap<String, Object>> mMusicAlbumsList = new ArrayList<HashMap<String,Object>>();
			DIDLContent didlContent = new DIDLContent();
			Cursor cursor = null;
			String[] audioColumns = {
					AudioColumns.ALBUM,
			};
			ContentResolver audioContentResolver = mActivity.getContentResolver();
			try {
				cursor = audioContentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, null, null, null);
				int audio_album_index = cursor.getColumnIndexOrThrow(AudioColumns.ALBUM);
				if(cursor.moveToFirst()){
					while (true) {
						
						int index = -2;
						String musicAlbum = cursor.getString(audio_album_index);
						// Linear search, so grouping n tracks costs up to n times the number of
						// distinct albums; -1 means the album is new.
						index = findIndexByName(musicAlbum, "album", mMusicAlbumsList);
						if (index == -1) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", "MUSIC_ALBUM:" + musicAlbum);
							map.put("album", musicAlbum);
							map.put("num", "1");
							mMusicAlbumsList.add(map);
						} else {
							HashMap<String, Object> map = mMusicAlbumsList.get(index);
							// The count is stored as a string, so it is parsed, incremented and
							// stored back; tracks in A, B, A give A with "2" and B with "1".
							int num = Integer.parseInt((String) map.get("num"));
							map.put("num", Integer.toString(num+1));
						}
						
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Rows are posted in the order each album was first met in the cursor.
			if (mMusicAlbumsList.size() > 0) {
	        	for (HashMap<String, Object> map : mMusicAlbumsList) {
	    			// create Music container.
	            	Container container = new Container();
		  
	            	container.setId((String)map.get("id"));
	            	container.setParentID(MUSIC_ALBUMS);
	            	container.setClazz(new DIDLObject.Class("object.container"));
	            	container.setRestricted(true);
	            	container.setWriteStatus(WriteStatus.NOT_WRITABLE);
					container.setChildCount(0);
	            	// An album "A" with two tracks shows as "A(2)".
	            	container.setTitle((String)map.get("album") + "(" + (String)map.get("num") + ")");
		              
		            String type = container.getClazz().getValue();
	                TmContentItem newContentItem = new TmContentItem(type,
	                		container, null);
		            
		            HashMap<String, Object> map1 = new HashMap<String, Object>();
	            	map1.put("title", container.getTitle());
	            	// This type, not the container class, is what onItemClick checks to open the
	            	// album.
	            	map1.put("type", "music_album");
		            map1.put("icon", null);
	            	map1.put("id", container.getId());
	            	map1.put("artist", container.getCreator());
	            	if (stopped) {
						return ;
					}
	            	
	              	Message msg = new Message();
	              	msg.obj = map1;
	              	msg.what = MSG_BROWSE_MUSIC_ALBUM_ONE;
	              	mHandler.sendMessage(msg);
	              	mAlbumContentItems.add(newContentItem); 
				} 
	        	//end for
			} else {
				// Sent only when no album was found at all.
				mHandler.sendEmptyMessage(MSG_BROWSE_MUSIC_ALBUM_NONE);
			}
		}
		
		/**
		 * Same grouping as browseMusicAlbums, keyed by artist name and posting "music_artist"
		 * rows.
		 */
		public void browseMusicArtists() {
			Log.e(TAG, "browseMusicArtists...");
			ArrayList<HashMap<String, Object>> mMusicArtistsList = new ArrayList<HashMap<String,Object>>();
			Cursor cursor = null;
			String[] audioColumns = {
					AudioColumns.ARTIST,
			};
			ContentResolver audioContentResolver = mActivity.getContentResolver();
			try {
				cursor = audioContentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, null, null, null);
				int audio_artist_index = cursor.getColumnIndexOrThrow(AudioColumns.ARTIST);
				if(cursor.moveToFirst()){
					while (true) {
						
						int index = -2;
						String musicArtist = cursor.getString(audio_artist_index);
						index = findIndexByName(musicArtist, "artist", mMusicArtistsList);
						if (index == -1) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", "MUSIC_ARTIST:" + musicArtist);
							map.put("artist", musicArtist);
							map.put("num", "1");
							mMusicArtistsList.add(map);
						} else {
							HashMap<String, Object> map = mMusicArtistsList.get(index);
							int num = Integer.parseInt((String) map.get("num"));
							map.put("num", Integer.toString(num+1));
						}
						
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}


			if (mMusicArtistsList.size() > 0) {
	        	for (HashMap<String, Object> map : mMusicArtistsList) {
	    			// create Music container.
	            	Container container = new Container();
		  
	            	container.setId((String)map.get("id"));
	            	container.setParentID(MUSIC_ARTISTS);
	            	container.setClazz(new DIDLObject.Class("object.container"));
	            	container.setRestricted(true);
	            	container.setWriteStatus(WriteStatus.NOT_WRITABLE);
					container.setChildCount(0);
	            	container.setTitle((String)map.get("artist") + "(" + (String)map.get("num") + ")");
		              
		            String type = container.getClazz().getValue();
	                TmContentItem newContentItem = new TmContentItem(type,
	                		container, null);
		            
		            HashMap<String, Object> map1 = new HashMap<String, Object>();
	            	map1.put("title", container.getTitle());
	            	map1.put("type", "music_artist");
		            map1.put("icon", null);
	            	map1.put("id", container.getId());
	            	map1.put("artist", container.getCreator());
	            	if (stopped) {
						return ;
					}
	            	
	              	Message msg = new Message();
	              	msg.obj = map1;
	              	msg.what = MSG_BROWSE_MUSIC_ARTIST_ONE;
	              	mHandler.sendMessage(msg);
	              	mArtistContentItems.add(newContentItem); 
				} 
	        	//end for
			} else {
				mHandler.sendEmptyMessage(MSG_BROWSE_MUSIC_ARTIST_NONE);
			}
		}
		
		/**
		 * Validates the start path before searching: it must be non-empty, exist, be a directory
		 * and not be hidden.
		 */
		private void browseDirMusic() {
			String file_path_1 = file_path;
			if (file_path_1 == null || "".equals(file_path_1)) {
				return ;
			}
			if (stopped) {
				return ;
			}
			File file_1 = new File(file_path_1);
			boolean access = file_1.exists();
			boolean isHidden = file_1.isHidden();
			boolean isDirectory = file_1.isDirectory();
			if (access&&!isHidden&&isDirectory) {
			} else {
				return ;
			}
			searchVideoFile(file_1);
		}
		
		/**
		 * Depth-first walk: the files of this folder are collected and posted as one row before
		 * its subfolders are searched, so a parent's row comes before those of its children.
		 */
		private void searchVideoFile(File file) {
			if (stopped) {
				return ;
			}
			// The exact path "/sdcard" is skipped entirely, along with everything under it.
			if (!file.exists() || "/sdcard".equals(file.getAbsolutePath())) {
				return ;
			}
			
			// 对于当前目录中相关媒体后缀文件需要遍历当前所有文件
			File[] file_list = file.listFiles(new MyFilter2(extensions));
			
			// listFiles returns null when the folder can't be read, and then nothing below it is
			// searched.
			if (file_list != null) {
				
				VideoList tempList = new VideoList(file.getName(), file.getAbsolutePath());
				
				int i;
				for (i = 0; i < file_list.length; i++) {
					if (stopped) {
						return ;
					}
					// Directories and hidden files are left out of this folder's row; directories
					// are visited in the second loop.
					if (file_list[i].isDirectory()) {
						continue;
					}
					if (file_list[i].isHidden()) {
						continue;
					}

					// Stores the path, the formatted size and the file name for each file accepted
					// by MyFilter2.
					tempList.addLocalVideoItem(file_list[i].getAbsolutePath(), getFileSizeStr(file_list[i]) + "", file_list[i].getName());
				}

				// A folder with no matching files gets no row, though its subfolders are still
				// searched; "Music" with 3 files shows as "Music(3)".
				if (tempList.getSize() > 0) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", tempList.getDirName() + "(" + tempList.getSize() + ")");
					map.put("type", "music.list");
					map.put("artist", tempList.getDirPath());
					Message msg = new Message();
					msg.obj = map;
					msg.what = MSG_BROWSE_MUSIC_FOLDER_ONE;
					if (stopped) {
						return ;
					}
					mHandler.sendMessage(msg);
					// Appended after the row is posted, in the same order, so a row position in
					// lv_musicDir picks this list.
					mMusicDirList.add(tempList);
				}
				// Only directories that MyFilter2 let through are searched.
				for (i = 0; i < file_list.length; i++) {
					if (stopped) {
						return ;
					}
					if (file_list[i].isDirectory()) {
						searchVideoFile(file_list[i]);
					}
				}
			}
		}

		
		/**
		 * Formats a byte count with two decimals by cutting the string rather than rounding; the
		 * "000" padding keeps the cut in range when the float prints fewer decimals.
		 */
		public String getFileSizeStr(File file) {
			long fileSize = file.length();
			String filesize = "";
			int i;
			if (fileSize >= 1024 * 1024 * 1024) {
				// i is where the decimal point falls, so substring(0, i+3) keeps two digits after
				// it: 1536 bytes gives "1.5", padded to "1.5000", cut to "1.50", then " KB".
				i = String.valueOf(fileSize / (1024.0f * 1024f * 1024f)).indexOf(".");
				filesize = (fileSize / (1024.0f * 1024f * 1024f) + "000").substring(0, i+3)
			                + " GB";
			} else if (fileSize >= 1024 * 1024) {
				 i = String.valueOf(fileSize / (1024.0f * 1024f)).indexOf(".");
				 filesize = (fileSize / (1024.0f * 1024f) + "000").substring(0, i+3)
			                + " MB";
			} else if (fileSize >= 1024) {
				i = String.valueOf(fileSize / 1024.0f).indexOf(".");
				filesize = (fileSize / 1024.0f + "000").substring(0, i+3) + " KB";
			} else if (fileSize < 1024) {
				// Sizes under 1024 bytes are shown whole, such as "500 B".
				filesize = String.valueOf(fileSize) + " B";
			}
			return filesize;

		}
		
		/**
		 * Returns the index of the first map whose value under key equals name, or -1 if there is
		 * none.
		 */
		private int findIndexByName(String name, String key, ArrayList<HashMap<String, Object>> list) {
			int index = -1;
			for(int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = list.get(i);
				String folderPath = (String) map.get(key);
				// Calls equals on the stored value, not on the name being looked up.
				if (folderPath.equals(name)) {
					index = i;
					break;
				}
			}
			return index;
		}

	}


}
