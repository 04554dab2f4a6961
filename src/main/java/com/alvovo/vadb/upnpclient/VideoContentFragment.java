/*
 * Lists the device's local videos in one of two modes picked by the MediaType argument: a flat
 * list read from MediaStore (VIDEO_ALL) or a list of folders found by walking external storage,
 * each opening onto its files (VIDEO_DIR). onAttach reads the type and the host listener, onCreate
 * starts the matching worker thread, and onCreateView inflates the layout for that same type.
 * Workers build one HashMap row at a time (keys such as title, type, artist, icon, duration) and
 * post it to mHandler, which appends it to the adapter data on the thread that created the
 * handler. Taps either hand an Item to the host or pass a file path with its folder's VideoList.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.BrowseLocalMedia;
import com.alvovo.vadb.upnpclient.data.MyPagerAdapter;
import com.alvovo.vadb.upnpclient.data.MyViewFlipper;
import com.alvovo.vadb.upnpclient.data.TmContentItem;
import com.alvovo.vadb.upnpclient.data.TmMediaAdapter;
import com.alvovo.vadb.upnpclient.data.VideoList;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class VideoContentFragment extends Fragment {
	
	/**
	 * Callbacks the host activity must implement; onAttach casts the activity to this type, so a
	 * host without it fails with a ClassCastException.
	 */
	public interface PushVideoToPlayListener{
		void pushExecute(Item item);
		/**
		 * Gets the chosen file's path, its index inside list and the whole folder list, so the
		 * receiver can play neighbouring files.
		 */
		void sendVideo(String filepath,int playIndex,VideoList list);
	}
	
	/**
	 * Worker for VIDEO_DIR mode: it first collects every folder that holds matching files into its
	 * own list, then posts one MSG_BROWSE_DIR_VIDEO row per folder. stopped is checked between
	 * steps, so stopThread ends the walk or the posting early.
	 */
	private class SearchVideoInDirThread extends Thread{
		private volatile boolean stopped = false;
		private String dirPath = null;
		public SearchVideoInDirThread(String path){
			dirPath = path;
			list = new ArrayList<VideoList>();
		}
		
		private ArrayList<VideoList> list;
		
		public void stopThread(){
			stopped = true;
		}
		
		@Override
		public void run() {
			
			// An empty or null start path reports no media instead of walking anything.
			if (dirPath==null||"".equals(dirPath)) {
				mHandler.sendEmptyMessage(MSG_BROWSE_DIR_VIDEO_NO_MEDIA);
				return;
			}
			
			if (stopped) {
				return ;
			}
			File file = new File(dirPath);
			if (file.exists()&&!file.isHidden()&&file.isDirectory()) {
				searchVideoFile(file);
			}
			// No folder with a matching file leads to the "no items" message.
			if (list!=null&&list.size()>0) {
				if (list!=null&&list.size()>0) {
					for (VideoList l : list) {
						if (stopped) {
							return ;
						}
						// The folder is added to mVideoDirList before its row message is posted,
						// and messages are handled in order, so row N of lv_videoDir always
						// matches mVideoDirList index N when clicked.
						mVideoDirList.add(l);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The label is the folder name followed by getSize in parentheses, e.g.
						// Camera(4); the artist key carries the folder path and the type key holds
						// MUSIC_LIST.
						map.put("title", l.getDirName()+"("+l.getSize()+")");
						map.put("type", VideoContentFragment.MUSIC_LIST);
						map.put("artist",l.getDirPath());
						if (stopped) {
							return ;
						}
						Message msg = new Message();
						msg.obj=map;
						msg.what=VideoContentFragment.MSG_BROWSE_DIR_VIDEO;
						mHandler.sendMessage(msg);
					}
				}
			}else {
				mHandler.sendEmptyMessage(VideoContentFragment.MSG_BROWSE_DIR_VIDEO_NO_MEDIA);
			}
		}
		
		/**
		 * Depth-first walk: a folder's own files are recorded before its subfolders are entered,
		 * so a parent always precedes its children in list. The absolute path /sdcard is skipped
		 * together with everything beneath it.
		 */
		private void searchVideoFile(File file){
			
			if (stopped) {
				return ;
			}
			
			if (!file.exists()||"/sdcard".equals(file.getAbsolutePath())) 
				return;
			
			// listFiles returns null for a non-directory or an I/O error, which ends this branch;
			// only entries the filter returns are counted or descended into.
			File[] file_list = file.listFiles(new MyFilter2(extensions));
			
			if (file_list!=null) {
				
				VideoList tempList = new VideoList(file.getName(),file.getAbsolutePath());
				
				//查找文件夹下的视频列表
				for (int i=0;i<file_list.length;i++) {
					if (stopped) {
						return ;
					}
					// Directories are left to the second loop and hidden files are skipped, so
					// only visible files enter the folder's list.
					if (file_list[i].isDirectory()||file_list[i].isHidden()) {
						continue;
					}
					tempList.addLocalVideoItem(file_list[i].getAbsolutePath(),""+getFileSizeStr(file_list[i]), file_list[i].getName());
				}
				// A folder without matching files is not listed, but its subfolders are still
				// searched below.
				if (tempList.getSize()>0) {
					list.add(tempList);
				}
				for (int i=0;i<file_list.length;i++) {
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
		 * Picks the largest unit the size reaches (GB at 1024^3, MB at 1024^2, KB at 1024) and
		 * cuts the value to two decimals without rounding. Example: 1,572,864 bytes gives 1.5,
		 * padded to "1.5000", cut at the dot index 1 plus 3 to "1.50", returned as "1.50 MB"; 512
		 * bytes gives "512 B".
		 */
		public String getFileSizeStr(File file){  
			long size=file.length();  
            String fileSizeString = ""; 
            if (size>=1024*1024*1024){
                fileSizeString =String.valueOf(size/(float)(1024*1024*1024));
                int sub_index = fileSizeString.indexOf(".");
                // The appended zeros ensure two digits follow the dot even for whole values, e.g.
                // "2.0" becomes "2.000" and then "2.00".
                fileSizeString = (fileSizeString+"000").substring(0, sub_index+3)+" GB";
            }else if (size>=1024*1024&&size<1024*1024*1024){
                fileSizeString = String.valueOf(size/(float)(1024*1024));
                int sub_index = fileSizeString.indexOf(".");
                fileSizeString = (fileSizeString+"000").substring(0, sub_index+3)+" MB";
            }else if (size>=1024&&size<1024*1024){
                fileSizeString = String.valueOf(size/(float)1024);
                int sub_index = fileSizeString.indexOf(".");
                fileSizeString = (fileSizeString+"000").substring(0, sub_index+3)+" KB";
            }else if (size<1024){
            	 fileSizeString = String.valueOf(size)+" B";
            }
            return fileSizeString; 
		}
		
	}
	/**
	 * what codes posted by the worker threads and the click listener and dispatched in mHandler.
	 */
	private static final int MSG_BROWSE_DIR_VIDEO=1024;
	private static final int MSG_BROWSE_DIR_VIDEO_ITEM=1025;
	private static final int MSG_BROWSE_DIR_VIDEO_NO_MEDIA=1026;
	private static final int MSG_NO_MEDIA=1027;
	private static final int MSG_BROWSE_MEDIA_ONE = 1028;
	
	private static final String TAG = "VideoContentFragment";
	private static final java.lang.String MUSIC_ARTISTS = "music.artists";
	private static final java.lang.String MUSIC_ALBUMS = "music.albums";
	private static final java.lang.String MUSIC_ALL = "music.all";
	/**
	 * Used as the parent id of each VideoItem built from MediaStore rows.
	 */
	private static final java.lang.String VIDEO_ALL = "video.all";
	
	private Activity mActivity;
	private View view_all,view_folder;
	private TypeFaceTextView tv_title,tv_folder;
	private View mTopView;
	private View background,mBackgroundView;
	/**
	 * Loaded from resources in onAttach and handed to MyFilter2 to select which files the folder
	 * walk returns.
	 */
	private String extensions;
	private LayoutInflater mInflater;
	private boolean isVideo = false;
	private ViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	private LinearLayout backToPrevious;
	
	private View mView;
	private TmMediaAdapter mAdapter;
	/**
	 * One content item per row of lv_items, kept in the same order as mData; a click uses the same
	 * position for both.
	 */
	ArrayList<TmContentItem> mContentItems = new ArrayList<TmContentItem>();

	
	List<Thread> mThreads = new ArrayList<Thread>();
	private PushVideoToPlayListener mPushVideoToPlay;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			mView = initViews(inflater);
		return mView;
	}
	
	private ListView lv_items;
	private LocalMusicActivity.MediaType mType;
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String,Object>>();
	
	public VideoContentFragment(LocalMusicActivity.MediaType type){
		super();
		this.mType = type;
		// Also kept in the arguments, which a fragment that the system recreates gets back.
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	/** For the system, which recreates the fragment with its arguments. */
	public VideoContentFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mType is already set here because onAttach runs before onCreate.
		switch (mType) {
		case VIDEO_ALL:
			browseAllVideo();
			break;
		case VIDEO_DIR:
			startSearchVideoInDir();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		// Reading the type back from the arguments lets a fragment recreated through the
		// no-argument constructor get its mode.
		mType = (LocalMusicActivity.MediaType) getArguments().getSerializable("type");
		mPushVideoToPlay = (PushVideoToPlayListener) activity;
		extensions=this.getResources().getString(R.string.video_extensions);
		super.onAttach(activity);
	}

	TmMediaAdapter mVideoDirAdapter;
	TmMediaAdapter mVideoDirItemAdapter;
	private ListView lv_videoDir,lv_videoDirItem;
	private ArrayList<HashMap<String, Object>> mVideoDirData = new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> mVideoDirItemData = new ArrayList<HashMap<String,Object>>();
	private BrowseMediaContentThread mBrowseMediaContentThread;
	private SearchVideoInDirThread mSearchVideoInDirThread;
	private MyViewFlipper mFlipper;  
	private static final int VIDEO = 1;
	/**
	 * 0 means the folder page and 1 the page of files in the chosen folder; it stays -1 unless the
	 * VIDEO_DIR layout was built.
	 */
	private int mCurrentLayoutState = -1;
	
	/**
	 * Inflates the layout for mType and wires the list listeners; any type other than the two
	 * video modes yields a null view.
	 */
	private View initViews(LayoutInflater inflater){
		View rootView = null;
		
		switch (mType) {
		case VIDEO_ALL:
			// No adapter is set here; the handler creates it when the first row arrives.
			view_all = inflater.inflate(R.layout.local_video_page, null, false);
			lv_items = (ListView) view_all.findViewById(R.id.listView_media_list);
			lv_items.setOnItemClickListener(onItemClickListener);
			mBackgroundView = view_all.findViewById(R.id.search_backgroud);
			rootView = view_all;
			break;
		case VIDEO_DIR:
			view_folder = inflater.inflate(R.layout.local_video_folder, null, false);
			lv_videoDir =  (ListView) view_folder.findViewById(R.id.listView_video_dir);
			mVideoDirAdapter = new TmMediaAdapter(mActivity, mVideoDirData);
			lv_videoDir.setAdapter(mVideoDirAdapter);
			lv_videoDir.setOnItemClickListener(onItemClickListener);
			background = view_folder.findViewById(R.id.search_backgroud);
			
			lv_videoDirItem =  (ListView) view_folder.findViewById(R.id.listView_video_item);
			mVideoDirItemAdapter = new TmMediaAdapter(mActivity, mVideoDirItemData);
			lv_videoDirItem.setAdapter(mVideoDirItemAdapter);
			lv_videoDirItem.setOnItemClickListener(onItemClickListener);
			mFlipper = (MyViewFlipper) view_folder.findViewById(R.id.video_flipper);
			// The flipper starts on the folder page, so the state is set to match.
			mCurrentLayoutState = 0;
			backToPrevious = (LinearLayout) view_folder.findViewById(R.id.back_to_parent);
			backToPrevious.setOnClickListener(onClickListener);
			rootView = view_folder;
			break;
		default:
			break;
		}


		return rootView;
	}
	
	/**
	 * Animates only when the target is exactly one page away: from 0 to 1 calls showNext, from 1
	 * to 0 calls showPrevious; any other jump records the new state without moving the flipper.
	 */
	public void switchLayoutStateTo(int switchTo){  
		if(switchTo != mCurrentLayoutState){  
			if(switchTo > mCurrentLayoutState){ //右移动画  
				switch(switchTo - mCurrentLayoutState){  
					case 1:  
						mFlipper.showNext();  
				}  
			}else{ //左移动画  
				switch(mCurrentLayoutState - switchTo){  
					case 1:  
						mFlipper.showPrevious();  
				}  
			}  
			mCurrentLayoutState = switchTo;  
		}  
	}  
	
    @Override  
    public void onDestroyView() {
		// Asks the browse worker to stop so it posts no more rows after the views are gone.
		stopAllSearchThread();
		super.onDestroy();
	}

	private static final int MSG_END = 4;
	private final String ACTION_PUSH = "com.alvovo.vadb.ACTION_PUSH";
	private Object mLock = new Object();
	/**
	 * Read under mLock when MSG_END arrives to decide whether the push timed out.
	 */
	private volatile boolean mPushDone = false;
	private TmProgressDialog mDialog = null;
	private final int MSG_HIDE_DIALOG = 2;
	private Object lock = new Object();
 
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			// The dialog is hidden through a separate message, and the timeout toast appears only
			// if the push was not marked done.
			case MSG_END:
				mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
				synchronized (mLock) {
					if (!mPushDone) {
						Toast.makeText(mActivity,R.string.push_time_out, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MSG_HIDE_DIALOG:
				if (mDialog !=null) {
					mDialog.hide();
				}
				break;
			case MSG_BROWSE_DIR_VIDEO:
			{
				// The first row to arrive hides the searching background.
				if (background.getVisibility()==View.VISIBLE) {
					background.setVisibility(View.INVISIBLE);
				}
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				mVideoDirData.add(map);
				mVideoDirAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_BROWSE_DIR_VIDEO_ITEM:
			{
				if (background.getVisibility()==View.VISIBLE) {
					background.setVisibility(View.INVISIBLE);
				}
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				mVideoDirItemData.add(map);
				mVideoDirItemAdapter.notifyDataSetChanged();
			}
				break;
			case MSG_BROWSE_DIR_VIDEO_NO_MEDIA:
			{
				if (background.getVisibility()==View.VISIBLE) {
					background.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(mActivity,"no items", 3000).show();
			}
			break;
			case MSG_NO_MEDIA:
			{
				// mBackgroundView is only set by the VIDEO_ALL layout, which is the mode whose
				// worker posts this message.
				mBackgroundView.setVisibility(View.INVISIBLE);
				Toast.makeText(mActivity,"no items", 3000).show();
			}
			break;
			case MSG_BROWSE_MEDIA_ONE:
			{
				if (mBackgroundView.getVisibility()==View.VISIBLE) {
					mBackgroundView.setVisibility(View.INVISIBLE);
				}
				
				// The adapter is created lazily on the first row and bound to mData, which the
				// rows below extend.
				if (mAdapter == null) {
					mAdapter = new TmMediaAdapter(mActivity, mData);
					lv_items.setAdapter(mAdapter);
				}
				

				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				mData.add(map);
				mAdapter.notifyDataSetChanged();
			}
			break;
			default:
				break;
			}
		}
    	
    };
    
    /**
     * Shared by all three lists; the branch is chosen by which ListView was tapped.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if(parent.equals(lv_items)){

				
				HashMap<String, Object> map = mData.get(position);
				String type = (String) map.get("type");
				
				// The same position indexes mData and mContentItems, since both grow one entry per
				// video in the same order.
				TmContentItem content = mContentItems.get(position);
				Item item = (Item) content.getContent();
				if (mPushVideoToPlay!=null) {
					mPushVideoToPlay.pushExecute(item);
				}
				// The playlist singleton receives the whole list plus the tapped position.
				PlayItemList.getinstance().setlist1(mContentItems, position);
				PlayItemList.getinstance().setIndex(position);
			}else if (parent.equals(lv_videoDir)){
				// Flips to the file page and clears its old rows now; the new rows are posted and
				// appear once the handler runs after this callback returns.
				switchLayoutStateTo(1);
				mVideoDirItemData.clear();
				VideoList list = mVideoDirList.get(position);
				// Remembered so that a tap on a file row can find the file by the same position.
				mCurVideoList=list;
				for (VideoList.LocalVideoItem item : list.getLocalVideoItems()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", item.getFileName());
					// The artist key carries the formatted file size shown under the name.
					map.put("artist",item.getFileSize());
					map.put("type", "object.item.videoItem");
					Message msg = new Message();
					msg.obj=map;
					msg.what=VideoContentFragment.MSG_BROWSE_DIR_VIDEO_ITEM;
					mHandler.sendMessage(msg);
				}
			}
			else if (parent.equals(lv_videoDirItem)){
				Log.e("VideoContentFragment", "video dir item"+position);
				if (mCurVideoList!=null) {
					// Proceeds only when position is below getSize, i.e. inside the current
					// folder's list.
					if (!(mCurVideoList.getSize()<position+1)) {
						VideoList.LocalVideoItem item = mCurVideoList.getLocalVideoItems().get(position);
							if (item!=null) {
								if (mPushVideoToPlay!=null) {
									String path = item.getFilePath();
									mPushVideoToPlay.sendVideo(path, position,mCurVideoList);
								}
							}			
					}
				}
			}
		}

    };
	
	private void browseAllVideo() {
		// The id argument is only used by the music browse cases, so the VIDEO case ignores it.
		mBrowseMediaContentThread = new BrowseMediaContentThread(VIDEO, "null");
		mBrowseMediaContentThread.start();
	}
	
	
	private ArrayList<VideoList> mVideoDirList = new ArrayList<VideoList>();
	/**
	 * Starts the folder walk at the path from getExternalStoragePath.
	 */
	private void startSearchVideoInDir(){
		String str = getExternalStoragePath();
		if (str==null) {
			return;
		}
		mSearchVideoInDirThread = new SearchVideoInDirThread(str);
		mSearchVideoInDirThread.start();
	}
	
	private VideoList mCurVideoList;
	
	private void stopAllSearchThread(){
		if (mBrowseMediaContentThread!=null) {
			mBrowseMediaContentThread.stopThread();
		}
	}

	private String getExternalStoragePath(){
		String state = Environment.getExternalStorageState();
		// When the storage state matches "mounted" the walk starts at the external storage
		// directory, otherwise at the file system root.
		return "mounted".endsWith(state) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/";
	}

	private View.OnClickListener onClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imageView_local_control:{
				Intent intent = new Intent(mActivity, ControlRenderActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.back_to_parent:{
				// The back button returns the flipper to the folder page.
				switchLayoutStateTo(0);
			}
			break;
			default:
				break;
			}
		}
	};
	
    /**
     * Worker for VIDEO_ALL mode that turns media entries into content items and row maps. Each run
     * holds the outer lock while querying, so two browse threads never query at the same time.
     */
    private class BrowseMediaContentThread extends Thread{
		
		public static final int VIDEO = 1;
		public static final int MUSIC_ALBUM = 2;
		public static final int MUSIC_ARTIST = 3;
		
		private int mediaType = -1;
		private String id = "null";
		private volatile boolean stopped = false;
		
		public BrowseMediaContentThread(int type,String id_str){
			mediaType = type;
			id = id_str;
			// A type outside VIDEO..MUSIC_ARTIST falls back to VIDEO, e.g. 7 becomes 1.
			if (type<VIDEO||type>MUSIC_ARTIST) {
				mediaType = VIDEO;
			}
		}
		
		public void stopThread(){
			this.stopped = true;
		}
		
		@Override
		public void run() {
			if (stopped) {
				return;
			}
			
			BrowseResult result = null;
			DIDLContent mDidlContent = null;
			synchronized (lock) {
				switch (mediaType) {
				case VIDEO:
					browseVideoAll();
					// The video case does all its work in browseVideoAll and ends the thread
					// inside the lock.
					return;
				case MUSIC_ALBUM:
					
					result = new BrowseLocalMedia(mActivity).browseMusicAlbum(id);
					break;
				case MUSIC_ARTIST:
					result = new BrowseLocalMedia(mActivity).browseMusicArtist(id);
					break;
				default:
					mHandler.sendEmptyMessage(MSG_NO_MEDIA);
					break;
				}
				
				
			}
			synchronized (lock) {
				// A null or empty result reports no media and ends the thread.
				if (result==null||result.getCountLong()<=0) {
					Log.e(TAG, " result == null!");
					mHandler.sendEmptyMessage(MSG_NO_MEDIA);
					return;
				}else {
					Log.e(TAG, "result != null!");
						if (result!=null&&result.getCountLong()>0&&result.getResult().length()>0) {
							try {
								if (stopped) {
									return;
								}
								DIDLParser didlParser = new DIDLParser();
								// The result string is DIDL-Lite XML; the parser turns it into
								// items.
								mDidlContent = didlParser.parse(result.getResult());
							} catch (Exception e) {
							}
						}
				}
				
			}
			
			ArrayList<Item> items = (ArrayList<Item>) mDidlContent.getItems();
			for (int i=0; i<items.size(); i++){
				Item item = items.get(i);
				String type = item.getClazz().getValue();
				
				TmContentItem newContentItem = null;
				BitmapDrawable d = null;
				
				// Music tracks get no icon; video items get a thumbnail looked up by the path of
				// their first resource URI.
				if ("object.item.audioItem.musicTrack".equals(type)){
					MusicTrack track = (MusicTrack) item;
					newContentItem = new TmContentItem(type, item, null);
				}else if ("object.item.videoItem".equals(type)){
					VideoItem video = (VideoItem) item;
					Uri uri = Uri.parse(video.getFirstResource().getValue());
					d = getVideoThumbnail(uri.getPath());
					
					newContentItem = new TmContentItem(type, item, d);
				}
				mContentItems.add(newContentItem);
				
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", item.getTitle());
				map.put("type", type);
				map.put("icon", d);
				map.put("id", item.getId());
				map.put("artist", item.getCreator());
				List<Res> resList = item.getResources();
				// The duration is taken from the first resource once any resource reports one.
				for (Res res : resList) {
					if (res.getDuration()!=null) {
						map.put("duration", item.getFirstResource().getDuration());
						break;
					}
				}

				if (stopped) {
					return;
				}
				Message msg = new Message();
				msg.obj=map;
				msg.what=MSG_BROWSE_MEDIA_ONE;
				mHandler.sendMessage(msg);
			}
			
		}
		
		/**
		 * Reads every video row from MediaStore and builds a VideoItem whose resource URL is http
		 * on the device's IP and UpnpClientService.SERVER_PORT with the file path as the URL path.
		 * Without an IP address it reports no media.
		 */
		private void browseVideoAll(){
			String ipAddress = new BrowseLocalMedia(mActivity).getIpAddress();
			if (ipAddress == null) {
				mHandler.sendEmptyMessage(MSG_NO_MEDIA);
				return;
			}
			String[] pro = new String[] {
					BaseColumns._ID,
					MediaColumns.TITLE, 
					MediaColumns.DATA,
					VideoColumns.ARTIST, 
					VideoColumns.DATE_TAKEN,
					VideoColumns.MIME_TYPE, 
					MediaColumns.SIZE, 
					VideoColumns.DURATION,
					VideoColumns.RESOLUTION
			};
			ContentResolver resolver = mActivity.getContentResolver();
			Cursor cursor = resolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
					pro, null, null, null);
			// A null or empty cursor reports no media.
			if (cursor != null && cursor.getCount() > 0) {
				
				int idIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				int titleIndex = cursor.getColumnIndexOrThrow(MediaColumns.TITLE);
				int artistIndex = cursor.getColumnIndexOrThrow(VideoColumns.ARTIST);
				int dataIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				int sizeIndex = cursor.getColumnIndexOrThrow(MediaColumns.SIZE);
				int durationIndex = cursor.getColumnIndexOrThrow(VideoColumns.DURATION);
				int mimeIndex = cursor.getColumnIndexOrThrow(VideoColumns.MIME_TYPE);
				int date_token = cursor.getColumnIndexOrThrow(VideoColumns.DATE_TAKEN);
				
				if (cursor.moveToFirst()) {
					do {
						String id = cursor.getString(idIndex); 
						Log.d("ContentDirect", "id is --:" + id);
						String title = cursor.getString(titleIndex);
						String author = cursor.getString(artistIndex);
						String data = cursor.getString(dataIndex);
						long date_token_dest = cursor.getLong(date_token);
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						Date takenDate = new Date(date_token_dest);
						String date_token_str = sdf1.format(takenDate);
						String mime = cursor.getString(mimeIndex);
						long size = cursor.getLong(sizeIndex);
						long duration = cursor.getLong(durationIndex);
						
						URI path = null;
						
						try {
							path = new URI("http", null, ipAddress, UpnpClientService.SERVER_PORT, 
									data, null, null);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
						// The MIME string is split at its slash, e.g. "video/mp4" gives type
						// "video" and subtype "mp4".
						Res res = new Res(
								new MimeType(mime.substring(0, mime.indexOf('/')),
										mime.substring(mime.indexOf('/') + 1)),
										Long.valueOf(size), path.toString());
						res.setImportUri(path);
						
						// Splits milliseconds into h, m, s; hours are shown only when non-zero.
						// Example: 3,725,000 ms gives 1, 2, 5 and "01:02:05"; 65,000 ms gives
						// "01:05".
						long hour = duration/(1000*60*60);  
						long minute = (duration%(1000*60*60))/(1000*60);  
						long second = (duration%(1000*60))/1000;  
						
						String duration_str = (hour==0?"":(hour<10?"0"+hour:hour+"")+":")+(minute<10?"0"+minute:minute+"")
								+":"+(second<10?"0"+second:second+"");
						
						res.setDuration(duration_str);
						VideoItem videoItem = new VideoItem(id,
								VIDEO_ALL, title, author, res);
						
						// Checked before the costly thumbnail lookup so a stop request ends the
						// loop early.
						if (stopped) {
							return;
						}
						
						// The URI path decodes back to the MediaStore file path, which is what the
						// thumbnail lookup matches on.
						BitmapDrawable d = getVideoThumbnail(path.getPath());
						String type = videoItem.getClazz().getValue();
						TmContentItem newContentItem = new TmContentItem(type, videoItem, d);
						
						mContentItems.add(newContentItem);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", videoItem.getTitle());
						map.put("type", type);
						map.put("icon", d);
						map.put("id", videoItem.getId());
						map.put("artist", videoItem.getCreator());
						map.put("duration", duration_str);
						
						Message msg = new Message();
						msg.obj=map;
						msg.what=MSG_BROWSE_MEDIA_ONE;
						mHandler.sendMessage(msg);
					} while (cursor.moveToNext());
				}
				
			}else {
				mHandler.sendEmptyMessage(MSG_NO_MEDIA);
				return;
			}
			
		}
	}
	
	/**
	 * Finds the MediaStore _ID whose DATA column equals path, then asks MediaStore for its
	 * MICRO_KIND thumbnail decoded as ARGB_8888 without dithering. Returns null when no row
	 * matches, the query throws SQLiteException, or no bitmap is produced.
	 */
	private BitmapDrawable getVideoThumbnail(String path){
		File vedeoFle = new File(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String where = MediaColumns.DATA + "=?";
		ContentResolver cr = mActivity.getContentResolver();
		
		Cursor cursor = null;
		String videoId = null;
		try {
			
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					  new String[] { BaseColumns._ID },
					  where, new String[] { path }, null);
			
			if (cursor==null||cursor.getCount()==0) {
				return null;
			}
			cursor.moveToFirst();
			videoId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			if (videoId==null) {
				cursor.close();
				return null;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		// The id string comes from the _ID column, so it parses as a long.
		long id = Long.parseLong(videoId);
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, 
				id, MediaStore.Video.Thumbnails.MICRO_KIND, opts);
		
		if (bitmap==null) {
			return null;
		}
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		return bitmapDrawable;
	}
	
	/**
	 * Type tag put in each folder row built by the directory walk.
	 */
	private static final java.lang.String MUSIC_LIST = "music.list";
}
