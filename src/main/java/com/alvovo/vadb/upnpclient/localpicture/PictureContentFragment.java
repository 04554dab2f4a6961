/*
 * Shows local pictures in a grid, using one of two layouts picked by the media type: the camera
 * folder's pictures, or a folder browser rooted at external storage. Background threads list
 * directories, recognise pictures by their first two bytes and record entries in a PictureTree.
 * Each found item is posted as a HashMap to handler_searchfile, which runs on the fragment's
 * looper and appends it to the list behind a grid adapter. Opening a folder moves
 * picTree.currentParentNode down, raises page_index and flips to a second grid; back reverses
 * these steps. Scrolling clears thumbnails that leave the screen and starts a GetItemImageThread
 * to decode the newly visible ones. Tapping a picture hands the tree and node to the host
 * activity, which must implement PushPictureToPlayListener.
 */
package com.alvovo.vadb.upnpclient.localpicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.LocalMusicActivity;
import com.alvovo.vadb.upnpclient.data.MyViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureContentFragment extends Fragment {
	private static final String RootPath = "/";
	
	/**
	 * Fixed directory that both camera scans list; it is not derived from getSDPath, so it stays
	 * the same whatever storage path is found.
	 */
	private static final String CAMERA_DIR = "/mnt/sdcard/DCIM/Camera";
	
	public static final String TAG = "picture box";
	
	private View mView;
	
	/**
	 * Picks the layout in initView and the search started in onCreate; onAttach reloads it from
	 * the arguments.
	 */
	private LocalMusicActivity.MediaType mType;
	
	/**
	 * Only one of viewPhonePhoto and viewOtherPhoto is inflated, depending on mType; the other
	 * stays null.
	 */
	private View viewPhonePhoto;
	
	private View viewOtherPhoto;
	
	private Activity mActivity;

	/**
	 * Fallback that getSDPath returns when external storage is neither mounted nor shared.
	 */
	private String DefaultPath = "/sdcard";
	/**
	 * Top-level folder grid, shown while page_index is 0; mOtherPicSubGridView shows the contents
	 * of an opened folder at every deeper level.
	 */
	public GridView gridView;
	private GridView mOtherPicSubGridView;
	
	public LocalPictureItemAdapter mOtherPicAdapter;
	
	public LocalPictureItemAdapter mOtherPicSubAdapter;
	
	private GridView mPhonePicGridView;
	
	private LocalPictureItemAdapter mPhonePicAdapter;
	
	private LinearLayout backToPrevious;
	
	public int currentView = 0;
	
	/**
	 * Backing lists for the two folder grids; they stay null until initView runs, and the add
	 * methods drop items that arrive earlier.
	 */
	public ArrayList<HashMap<String, Object>> mOtherPicData = null;
	
	public ArrayList<HashMap<String, Object>> mOtherPicSubData = null;
	
	/**
	 * picTree holds the browsable folder entries, and currentParentNode marks the folder being
	 * shown; cameraPicTree holds only the flat camera list, so clicks can resolve camera pictures.
	 */
	public PictureTree<String> picTree,cameraPicTree;
	/**
	 * Folder depth: 0 is the top grid, each opened folder adds 1 and back subtracts 1. Search
	 * threads read it while the main thread changes it, hence volatile.
	 */
	private volatile int page_index = 0;
	/**
	 * Holds the two folder grids; showNext is called only when page_index moves between 0 and 1,
	 * so it toggles between them.
	 */
	private MyViewFlipper mFlipper;
	private static final int VIEW_MAINVIEW=0,VIEW_PICTUREVIEW=1;
	
	/**
	 * Message codes for handler_searchfile. The _1 codes feed the top folder grid, the _2 codes
	 * the subfolder grid, SEARCH_PHONE_PIC_ONE the camera grid, and the GET_ITEM_IMAGE codes only
	 * ask an adapter to redraw.
	 */
	private static final int STATUS_SEARCH_ONE_1=1;
	private static final int STATUS_SEARCH_SOME_1=2;
	private static final int STATUS_SEARCH_ONE_2=3;
	private static final int SEARCH_PHONE_PIC_ONE = 4;
	private static final int STATUS_SEARCH_SOME_2=5;
	private static final int STATUS_SEARCH_FAILD=6;
	private static final int STATUS_GET_ITEM_IMAGE = 7;
	private static final int STATUS_GET_ITEM_IMAGE_FOLDER = 8;
	private static final int STATUS_GET_ITEM_IMAGE_SUBDIR = 9;
	private static final int STATUS_SEARCH_DONE=0;
	
	/**
	 * Folder scans in start order: the first one fills the top grid, and the last one is the scan
	 * stopLastThread stops and removes when going back.
	 */
	private ArrayList<SearchThread> mThreads = new ArrayList<SearchThread>();
	
	private ArrayList<HashMap<String, Object>> mPhonePicData = null;
	
	private ArrayList<SearchCameraThread> mCameraThreads = new ArrayList<SearchCameraThread>();
	
	private PushPictureToPlayListener mPushPictureToPlayListener;
	
	boolean isInstalling=false;
	boolean hasPictureInDir=false;
	boolean isInPictureInDir=false;
	/**
	 * Set true once getItemsInDir has produced a folder entry; getItems resets it before each
	 * top-level subfolder.
	 */
	boolean stopSearchInDir=false;
	
	/**
	 * Stores the type used by initView and by the search that onCreate starts.
	 */
	public PictureContentFragment(LocalMusicActivity.MediaType type){
		mType = type;
		// Also kept in the arguments, which a fragment that the system recreates gets back.
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		setArguments(args);
	}

	/** For the system, which recreates the fragment with its arguments. */
	public PictureContentFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// initView returns null for types other than PICTURE_PHONE and PICTURE_OTHER, so no view
		// is shown for them.
		mView = initView(inflater, mType);
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement
		// PushPictureToPlayListener.
		mPushPictureToPlayListener = (PushPictureToPlayListener) activity;
		mActivity = activity;
		// Overwrites mType from the arguments, so the arguments must carry "type"; a fragment made
		// with the no-argument constructor and no arguments fails here.
		mType = (LocalMusicActivity.MediaType) getArguments().getSerializable("type");
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs after onAttach, so mType is already set when the switch below reads it.
		super.onCreate(savedInstanceState);
		// picTree backs the folder view and cameraPicTree collects the camera pictures. Both are rooted
		// at the storage path.
		picTree = new PictureTree<String>(getSDPath(), getSDPath());
		// Each tree starts browsing at its root; the click and search code always read and write
		// relative to currentParentNode.
		picTree.currentParentNode = picTree.root;
		cameraPicTree = new PictureTree<String>(getSDPath(), getSDPath());
		cameraPicTree.currentParentNode = cameraPicTree.root;
		Log.e(TAG, "init ok ");
		// The search starts here, before onCreateView builds the grids. Results reach the lists
		// only through handler_searchfile, whose add methods check for null lists.
		switch(mType){
			case PICTURE_PHONE:
				// Phone mode only lists the camera folder; thumbnails come later from the scroll
				// listener.
				startSearchCameraThread();
				break;
			case PICTURE_OTHER:
				// false makes the first SearchThread scan picTree's root on disk instead of
				// replaying cached nodes.
				updateGridViewApapter(false);
				break;
			default:
				break;
		}
	}
	
	private View initView(LayoutInflater inflater, LocalMusicActivity.MediaType type){
		View view = null;
		switch(type){
			case PICTURE_PHONE:
				viewPhonePhoto = inflater.inflate(R.layout.local_phone_picture, null,false);
				mPhonePicGridView = (GridView) viewPhonePhoto.findViewById(R.id.gridView3);
				mPhonePicData = new ArrayList<HashMap<String,Object>>();
				mPhonePicAdapter = new LocalPictureItemAdapter(mActivity, mPhonePicData);
				mPhonePicGridView.setAdapter(mPhonePicAdapter);
				
				// Every grid shares one scroll listener and one click listener; the scroll
				// listener tells grids apart by view identity.
				mPhonePicGridView.setOnScrollListener(onScrollListener);
				mPhonePicGridView.setOnItemClickListener(gridViewClickListener);
				view = viewPhonePhoto;
				break;
			case PICTURE_OTHER:
				viewOtherPhoto = inflater.inflate(R.layout.local_other_picture, null,false);
				
				mOtherPicData = new ArrayList<HashMap<String,Object>>();
				mOtherPicSubData = new ArrayList<HashMap<String,Object>>();
				
				gridView = (GridView)viewOtherPhoto.findViewById(R.id.gridView1);
				// The second grid is reused for every folder level below the top, and its list is
				// cleared before each new level is filled.
				mOtherPicSubGridView = (GridView)viewOtherPhoto.findViewById(R.id.gridView2);
				
				mOtherPicAdapter = new LocalPictureItemAdapter(mActivity,mOtherPicData);
				mOtherPicSubAdapter = new LocalPictureItemAdapter(mActivity,mOtherPicSubData);
				
				gridView.setAdapter(mOtherPicAdapter);
				mOtherPicSubGridView.setAdapter(mOtherPicSubAdapter);
				
				gridView.setOnScrollListener(onScrollListener);
				mOtherPicSubGridView.setOnScrollListener(onScrollListener);
				
				gridView.setOnItemClickListener(gridViewClickListener);
				mOtherPicSubGridView.setOnItemClickListener(gridViewClickListener);
				
				backToPrevious = (LinearLayout) viewOtherPhoto.findViewById(R.id.back_to_parent);
				// Only the back bar in the folder layout gets this listener; phone mode has no
				// in-fragment back step.
				backToPrevious.setOnClickListener(imageViewBackClickListener);
				
				// The flipper's first page shows gridView and the next page shows
				// mOtherPicSubGridView; onBack and the click listener keep it in step with
				// page_index.
				mFlipper = (MyViewFlipper) viewOtherPhoto.findViewById(R.id.flipper);
				view = viewOtherPhoto;
				break;
			default:
				break;
		}
		return view;
	}
	
	private View.OnClickListener imageViewBackClickListener=new View.OnClickListener(){
		public void onClick(View v){
			// Ignores clicks from any other view that might share this listener.
			if(v==backToPrevious)
				onBack();
		}
	};
	
	/**
	 * One step up the folder tree. At the root it only stops every worker thread and sets the
	 * activity's transition animation. Below the root it stops the current scan and thumbnail
	 * loading, clears the subfolder grid, lowers page_index and moves currentParentNode to its
	 * parent.
	 */
	private void onBack(){
		if(picTree.currentParentNode == picTree.root){
			stopAllThreads();
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else{
			// Empties the tree's link list, which the scan for the parent folder rebuilds as it
			// adds nodes.
			picTree.cleanNodeLink();
			boolean cutShort = mThreads.size() > 0 && mThreads.get(mThreads.size() - 1).isAlive();
			stopLastThread();
			// A scan cut short leaves the folder's children partial: they are dropped, so the
			// folder is scanned again when it is opened next.
			if (cutShort) {
				picTree.currentParentNode.childrenNode.clear();
			}
			// Thumbnail threads write into the sub grid's maps, so they are stopped before that
			// list is cleared.
			cancelAllTask();
			mOtherPicSubData.clear();
			mOtherPicSubAdapter.notifyDataSetChanged();
			page_index--;
			Log.e(TAG, "page_index == " + page_index);
			// Returning to depth 0 flips back to the top grid, whose list was never cleared and
			// still holds its entries, so no rescan is needed there.
			if(page_index ==0){
				mFlipper.showNext();
			}
			PictureTree<String>.Node node = picTree.currentParentNode.treeParent;
			picTree.currentParentNode = node;
			// At depth 1 or more the parent's cached children are replayed into the emptied sub
			// grid by a new SearchThread with isExistNode true.
			if (page_index > 0) {
				showPicList();
			}
		}
	}
	
	/** Stops the thumbnail threads and waits for them, so no grid changes under one. */
	private void cancelAllTask(){
		// stopThread only sets a flag. The thread's loop keeps running, but each getPicture then
		// returns null at once, so it reaches the end quickly.
		for (GetItemImageThread task : mTaskList) {
			task.stopThread();
			while (task.isAlive()) {
			}
		}
		// mTaskList never holds more than the threads started since the last clear; every add in
		// the scroll listener follows a call here.
		mTaskList.clear();
	}
	
	private void startSearchCameraThread(){
		// false selects the listing-only mode: names and paths without bitmaps.
		SearchCameraThread thread = new SearchCameraThread(false);
		mCameraThreads.add(thread);
		// The runnable is wrapped in a new Thread, so its run executes on that wrapper thread.
		new Thread(thread).start();
	}
	
	private void stopLastThread() {
		if (mThreads.size() > 0) {
			// Only the newest scan is stopped and removed; older scans for higher levels stay in
			// mThreads, which keeps updateGridViewApapter's first-thread test true for the top
			// grid.
			int index = mThreads.size();
			SearchThread temp = mThreads.get(index - 1);
			temp.stopSearchThread();
			while (temp.isAlive()) {
			}
			mThreads.remove(index - 1);
		}
	}
	
	/**
	 * Used when leaving the root: signals every folder scan and camera scan and cancels thumbnail
	 * threads. Neither list of scans is emptied.
	 */
	private void stopAllThreads() {
		for (SearchThread temp : mThreads) {
			temp.stopSearchThread();
			while (temp.isAlive()) {
			}
		}
		for (SearchCameraThread temp : mCameraThreads) {
			temp.stopSearchThread();
			while (temp.isAlive()) {
			}
		}
		
		cancelAllTask();

	}
	
	public String getSDPath(){
		// Mounted and shared states both give the external storage directory; any other state,
		// such as removed or unmounted, gives DefaultPath.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getPath();
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_SHARED)) {
			return Environment.getExternalStorageDirectory().getPath();
		} else {
			return DefaultPath; // /sdcard
		}
	}
	
	/**
	 * Forwards to the host activity. picTree is passed as the tree even when the node was found in
	 * cameraPicTree by the click listener.
	 */
	public void showPic(PictureTree<String>.Node node) {
		if(mPushPictureToPlayListener != null){
			mPushPictureToPlayListener.sendPicture(picTree, node);
		}
	}
	
	/**
	 * Replays the children already stored under currentParentNode rather than reading the disk.
	 */
	public void showPicList() {
		updateGridViewApapter(true);
	}
	
	/**
	 * Routes results by start order: with mThreads empty, for example the scan from onCreate,
	 * isFirstThreaded is true and items go to gridView as STATUS_SEARCH_ONE_1; any later scan,
	 * such as one for an opened folder, posts STATUS_SEARCH_ONE_2 to the sub grid.
	 */
	private void updateGridViewApapter(boolean isExistNode){
		SearchThread sthread=null;
		if (mThreads.size() <= 0) {
			sthread = new SearchThread(isExistNode, true);
		} else {
			sthread = new SearchThread(isExistNode, false);
		}
		mThreads.add(sthread);
		new Thread(sthread).start();
	}
	
	/**
	 * One folder scan. Results go only through handler_searchfile messages, never straight into
	 * the lists, and stopSearchThread makes every stage return before posting more.
	 */
	class SearchThread extends Thread {
		/**
		 * Written by the main thread and read by the scan thread, hence volatile.
		 */
		private volatile boolean stopped = false;
		private boolean isFirstThreaded = false;
		/**
		 * Lets the "/mnt/sdcard" listing turn into a single "sdcard" folder entry only once per
		 * scan.
		 */
		private boolean isSDcard= true;
		private boolean isExistNode;
		
		public SearchThread(boolean isExist, boolean isFirstThreaded){
			stopped = false;
			isExistNode =  isExist;
			this.isFirstThreaded = isFirstThreaded;
		}
		public void stopSearchThread(){
			stopped = true;
		}
		public void run(){
			// Replay of cached children when isExistNode is true, otherwise a disk scan of the
			// current folder.
			if(isExistNode)
				getItemsByNode(picTree.currentParentNode);
			else{
					// getItems returns null on every path, so STATUS_SEARCH_DONE is posted after
					// each disk scan; handler_searchfile has no branch for it.
					if(getItems(picTree.currentParentNode) == null ){
						Message msg = new Message();
						msg.what = STATUS_SEARCH_DONE;
						handler_searchfile.sendMessage(msg);
					}
			}
		}
		
		/**
		 * Rebuilds grid items from nodes already in picTree. Each child's image path is decoded
		 * here on the scan thread, and the child is re-added to the link list that the caller
		 * emptied.
		 */
		public void getItemsByNode(PictureTree<String>.Node node){
			Log.e(TAG, "getItemsByNode..........");
			if(stopped)
				return ;
			if(node == null)
				return;
			// A node with no children yields no items and no messages.
			ArrayList<PictureTree<String>.Node> nodes = picTree.getChildrenNode(node);
			for(int i = 0; i < nodes.size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				String fileName = picTree.getNodeName(nodes.get(i));
				String filePath = picTree.getNodeData(nodes.get(i));
				map.put("ItemName", fileName);
				// Unlike the disk scan, the replay puts a decoded thumbnail into each item right
				// away.
				map.put("ItemImage", getPicture(picTree.getNodeImage(nodes.get(i))));
				map.put("ItemFilePath", filePath);
				map.put("ItemType", picTree.getNodeType(nodes.get(i)));
				picTree.addNodeToLink(nodes.get(i));
				Message msg = new Message();
				if(isFirstThreaded)
					msg.what = STATUS_SEARCH_ONE_1;
				else
					msg.what = STATUS_SEARCH_ONE_2;
				msg.obj = map;
				// The stop check comes after the decode and before posting, so a stopped scan
				// posts nothing more, although this child has already been linked.
				if(stopped)
					return;
				handler_searchfile.sendMessage(msg);
				
			}
		}
		/**
		 * Scans one folder in two passes. First, every readable, visible picture file directly in
		 * the folder becomes a "file" item and a child node. Then each subfolder is searched by
		 * getItemsInDir for one folder entry. Items carry no ItemImage; the scroll listener's
		 * threads fill thumbnails in later.
		 */
		public ArrayList<HashMap<String, Object>> getItems(PictureTree<String>.Node node) {
			Log.e(TAG, "getItems ...dirPath = " + picTree.getNodeData(node));
			if(stopped)
				return null;
			String dirPath = picTree.getNodeData(node);
			File file = new File(dirPath);
			if (file.exists()){
				// listFiles gives null for a path that is not a directory or cannot be read, and
				// then the folder yields nothing.
				File[] files = file.listFiles();
					if(files!=null){
						for (int i = 0; i < files.length; i++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							String fileName = files[i].getName();
							String filePath = files[i].getAbsolutePath();
							if (files[i].canRead()&&!files[i].isHidden()) {
								if (files[i].isFile()) {
									try{
									FileInputStream inputStream = new FileInputStream(files[i]);
									// The code is the two bytes' unsigned decimal values joined as
									// text: bytes 0x01 and 0xFF give "1" + "255", so 1255.
									String filecode = "";
									byte[] buffer = new byte[2];
									int r = inputStream.read(buffer,0,2);
									inputStream.close();
									// An empty file reads -1 and leaves filecode empty, so
									// parseInt throws and the catch below skips the file. A
									// one-byte file keeps 0 as its second byte.
									if (r != -1) {
										for (int j=0;j<buffer.length;j++){
											int value = buffer[j] & 0XFF;
											filecode=filecode+Integer.toString(value);
										}
									}
									// the first two bytes identify BMP, GIF, PNG and JPEG files
									int code = Integer.parseInt(filecode);
									switch (code) {
									case 6677:
									case 13780:
									case 255216:
									case 7173:
										// The literal path "/mnt/sdcard" at the top level is shown
										// as one "sdcard" folder entry, built from its first
										// picture, instead of listing its pictures. Later pictures
										// there match none of the three branches and are skipped.
										if("/mnt/sdcard".equals(dirPath)&&isSDcard&&page_index==0){
											isSDcard=false;
											fileName="sdcard";
											map.put("ItemName", fileName);
											map.put("ItemFilePath",files[i].getAbsolutePath());
											map.put("ItemType", "directory");
											isSDcard=false;
											// The node's data is the folder path itself, which the
											// click listener later matches against the parent of
											// the item's ItemFilePath.
											picTree.addChildrenNode(node, fileName, dirPath, filePath,"directory");
											Message msg = new Message();
											if(isFirstThreaded)
												msg.what = STATUS_SEARCH_ONE_1;
											else
												msg.what = STATUS_SEARCH_ONE_2;
											msg.obj = map;
											if(stopped)
												return null;
											handler_searchfile.sendMessage(msg);
											break;
										}else if(!"/mnt/sdcard".equals(dirPath)){
											map.put("ItemName", fileName);
											map.put("ItemFilePath",files[i].getAbsolutePath());
											map.put("ItemType", "file");

											PictureTree<String>.Node pnode=picTree.addChildrenNode(node, fileName, filePath, filePath,"file");
											picTree.addNodeToLink(pnode);
											Message msg = new Message();
											if(isFirstThreaded)
												msg.what = STATUS_SEARCH_ONE_1;
											else
												msg.what = STATUS_SEARCH_ONE_2;
											msg.obj = map;
											if(stopped)
												return null;
											handler_searchfile.sendMessage(msg);
											break;
										}
									  // Inside "/mnt/sdcard" below the top level its pictures are
									  // listed as files like any folder's.
									  if("/mnt/sdcard".equals(dirPath)&&page_index>0){
										map.put("ItemName", fileName);
										map.put("ItemFilePath",files[i].getAbsolutePath());
										map.put("ItemType", "file");
										
										PictureTree<String>.Node pnode=picTree.addChildrenNode(node, fileName, filePath, filePath,"file");
										picTree.addNodeToLink(pnode);
												Message msg = new Message();
												if(isFirstThreaded)
													msg.what = STATUS_SEARCH_ONE_1;
												else
													msg.what = STATUS_SEARCH_ONE_2;
												msg.obj = map;
												if(stopped)
													return null;
												handler_searchfile.sendMessage(msg);
											  }
										break;
									}
									}catch(Exception e){
									}
							}
							}
						}
						// Subfolders are searched unless the folder is "/mnt/sdcard" below the top
						// level.
						if(!"/mnt/sdcard".equals(dirPath)||page_index<=0){
							for (int i = 0; i < files.length; i++){
								if(stopped)
									break;
								String fileName = files[i].getName();
								if (files[i].canRead() && !files[i].isHidden()) {
									if (files[i].isDirectory())
									{
										isInPictureInDir=true;
										// proc and sys are skipped by name, case-insensitively, at
										// any depth.
										if(files[i].getName().equalsIgnoreCase("proc")
												||files[i].getName().equalsIgnoreCase("sys"))
										{
											Log.e(TAG, "proc or sys file !!!!!!");
										}
										else
										{										
											Log.w(TAG, "go inside :"+files[i].getAbsolutePath());
											// Reset so that each top-level subfolder starts its
											// own search.
											stopSearchInDir=false;
											getItemsInDir(files[i].getAbsolutePath(), fileName, node);
										}
									}
								}
							}
						}
					}
			}
			return null;
		}
		
		/**
		 * Depth-first search for a folder's first picture. The first picture found directly in a
		 * folder produces one "directory" item named DirName, with that picture as its image,
		 * attached to the node being scanned. The search of that folder then ends. A folder
		 * without direct pictures passes each subfolder's own name down, so nested picture folders
		 * appear flattened as separate entries under the same node.
		 */
		public ArrayList<HashMap<String, Object>> getItemsInDir(String searchDirPath,String DirName,PictureTree<String>.Node node) {
			if(stopped)
				return null;
			// Folders named camera, in any case, are left out of the folder grid;
			// SearchCameraThread lists CAMERA_DIR.
			if(DirName.toLowerCase().equals("camera"))
				return null;
			String dirPath = searchDirPath;
			File file = new File(searchDirPath);
			if (file.exists()||stopSearchInDir){
				File[] files = file.listFiles();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							String fileFullName = files[i].getAbsolutePath();
							if (files[i].canRead() && !files[i].isHidden()) {
								// The try statement is the body of this if, so only regular files
								// are probed; subfolders wait for the second pass.
								if (files[i].isFile())
								try{
									FileInputStream inputStream=new FileInputStream(files[i]);
									String filecode = "";
									byte[] buffer = new byte[2];
									int r = inputStream.read(buffer,0,2);
									inputStream.close();
									if (r != -1) {
										for (int j=0;j<buffer.length;j++){
											int value = buffer[j] & 0XFF;
											filecode=filecode+Integer.toString(value);
										}
									}
									int code = Integer.parseInt(filecode);
									switch (code) {
									case 6677:
									case 13780:
									case 255216:
									case 7173:
										// the first picture found stands for the whole directory
										map.put("ItemName", DirName);
										// The thumbnail is decoded here on the scan thread before
										// the item is posted.
										map.put("ItemImage", getPicture(fileFullName));
										map.put("ItemFilePath", fileFullName);
										map.put("ItemType", "directory");
										// The node's data is this folder's path, so an entry can
										// be found again from its picture's parent directory.
										picTree.addChildrenNode(node, DirName, dirPath, fileFullName,"directory");
										Message msg = new Message();
										if(isFirstThreaded)
											msg.what = STATUS_SEARCH_ONE_1;
										else
											msg.what = STATUS_SEARCH_ONE_2;
										msg.obj = map;
										if(stopped)
											return null;
										handler_searchfile.sendMessage(msg);
										stopSearchInDir=true;
										try{
											sleep(10);
										}catch(Exception e){}
										// Returning here skips this folder's subfolders: a folder
										// with a direct picture never yields entries for its
										// descendants.
										return null;
									}
								}catch(Exception e){
								}
							}
						}
						// Reached only when no direct file in this folder was a picture.
						for (int i = 0; i < files.length; i++){
							if(stopped)
								break;
							String fileName = files[i].getName();
							if (files[i].canRead() && !files[i].isHidden()) {
								if (files[i].isDirectory()){										
										if(files[i].getName().equalsIgnoreCase("proc")||files[i].getName().equalsIgnoreCase("sys"))
											Log.e(TAG, "proc or sys file !!!!!!");
										else
										{
											Log.w(TAG, "go inside inside :"+files[i].getAbsolutePath());
											// The same node is passed down, so every entry found
											// below is a direct child of the scanned folder.
											getItemsInDir(files[i].getAbsolutePath(),fileName,node);
										}
								}
							}
						}
					}
			}
			return null;
		}
	
		/**
		 * Decodes a thumbnail in two steps: a bounds-only decode reads the size, then a real
		 * decode uses inSampleSize equal to the larger side divided by 100, rounded down. Example:
		 * 1024x768 gives t = 1024, m = 24 and a sample size of 10. The test looks at the width
		 * only, so an image 80 pixels wide is decoded at size 1 whatever its height.
		 */
		public Bitmap getPicture(String path) {
			if(stopped)
				return null;
			Bitmap b = null;
			int size = 1;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// For a file the decoder cannot read, outWidth is -1, so the size stays 1 and the
				// second decode returns null.
				double w = options.outWidth;
				double h = options.outHeight;
				double t = w > h ? w : h;
				if (w < 100) {
					size = 1;
				} else {
					int m = (int) (t % 100);
					int quotient = (int) ((t - m) / 100);
					size = quotient;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = size;
				if(stopped)
					return null;
				b = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				b = getBitmapBufferByPacking(path, size);
			}
			return b;
		}

		
		/**
		 * Retries the decode with double the sample size each time it runs out of memory, for
		 * example 10, then 20, then 40. It stops only on success or when the scan is stopped.
		 */
		public Bitmap getBitmapBufferByPacking(String path, int sampleszie) {
			Bitmap b = null;
			if(stopped)
				return null;
			Log.e(TAG, "Big file error!!!");
			int sz = sampleszie * 2;
			int size = sz;
			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = size;
				if(stopped)
					return null;
				b = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				b = getBitmapBufferByPacking(path, size);
			}
			return b;
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * every list change below runs there and not on the worker threads.
	 */
	public Handler handler_searchfile = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATUS_SEARCH_ONE_1:
				if (msg.obj != null)
					addItemForGridView(msg.obj);
				break;
			case SEARCH_PHONE_PIC_ONE:
				if (msg.obj != null)
					addPhonePicItem(msg.obj);
				break;	
			case STATUS_SEARCH_SOME_1:
				if (msg.obj != null)
					addItemsForGridView(msg.obj);
				break;
			case STATUS_SEARCH_ONE_2:
				if (msg.obj != null)
					addItemForGridView2(msg.obj);
				break;
			case STATUS_SEARCH_SOME_2:
				if (msg.obj != null)
					addItemsForGridView2(msg.obj);
				break;
			// Image threads have already put the bitmap into the shared map; these cases only make
			// the matching adapter redraw.
			case STATUS_GET_ITEM_IMAGE:
				mPhonePicAdapter.notifyDataSetChanged();
				break;
			case STATUS_GET_ITEM_IMAGE_FOLDER:
				mOtherPicAdapter.notifyDataSetChanged();
				break;
			case STATUS_GET_ITEM_IMAGE_SUBDIR:
				mOtherPicSubAdapter.notifyDataSetChanged();
				break;
			case STATUS_SEARCH_FAILD:
				break;
			}
		}
	};
	/**
	 * The unchecked cast expects the HashMap built by a scan. Items are dropped if initView has
	 * not yet created the list.
	 */
	public void addItemForGridView(Object map) {
		if(mOtherPicData != null){
			mOtherPicData.add((HashMap<String, Object>) map);
			mOtherPicAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Bulk variant: appends every map from an ArrayList and redraws once.
	 */
	public void addItemsForGridView(Object maps) {
		if(mOtherPicData!=null){
			ArrayList<HashMap<String, Object>> m = (ArrayList<HashMap<String, Object>>) maps;
			int size = m.size();
			for (int i = 0; i < size; i++) {
				mOtherPicData.add(m.get(i));
			}
			mOtherPicAdapter.notifyDataSetChanged();
		}
	}
	
	public void addItemForGridView2(Object map) {
		if(mOtherPicSubData != null){
			mOtherPicSubData.add((HashMap<String, Object>) map);
			mOtherPicSubAdapter.notifyDataSetChanged();
		}
	}
	
	public void addItemsForGridView2(Object maps) {
		if(mOtherPicSubData!=null){
			ArrayList<HashMap<String, Object>> m = (ArrayList<HashMap<String, Object>>) maps;
			int size = m.size();
			for (int i = 0; i < size; i++) {
				mOtherPicSubData.add(m.get(i));
			}
			mOtherPicSubAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Merges by ItemName: if an item of that name is already listed, only its ItemImage is
	 * replaced and the list does not grow. Otherwise the map is appended. This lets a thumbnail
	 * pass over the camera folder fill in entries that a listing pass has already added.
	 */
	public void addPhonePicItem(Object map){
		if (mPhonePicData != null) {
			HashMap<String, Object> m = (HashMap<String, Object>) map;
			for (HashMap<String, Object> item : mPhonePicData) {
				if (item.get("ItemName") != null && !"".equals(item.get("ItemName"))
						&& item.get("ItemName").equals(m.get("ItemName"))) {
					item.put("ItemImage", m.get("ItemImage"));
					if (mPhonePicData != null) {
						mPhonePicAdapter.notifyDataSetChanged();
					}
					return;
				}
			}
			mPhonePicData.add(m);
			mPhonePicAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * arg2 is the clicked position, and the adapter item is the HashMap built by a scan. Types
	 * other than "file" and "directory" are ignored.
	 */
	private AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
			String s = (String) item.get("ItemFilePath");
			String selectFileName = (String)item.get("ItemName");
			String selectFileType = (String)item.get("ItemType");
			if(selectFileType.equals("file")){
				// Entries are looked up by name under the current parent, so names must be unique
				// there. Camera pictures live in cameraPicTree, hence the second lookup.
				PictureTree<String>.Node node=picTree.SearchNodeByName(selectFileName,picTree.currentParentNode);
				if(node==null){
					node = cameraPicTree.SearchNodeByName(selectFileName, cameraPicTree.currentParentNode);
					Log.e(TAG,"node null!!");
					if(node==null)
						return ;
				}
				showPic(node);
			}else if(selectFileType.equals("directory")){
				// The link list is rebuilt by whichever scan or replay fills the opened folder.
				picTree.cleanNodeLink();
				
				// From the top level the flipper moves to the sub grid before page_index is
				// raised.
				if(page_index==0)
					mFlipper.showNext();
				if(page_index>0){
					// Deeper levels reuse the sub grid, so its thumbnail thread is stopped and its
					// list cleared first.
					cancelAllTask();
					mOtherPicSubData.clear();
					mOtherPicSubAdapter.notifyDataSetChanged();
				}
				
				page_index++;
				Log.e(TAG, "page_index == " + page_index);
				// A folder entry stands for the folder of its picture; its node holds that folder's
				// path, which tells apart folders of the same name.
				picTree.currentParentNode = picTree.SearchNodeByData(new File(s).getParent(), picTree.currentParentNode);
				// Only logged; page_index and the flipper have already moved by this point.
				if(picTree.currentParentNode == null){
					Log.e(TAG, "no found node :"+selectFileName);
				}else{
					Log.w(TAG, "search done , root :"+picTree.getNodeName(picTree.currentParentNode));
					// A folder opened for the first time has no child nodes and is scanned on
					// disk; a folder seen before replays its stored children without reading the
					// disk.
					if(picTree.currentParentNode.childrenNode.size()<=0){
						updateGridViewApapter(false);
					}else{
						picTree.cleanNodeLink();
						updateGridViewApapter(true);
					}
				}
			}
		}
	};

	/**
	 * Lists the pictures directly in CAMERA_DIR, without descending into subfolders, and posts
	 * each one as SEARCH_PHONE_PIC_ONE to the phone grid.
	 */
	class SearchCameraThread extends Thread{
		/**
		 * Written by the main thread and read by the scan thread, hence volatile.
		 */
		private volatile boolean stopped = false;
		private boolean getPicture = false; //true: also load the thumbnails, false: only list the picture files.
		
		public SearchCameraThread(boolean getPicture){
			stopped = false;
			this.getPicture = getPicture;
		}
		public void stopSearchThread(){
			stopped = true;
		}
		public void run(){
			if(!getPicture){
				getCameraItems();
			}else{
				getCameraPictureItems();
			}
		}
		
		/**
		 * Listing pass: each picture gets an item without a bitmap and a node under
		 * cameraPicTree's root, which onCreate set as currentParentNode.
		 */
		public void getCameraItems(){
			File file = new File(CAMERA_DIR);
			if(file.exists()){
				File[] files = file.listFiles();
				// A missing, unreadable or empty folder posts nothing.
				if(files == null || files.length<=0)
					return;
				for(int i=0;i<files.length;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String fileName = files[i].getName();
					String filePath = files[i].getAbsolutePath();
					if (files[i].canRead()&&!files[i].isHidden()) {
						if (files[i].isFile()){
							try{
								FileInputStream inputStream = new FileInputStream(files[i]);
								String filecode = "";
								byte[] buffer = new byte[2];
								int r = inputStream.read(buffer,0,2);
								inputStream.close();
								if (r != -1) {
									for (int j=0;j<buffer.length;j++){
										int value = buffer[j] & 0XFF;
										filecode=filecode+Integer.toString(value);
									}
								}
								// Same first-two-bytes code as in SearchThread; empty files throw
								// here and are skipped by the catch.
								int code = Integer.parseInt(filecode);
								switch (code) {
								case 6677:
								case 13780:
								case 255216:
								case 7173:
									map.put("ItemName", fileName);
									map.put("ItemDir", "camera");
									map.put("ItemFilePath",files[i].getAbsolutePath());
									map.put("ItemType", "file");
									Message msg = new Message();
									msg.what = SEARCH_PHONE_PIC_ONE;
									msg.obj = map;
									if(stopped)
										return;
									// Each camera picture is also added to cameraPicTree so that a
									// click can find it. The stop check above keeps a stopped
									// thread from adding either the node or the item.
									PictureTree<String>.Node pnode=cameraPicTree.addChildrenNode(cameraPicTree.currentParentNode, fileName, filePath, filePath,"file");
									cameraPicTree.addNodeToLink(pnode);
									handler_searchfile.sendMessage(msg);
									break;
								}
							}catch(Exception e){}
						}
					}
				}
			}
		}
		
		/**
		 * Thumbnail pass: the same files with decoded bitmaps, posted so that addPhonePicItem
		 * updates the entries of the same name. It adds no tree nodes.
		 */
		public void getCameraPictureItems(){
			File file = new File(CAMERA_DIR);
			if(file.exists()){
				File[] files = file.listFiles();
				if(files == null || files.length<=0)
					return;
				for(int i=0;i<files.length;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String fileName = files[i].getName();
					String filePath = files[i].getAbsolutePath();
					if (files[i].canRead()&&!files[i].isHidden()) {
						if (files[i].isFile()){
							try{
								FileInputStream inputStream = new FileInputStream(files[i]);
								String filecode = "";
								byte[] buffer = new byte[2];
								int r = inputStream.read(buffer,0,2);
								inputStream.close();
								if (r != -1) {
									for (int j=0;j<buffer.length;j++){
										int value = buffer[j] & 0XFF;
										filecode=filecode+Integer.toString(value);
									}
								}
								int code = Integer.parseInt(filecode);
								switch (code) {
								case 6677:
								case 13780:
								case 255216:
								case 7173:
									map.put("ItemName", fileName);
									// Decoding happens before the stop check below, so a stop
									// during a slow decode takes effect only once that decode
									// ends.
									map.put("ItemImage", getPicture(filePath));
									map.put("ItemDir", "camera");
									map.put("ItemFilePath",files[i].getAbsolutePath());
									map.put("ItemType", "file");
									Message msg = new Message();
									msg.what = SEARCH_PHONE_PIC_ONE;
									msg.obj = map;
									if(stopped)
										return;
									handler_searchfile.sendMessage(msg);
									break;
								}
							}catch(Exception e){}
						}
					}
				}
			}
		}
		
		/**
		 * Same sampling rule as SearchThread.getPicture: the larger side divided by 100, rounded
		 * down, once the width reaches 100.
		 */
		public Bitmap getPicture(String path) {
			if(stopped)
				return null;
			Bitmap b = null;
			int size = 1;
			try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					double w = options.outWidth;
					double h = options.outHeight;
					double t = w > h ? w : h;
					if (w < 100) {
						size = 1;
					} else {
						int m = (int) (t % 100);
						int quotient = (int) ((t - m) / 100);
						size = quotient;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = size;
					if(stopped)
						return null;
					b = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				b = getBitmapBufferByPacking(path, size);
			}
			return b;
		}

			
			/**
			 * Unlike SearchThread's version, this retry adds 5 to the sample size each time: 10,
			 * then 15, then 20. The stop flag is checked only after a failed attempt.
			 */
			public Bitmap getBitmapBufferByPacking(String path, int sampleszie) {
				Bitmap b = null;
				if(stopped)
					return null;
				Log.e(TAG, "Big file error!!!");
				int sz = sampleszie + 5;
				int size = sz;
				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = size;
					b = BitmapFactory.decodeFile(path, options);
				} catch (OutOfMemoryError e) {
					if(stopped)
						return null;
					b = getBitmapBufferByPacking(path, size);
				}
				return b;
			}
		}
	
	/**
	 * Keeps thumbnails only for visible positions. For each grid it remembers the last first
	 * position and count; on a change it sets ItemImage to null outside the new range, collects
	 * the paths of positions that just came into view and replaces any running image thread with
	 * one for them. which 1, 2 and 3 select the phone grid, folder grid and sub grid.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        //处理scroll事件
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	Log.e(TAG, "first visible -->"+ firstVisibleItem + " total visible -->" + visibleItemCount + " total -->" + totalItemCount);
        	// Each grid is handled the same way, each with its own saved pair of values and its
        	// own which value.
        	if (view == mPhonePicGridView) {
        		// Nothing happens unless the visible window moved or changed size, and empty
        		// windows are skipped.
        		if (mFirstVisibleItem != firstVisibleItem || mVisibleItemCount != visibleItemCount) {
        			if (visibleItemCount > 0 && totalItemCount > 0) {
        				int newMaxVisibleItem = firstVisibleItem + visibleItemCount - 1;
        				int curMaxVisibleItem = mFirstVisibleItem + mVisibleItemCount - 1;
        				// On the first call the saved pair is 0 and 0, so curMax is -1 and every
        				// visible position counts as new.
        				if (curMaxVisibleItem < 0) {
        					curMaxVisibleItem = -1;
        				}
        				// Scrolled down. Example: old window 0 to 11, new first 4 with count 12,
        				// so newMax 15. Because 4 < 11, only positions 12 to 15 are new and four
        				// paths are collected.
        				if (firstVisibleItem > mFirstVisibleItem) {
        					if (newMaxVisibleItem > curMaxVisibleItem) {
        						for (int i = 0; i < firstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						String[] file_paths = null;
        						// If the new window starts at or past the old end, the windows
        						// barely overlap and every visible position is loaded.
        						if (firstVisibleItem >= curMaxVisibleItem) {
        							file_paths = new String[visibleItemCount];
        							int j = 0;
        							for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
        								HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        								String path = (String) map.get("ItemFilePath");
        								file_paths[j] = path;
        								j++;
        							}
        						} else {
        							file_paths = new String[newMaxVisibleItem - curMaxVisibleItem];
        							int j = 0;
        							for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
        								HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        								String path = (String) map.get("ItemFilePath");
        								file_paths[j] = path;
        								j++;
        							}
        						}
        						cancelAllTask();
        						GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem, mVisibleItemCount, file_paths, 1);
        						thread.start();
        						mTaskList.add(thread);
        					}
        				} else if (firstVisibleItem < mFirstVisibleItem) {
        					for (int i = 0; i < firstVisibleItem; i++) {
        						HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        						map.put("ItemImage", null);
        					}
        					for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        						HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        						map.put("ItemImage", null);
        					}
        					String[] file_paths = null;
        					// If the new window ends at or before the old start, the whole visible
        					// range is loaded instead.
        					if (newMaxVisibleItem <= mFirstVisibleItem) {
        						file_paths = new String[visibleItemCount];
        						int j = 0;
        						for (int i = firstVisibleItem; i < newMaxVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        					} else {
        						file_paths = new String[mFirstVisibleItem - firstVisibleItem];
        						int j = 0;
        						for (int i = firstVisibleItem; i < mFirstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        					}
        					cancelAllTask();
        					GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem, mVisibleItemCount, file_paths, 1);
        					thread.start();
        					mTaskList.add(thread);
        				} else {
        					if (newMaxVisibleItem > curMaxVisibleItem) {
        						for (int i = 0; i < firstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						String[] file_paths = new String[newMaxVisibleItem - curMaxVisibleItem];
        						int j = 0;
        						for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        						cancelAllTask();
        						GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem, mVisibleItemCount, file_paths, 1);
        						thread.start();
        						mTaskList.add(thread);
        					}
        				}
        				// Saved only after a non-empty window, so the next call compares against
        				// the last real layout.
        				mFirstVisibleItem = firstVisibleItem;
        				mVisibleItemCount = visibleItemCount;
        			} 
        		}
        	} else if (view == mOtherPicSubGridView) {
        		if (mFirstVisibleItem2 != firstVisibleItem || mVisibleItemCount2 != visibleItemCount) {
        			if (visibleItemCount > 0 && totalItemCount > 0) {
        				int newMaxVisibleItem = firstVisibleItem + visibleItemCount - 1;
        				int curMaxVisibleItem = mFirstVisibleItem2 + mVisibleItemCount2 - 1;
        				if (curMaxVisibleItem < 0) {
        					curMaxVisibleItem = -1;
        				}
        				if (firstVisibleItem > mFirstVisibleItem2) {
        					if (newMaxVisibleItem > curMaxVisibleItem) {
        						for (int i = 0; i < firstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						String[] file_paths = null;
        						if (firstVisibleItem >= curMaxVisibleItem) {
        							file_paths = new String[visibleItemCount];
        							int j = 0;
        							for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
        								HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        								String path = (String) map.get("ItemFilePath");
        								file_paths[j] = path;
        								j++;
        							}
        						} else {
        							file_paths = new String[newMaxVisibleItem - curMaxVisibleItem];
        							int j = 0;
        							for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
        								HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        								String path = (String) map.get("ItemFilePath");
        								file_paths[j] = path;
        								j++;
        							}
        						}
        						cancelAllTask();
        						GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem2, mVisibleItemCount2, file_paths, 3);
        						thread.start();
        						mTaskList.add(thread);
        					}
        				} else if (firstVisibleItem < mFirstVisibleItem2) {
        					for (int i = 0; i < firstVisibleItem; i++) {
        						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        						map.put("ItemImage", null);
        					}
        					for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        						map.put("ItemImage", null);
        					}
        					String[] file_paths = null;
        					if (newMaxVisibleItem <= mFirstVisibleItem2) {
        						file_paths = new String[visibleItemCount];
        						int j = 0;
        						for (int i = firstVisibleItem; i < newMaxVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        					} else {
        						file_paths = new String[mFirstVisibleItem2 - firstVisibleItem];
        						int j = 0;
        						for (int i = firstVisibleItem; i < mFirstVisibleItem2; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        					}
        					cancelAllTask();
        					GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem2, mVisibleItemCount2, file_paths, 3);
        					thread.start();
        					mTaskList.add(thread);
        				} else {
        					if (newMaxVisibleItem > curMaxVisibleItem) {
        						for (int i = 0; i < firstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						String[] file_paths = new String[newMaxVisibleItem - curMaxVisibleItem];
        						int j = 0;
        						for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        						cancelAllTask();
        						GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem2, mVisibleItemCount2, file_paths, 3);
        						thread.start();
        						mTaskList.add(thread);
        					}
        				}
        				mFirstVisibleItem2 = firstVisibleItem;
        				mVisibleItemCount2 = visibleItemCount;
        			}
        		}
        	} else if (view == gridView) {
        		if (mFirstVisibleItem1 != firstVisibleItem || mVisibleItemCount1 != visibleItemCount) {
        			if (visibleItemCount > 0 && totalItemCount > 0) {
        				int newMaxVisibleItem = firstVisibleItem + visibleItemCount - 1;
        				int curMaxVisibleItem = mFirstVisibleItem1 + mVisibleItemCount1 - 1;
        				if (curMaxVisibleItem < 0) {
        					curMaxVisibleItem = -1;
        				}
        				if (firstVisibleItem > mFirstVisibleItem1) {
        					if (newMaxVisibleItem > curMaxVisibleItem) {
        						for (int i = 0; i < firstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						String[] file_paths = null;
        						if (firstVisibleItem >= curMaxVisibleItem) {
        							file_paths = new String[visibleItemCount];
        							int j = 0;
        							for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
        								HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        								String path = (String) map.get("ItemFilePath");
        								file_paths[j] = path;
        								j++;
        							}
        						} else {
        							file_paths = new String[newMaxVisibleItem - curMaxVisibleItem];
        							int j = 0;
        							for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
        								HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        								String path = (String) map.get("ItemFilePath");
        								file_paths[j] = path;
        								j++;
        							}
        						}
        						cancelAllTask();
        						GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem1, mVisibleItemCount1, file_paths, 2);
        						thread.start();
        						mTaskList.add(thread);
        					}
        				} else if (firstVisibleItem < mFirstVisibleItem1) {
        					for (int i = 0; i < firstVisibleItem; i++) {
        						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        						map.put("ItemImage", null);
        					}
        					for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        						map.put("ItemImage", null);
        					}
        					String[] file_paths = null;
        					if (newMaxVisibleItem <= mFirstVisibleItem1) {
        						file_paths = new String[visibleItemCount];
        						int j = 0;
        						for (int i = firstVisibleItem; i < newMaxVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        					} else {
        						file_paths = new String[mFirstVisibleItem1 - firstVisibleItem];
        						int j = 0;
        						for (int i = firstVisibleItem; i < mFirstVisibleItem1; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        					}
        					cancelAllTask();
        					GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem1, mVisibleItemCount1, file_paths, 2);
        					thread.start();
        					mTaskList.add(thread);
        				} else {
        					if (newMaxVisibleItem > curMaxVisibleItem) {
        						for (int i = 0; i < firstVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						for (int i = newMaxVisibleItem + 1; i < totalItemCount; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							map.put("ItemImage", null);
        						}
        						String[] file_paths = new String[newMaxVisibleItem - curMaxVisibleItem];
        						int j = 0;
        						for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
        							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
        							String path = (String) map.get("ItemFilePath");
        							file_paths[j] = path;
        							j++;
        						}
        						cancelAllTask();
        						GetItemImageThread thread = new GetItemImageThread(firstVisibleItem, visibleItemCount, mFirstVisibleItem1, mVisibleItemCount1, file_paths, 2);
        						thread.start();
        						mTaskList.add(thread);
        					}
        				}
        				mFirstVisibleItem1 = firstVisibleItem;
        				mVisibleItemCount1 = visibleItemCount;
        			}
        		}
        	}
        }
 
        //处理scroll状态改变事件
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        	Log.e(TAG, "arg -->" + arg1);
        }
 
    };
    
    /**
     * Last window seen by the scroll listener for each grid: no suffix for the phone grid, 1 for
     * the folder grid, 2 for the sub grid.
     */
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    
    private int mFirstVisibleItem1 = 0;
    private int mVisibleItemCount1 = 0;
    
    private int mFirstVisibleItem2 = 0;
    private int mVisibleItemCount2 = 0;
    
    /**
     * Running thumbnail threads; all three grids share it, so scrolling one grid cancels thumbnail
     * loading for another.
     */
    private List<GetItemImageThread> mTaskList = new ArrayList<GetItemImageThread>();
    
    /**
     * Decodes thumbnails for newly visible positions. It recomputes the scroll listener's range
     * from the same four numbers, so params[j] lines up with the j-th position it visits. Each
     * bitmap is written into the adapter's map on this thread, then a per-image message asks the
     * main thread to redraw.
     */
    private class GetItemImageThread extends Thread {
    	private int firstVisibleItem = 0;
    	private int visibleItemCount = 0;
    	private int mFirstVisibleItem = 0;
    	private int mVisibleItemCount = 0;
    	private volatile boolean stopped = false;
    	private int which = 1; //1: phone pictures, 2: folder grid, 3: sub folder grid
    	private String[] params = null;
    	
    	/**
    	 * new_first and new_count are the new window; cur_first and cur_count are the window that
    	 * was saved before this scroll.
    	 */
    	public GetItemImageThread(int new_first,int new_count,int cur_first,int cur_count, String[] file_paths,int value){
    		firstVisibleItem = new_first;
    		visibleItemCount = new_count;
    		mFirstVisibleItem = cur_first;
    		mVisibleItemCount = cur_count;
    		params = file_paths;
    		which = value;
    	}
    	
    	public void stopThread(){
    		stopped = true;
    	}
    	
    	public void run(){
    		// The three branches differ only in the adapter they read and the redraw message they
    		// send.
    		if(which == 1){
    			int newMaxVisibleItem = firstVisibleItem + visibleItemCount - 1;
    			int curMaxVisibleItem = mFirstVisibleItem + mVisibleItemCount - 1;
    			if(curMaxVisibleItem < 0){
    				curMaxVisibleItem = -1;
    			}
    			if (firstVisibleItem > mFirstVisibleItem) {
    				if (newMaxVisibleItem > curMaxVisibleItem) {
    					if (firstVisibleItem >= curMaxVisibleItem) {
    						int j = 0;
    						for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
    							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
    							// Once stopped, getPicture returns null, so the remaining
    							// positions get null images and the loop ends without decoding.
    							map.put("ItemImage", getPicture(params[j]));
    							handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE);
    							j++;
    						}
    					} else {
    						int j = 0;
    						for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
    							HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
    							map.put("ItemImage", getPicture(params[j]));
    							handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE);
    							j++;
    						}
    					}
    				}
    			} else if (firstVisibleItem < mFirstVisibleItem) {
    				if (newMaxVisibleItem <= mFirstVisibleItem) {
    					int j = 0;
    					for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE);
    						j++;
    					}
    				} else {
    					int j = 0;
    					for (int i = firstVisibleItem; i < mFirstVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE);
    						j++;
    					}
    				}
    			} else {
    				if (newMaxVisibleItem > curMaxVisibleItem) {
    					int j = 0;
    					for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mPhonePicAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE);
    						j++;
    					}
    				}
    			}
    		}else if(which == 2){
    			int newMaxVisibleItem = firstVisibleItem + visibleItemCount - 1;
    			int curMaxVisibleItem = mFirstVisibleItem + mVisibleItemCount - 1;
    			if(curMaxVisibleItem < 0){
    				curMaxVisibleItem = -1;
    			}
    			if (firstVisibleItem > mFirstVisibleItem) {
    				if (newMaxVisibleItem > curMaxVisibleItem) {
    					if (firstVisibleItem >= curMaxVisibleItem) {
    						int j = 0;
    						for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
    							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
    							map.put("ItemImage", getPicture(params[j]));
    							handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_FOLDER);
    							j++;
    						}
    					} else {
    						int j = 0;
    						for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
    							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
    							map.put("ItemImage", getPicture(params[j]));
    							handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_FOLDER);
    							j++;
    						}
    					}
    				}
    			} else if (firstVisibleItem < mFirstVisibleItem) {
    				if (newMaxVisibleItem <= mFirstVisibleItem) {
    					int j = 0;
    					for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_FOLDER);
    						j++;
    					}
    				} else {
    					int j = 0;
    					for (int i = firstVisibleItem; i < mFirstVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_FOLDER);
    						j++;
    					}
    				}
    			} else {
    				if (newMaxVisibleItem > curMaxVisibleItem) {
    					int j = 0;
    					for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_FOLDER);
    						j++;
    					}
    				}
    			}
    		}else if(which == 3){
    			int newMaxVisibleItem = firstVisibleItem + visibleItemCount - 1;
    			int curMaxVisibleItem = mFirstVisibleItem + mVisibleItemCount - 1;
    			if(curMaxVisibleItem < 0){
    				curMaxVisibleItem = -1;
    			}
    			if (firstVisibleItem > mFirstVisibleItem) {
    				if (newMaxVisibleItem > curMaxVisibleItem) {
    					if (firstVisibleItem >= curMaxVisibleItem) {
    						int j = 0;
    						for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
    							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
    							map.put("ItemImage", getPicture(params[j]));
    							handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_SUBDIR);
    							j++;
    						}
    					} else {
    						int j = 0;
    						for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
    							HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
    							map.put("ItemImage", getPicture(params[j]));
    							handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_SUBDIR);
    							j++;
    						}
    					}
    				}
    			} else if (firstVisibleItem < mFirstVisibleItem) {
    				if (newMaxVisibleItem <= mFirstVisibleItem) {
    					int j = 0;
    					for (int i = firstVisibleItem; i <= newMaxVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_SUBDIR);
    						j++;
    					}
    				} else {
    					int j = 0;
    					for (int i = firstVisibleItem; i < mFirstVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_SUBDIR);
    						j++;
    					}
    				}
    			} else {
    				if (newMaxVisibleItem > curMaxVisibleItem) {
    					int j = 0;
    					for (int i = curMaxVisibleItem + 1; i <= newMaxVisibleItem; i++) {
    						HashMap<String, Object> map = (HashMap<String, Object>)mOtherPicSubAdapter.getItem(i);
    						map.put("ItemImage", getPicture(params[j]));
    						handler_searchfile.sendEmptyMessage(STATUS_GET_ITEM_IMAGE_SUBDIR);
    						j++;
    					}
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Same sampling rule as the scan threads: the larger side divided by 100, rounded down,
    	 * with size 1 for images under 100 pixels wide.
    	 */
    	public Bitmap getPicture(String path) {
    		if(stopped)
				return null;
    		Bitmap b = null;
    		int size = 1;
    		try {
    				BitmapFactory.Options options = new BitmapFactory.Options();
    				options.inJustDecodeBounds = true;
    				BitmapFactory.decodeFile(path, options);
    				double w = options.outWidth;
    				double h = options.outHeight;
    				double t = w > h ? w : h;
    				if (w < 100) {
    					size = 1;
    				} else {
    					int m = (int) (t % 100);
    					int quotient = (int) ((t - m) / 100);
    					size = quotient;
    				}

    				options.inJustDecodeBounds = false;
    				options.inSampleSize = size;
    				if(stopped)
    					return null;
    				b = BitmapFactory.decodeFile(path, options);
    		} catch (OutOfMemoryError e) {
    			b = getBitmapBufferByPacking(path, size);
    		}
    		return b;
    	}
    	/**
    	 * Adds 5 to the sample size on each out-of-memory retry and gives up only when stopped.
    	 */
    	public Bitmap getBitmapBufferByPacking(String path, int sampleszie) {
    		Bitmap b = null;
    		if(stopped)
				return null;
    		Log.e(TAG, "Big file error!!!");
    		int sz = sampleszie + 5;
    		int size = sz;
    		try {

    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = false;
    			options.inSampleSize = size;
    			b = BitmapFactory.decodeFile(path, options);
    		} catch (OutOfMemoryError e) {
    			if(stopped)
					return null;
    			b = getBitmapBufferByPacking(path, size);
    		}
    		return b;
    	}
    }
    
    /**
     * Implemented by the host activity, and cast in onAttach. It receives the tree and the chosen
     * node so the picture can be shown.
     */
    public interface PushPictureToPlayListener{
    	public void sendPicture(PictureTree<String> node,PictureTree<String>.Node pnode);
    }

}
