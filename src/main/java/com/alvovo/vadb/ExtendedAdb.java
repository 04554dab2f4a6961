/*
 * Lets the user pick an .apk, either from a list filled by a background scan of the whole file
 * tree from "/" or by browsing folders in a grid starting at /sdcard, and installs it through
 * VisualAdb after a confirm dialog. onCreateView builds a two-page ViewPager and then sets up each
 * page, and the scan starts at once. The scan thread and the install thread never touch views:
 * they post Messages to handler_searchfile and handler, which update the list and the progress
 * panel on the main thread. The flags isInstalling and searchStop are shared, and starting an
 * install, Stop, cancelling or destroying the fragment sets searchStop, which ends a running scan.
 */
package com.alvovo.vadb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvovo.vadb.upnpclient.data.MyPagerAdapter;
import com.alvovo.vadb.upnpclient.data.TmMediaAdapter;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtendedAdb extends Fragment {

	/**
	 * Built in initAutoSearchView around handler, so install results arrive there as END_OPERATION
	 * messages.
	 */
	Install install;

	private static final String DefaultPath = "/sdcard";
	private static final String RootPath = "/";
	private static final String TAG = "ExtendedAdb";
	private static final int STATUS_SEARCH_DONE = 0;
	private static final int STATUS_SEARCH_ONE = 1;
	private static final int STATUS_SEARCH_FAILD = 2;

	public ImageButton manualSearchIbn;
	public ImageButton autoSearchIbn;
	public TmMediaAdapter gridviewAdapter;
	public SimpleAdapter listViewAdapter;
	public TypeFaceTextView dirTypeFaceTextView;
	public GridView gridview;
	public ListView listView;
	public RelativeLayout rl_progressBarView;
	public RelativeLayout rl_install;
	public Button stopbtn;
	public LinearLayout fileitem;
	/**
	 * Path history for the grid page. It is seeded with "/" then "/sdcard", and a folder is pushed
	 * only after it has actually been shown, so the stack stays in step with what the grid
	 * displays.
	 */
	public FolderStack fs;

	private View manualSearch;
	private View autoSearch;

	private MyPagerAdapter mPagerAdapter;
	private TmMediaAdapter mListViewAdapter;

	/**
	 * Set when an install view or confirm starts and cleared by a result, cancel, Stop or the
	 * offline check; while it is true, picking another apk only shows a toast.
	 */
	boolean isInstalling = false;
	/**
	 * Backing list of the auto-search page; it is appended to only by addItem on the main thread
	 * and is never cleared in this class.
	 */
	public ArrayList<HashMap<String, Object>> lstImageItem = null;
	private ViewPager mPager;

	private TypeFaceTextView tv_autoSearch;
	private TypeFaceTextView tv_manualSearch;
	private TypeFaceTextView textView;
	
	private LayoutInflater mInflater;
	private Activity mActivity;
	private View view_install;
	private View mView;
	
	/**
	 * Read by the scan thread between entries. True ends the recursive scan and suppresses the
	 * done message, and only updateListViewApapter resets it to false.
	 */
	private boolean searchStop = false;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate...");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		mView = inflater.inflate(R.layout.extended_adb_layout, null, false);
		
		// initMainViews must run first, because it inflates the autoSearch and manualSearch pages
		// whose children the two later calls look up.
		initMainViews();
		initAutoSearchView();
		initManuaSearchView();
		return mView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tab labels above the pager: page 0 is the auto-search list and page 1 is the manual
			// grid.
			switch (v.getId()) {
				case R.id.textView_auto_search_apk:
					setCurrentPager(0);
					break;	
				case R.id.textView_manual_search_apk:
					setCurrentPager(1);
					break;		
				default:
					break;
			}
		}
	};

	private void initMainViews()
	{
		tv_autoSearch = (TypeFaceTextView) mView.findViewById(R.id.textView_auto_search_apk);
		tv_manualSearch = (TypeFaceTextView) mView.findViewById(R.id.textView_manual_search_apk);
		tv_autoSearch.setOnClickListener(onClickListener);
		tv_manualSearch.setOnClickListener(onClickListener);
		List<View> listViews = new ArrayList<View>();
		autoSearch = mInflater.inflate(R.layout.autosearch, null, false);
		manualSearch = mInflater.inflate(R.layout.manualsearch, null, false);
		listViews.add(autoSearch);
		listViews.add(manualSearch);
		mPager = (ViewPager) mView.findViewById(R.id.install_viewpaper);
		mPagerAdapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(mPagerAdapter);
		// Page 0 is selected before the change listener is attached, so onPageSelected does not
		// run for this call.
		setCurrentPager(0);
		mPager.setOnPageChangeListener(new MyPagerChangeListener());
	}
	
	private void initAutoSearchView() 
	{
		// Install results go to handler whichever page started the install.
		install = new Install(handler);		
		textView = (TypeFaceTextView) autoSearch.findViewById(R.id.textView__AutoSearch);
		listView = (ListView) autoSearch.findViewById(R.id.listView1);
		rl_progressBarView = (RelativeLayout) autoSearch.findViewById(R.id.InstallingLayout__AutoSearch);
		fileitem = (LinearLayout) autoSearch.findViewById(R.id.fileitem_layout_auto);
		stopbtn = (Button)autoSearch.findViewById(R.id.button_stop);
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		mListViewAdapter = new TmMediaAdapter(mActivity, lstImageItem);
		listView.setAdapter(mListViewAdapter);
		// Starts the background scan of the whole tree at once, before the click listener below is
		// set.
		updateListViewApapter(RootPath);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				String selectFilePath = (String) item.get("ItemFilePath");
				String selectFileName = (String) item.get("ItemName");
				// Unlike the grid, this path shows the installing view only after confirm, in the
				// dialog's positive button.
				if (isInstalling == false) {
					showInstallDialog(selectFileName, selectFilePath);
				} else {
					Toast.makeText(mActivity, R.string.another_app_installing,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		stopbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop hides the panel and sets searchStop, so the scan thread quits at its next
				// check without posting the done toast.
				closeProgressBarView();
			}
		});
	}
	@Override
	public void onDestroy() {
		// A scan thread that is still running ends at its next entry check.
		searchStop = true;
		super.onDestroy();
	}


	private void initManuaSearchView(){
		gridview = (GridView) manualSearch.findViewById(R.id.gridView1);
		manualSearchIbn = (ImageButton)manualSearch.findViewById(R.id.Back);
		dirTypeFaceTextView = (TypeFaceTextView) manualSearch.findViewById(R.id.Dir);
		rl_install = (RelativeLayout) manualSearch.findViewById(R.id.InstallingLayout);
		fs = new FolderStack();
		// The stack starts with two entries, so Back can pop once before reaching the size floor
		// checked in the Back handler.
		fs.push(RootPath);
		fs.push(DefaultPath);
		updategridviewAdapter(DefaultPath);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				String selectFilePath = (String) item.get("ItemFilePath");
				String selectFileName = (String) item.get("ItemName");
				Log.d(TAG, "selectFileName is " + selectFileName);
				if (item.get("type").equals("Directory")) {	
					// A folder is entered and pushed only when it lists at least one visible,
					// readable folder or apk. Otherwise updategridviewAdapter has already shown a
					// toast and the grid is unchanged.
					if(updategridviewAdapter(selectFilePath)) {
						fs.push(selectFilePath);
					}				
				} else if (item.get("type").equals("apk")) {
					if (isInstalling == false) {
						// This also sets searchStop, so picking an apk here ends a running auto
						// scan.
						showInstallingView();
						showInstallDialog(selectFileName, selectFilePath);
					} else {
						Toast.makeText(mActivity, R.string.another_app_installing,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		manualSearchIbn.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				if (fs.getSize() > 1) {
					fs.pop();
					updategridviewAdapter(fs.getFirst());
				}else{
					Log.w(TAG, "the last directory");
				}
			}
		});
	}
	
	private void setCurrentPager(int i ) {
		mPager.setCurrentItem(i);
	}

	/** 查找相同值的索引位置，找不到返回0 **/
	private int findIndexOfEntry(String value, String[] entry) {
		// Scans from the end, so the last match wins. For example, "b" in {"a","b","b"} gives 2,
		// while a miss or a null argument gives 0, the same as a match at index 0.
		if (value != null && entry != null) {
			for (int i = entry.length - 1; i >= 0; i--) {
				if (entry[i].equals(value)) {
					return i;
				}
			}
		}
		return 0;
	}
	
	
	public void showInstallDialog(String fileName,
			final String fileFullName) {
		Dialog dialog = new AlertDialog.Builder((mActivity))
				.setIcon(android.R.drawable.btn_star)
				.setTitle(R.string.install_software)
				.setMessage(
						getResources().getString(
								R.string.confirm_install)
								+ " "
								+ fileName
								+ " "
								+ getResources().getString(
										R.string.to_box))
				.setPositiveButton(R.string.dialog_confirm_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Without a live server the install is abandoned: the flags are
								// reset, the panel is hidden and a toast is shown.
								if(VisualAdb.isServerAlive() == false){
									isInstalling = false;
									closeProgressBarView();
									Toast.makeText(mActivity, R.string.device_unconnnected,
											Toast.LENGTH_SHORT).show();
									return;
								}
								// showInstallingView sets isInstalling and searchStop before the
								// install thread starts, so a running scan ends and other picks
								// are refused until handler clears the flag.
								showInstallingView();
								install.apkInstall(fileFullName);
								isInstalling = true;
							}
						}).setNegativeButton(
						R.string.dialog_cancel_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								closeProgressBarView();
							}
						}).create();
		// Touching outside does not dismiss, so the dialog ends only through a button or Back, and
		// each of those resets the panel.
		dialog.setCanceledOnTouchOutside(false);
		// Back declines as the negative button does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) { closeProgressBarView(); }
		});
		dialog.show();
	}	

	private void showSeachingView() {
		textView.setText(R.string.status_searching);
		rl_progressBarView.setVisibility(View.VISIBLE);
		stopbtn.setVisibility(View.VISIBLE);
	}

	private void closeInstallingView() {
		isInstalling = false;
		// 4 is View.INVISIBLE; this hides the grid page's installing panel.
		rl_install.setVisibility(4);
	}

	/**
	 * Uses the auto page's progress panel as the install indicator and hides Stop (4 is
	 * View.INVISIBLE), so only a result, a cancel or the offline check closes it.
	 */
	private void showInstallingView() {
		isInstalling = true;
		searchStop = true;
		textView.setText(R.string.installing);
		rl_progressBarView.setVisibility(View.VISIBLE);
		stopbtn.setVisibility(4);
	}

	/**
	 * Shared close path for Stop, cancel, install result and scan end. Besides hiding the panel,
	 * it clears isInstalling and ends any running scan.
	 */
	private void closeProgressBarView() {
		isInstalling = false;
		searchStop = true;
		rl_progressBarView.setVisibility(4);
	}

	private void updateListViewApapter(String searchPath) {
		showSeachingView();
		// Must be cleared before the thread starts, or getFileItems would return at once.
		searchStop = false;
		SearchThread sthread = new SearchThread(searchPath);
		new Thread(sthread).start();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Install leaves msg.what at 0, which is END_OPERATION. An arg1 outside the three
			// statuses gets no toast but still closes the panel.
			case Install.END_OPERATION:
				switch (msg.arg1) {
				case Install.STATUS_FAIL:
					Log.e(TAG,"unknow! ");
					Toast.makeText(mActivity, R.string.install_fail, Toast.LENGTH_SHORT).show();
					break;
				case Install.STATUS_SUCCESS:
					Toast.makeText(mActivity, R.string.install_done, Toast.LENGTH_SHORT).show();
					break;
				case Install.STATUS_UNKNOW:
					Toast.makeText(mActivity, R.string.install_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				closeProgressBarView();
				break;
			}
		}
	};
	public Handler handler_searchfile = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each parsed apk arrives here as the map built by getUninstallAPKInfo.
			case STATUS_SEARCH_ONE:
				if (msg.obj != null) {
					addItem(msg.obj);
				}
				break;
			case STATUS_SEARCH_DONE:
				closeProgressBarView();
				Toast.makeText(mActivity, R.string.search_done, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Scan body that updateListViewApapter wraps in a new Thread; a null result from getFileItems
	 * means the tree was fully walked.
	 */
	class SearchThread extends Thread {
		private String searchPath;

		public SearchThread(String path) {
			searchPath = path;
		}

		public void run() {
			// A non-null result means the scan was stopped. The second searchStop check also skips
			// the done message when a stop came after a null return.
			if (getFileItems(searchPath) == null) {
				if (ExtendedAdb.this.searchStop == false) {
					Message msg = new Message();
					msg.what = ExtendedAdb.STATUS_SEARCH_DONE;
					handler_searchfile.sendMessage(msg);
				}
			}
		}
	}

	// Returns null once the tree has been fully scanned, or the current list when the search was stopped
	public ArrayList<HashMap<String, Object>> getFileItems(String searchPath) {
		// Depth-first walk: each subfolder is searched before the later entries of its parent, the
		// result of each recursive call is ignored, and folders named proc or sys (in any case)
		// are skipped at any depth. Matches are not collected here but are posted one by one from
		// getUninstallAPKInfo.
		File file = new File(searchPath);
		ArrayList<HashMap<String, Object>> items = null;
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && searchStop == false) {
				for (int i = 0; i < files.length && searchStop == false; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					String fileName = files[i].getName();
					if ((files[i].canRead()) && !files[i].isHidden()) {
						if (files[i].isDirectory()) {
							if (files[i].getName().equalsIgnoreCase("proc")
									|| files[i].getName().equalsIgnoreCase(
											"sys")) {
								Log.e(TAG, "proc or sys file !!!!!!");
							} else {
								getFileItems(files[i].getAbsolutePath());
							}
						} else if (files[i].isFile()) {
							// Any name containing ".apk" counts, for example "a.apk.old", and each
							// match costs a 100 ms pause on the scan thread.
							if (fileName.contains(".apk")) {
								try {
									Thread.sleep(100);
								} catch (Exception e) {
								}
								map.put("ItemFilePath", files[i].getAbsolutePath());
								map.put("ItemName", fileName);
								getUninstallAPKInfo(files[i].getAbsolutePath(), map);
							}
						}
					}
					// Checked after every entry, so a stop deep in the tree unwinds each level
					// through this return.
					if(ExtendedAdb.this.searchStop == true){
						return lstImageItem;
					}
				}
			} else {
				return items;
			}
		}
		return items;
	}

	public void addItem(Object map) {
		// Runs on the main thread through handler_searchfile, so the list and its adapter change
		// only there.
		lstImageItem.add((HashMap<String, Object>) map);
		mListViewAdapter.notifyDataSetChanged();
		// After a stop, late items are still added but the panel stays hidden.
		if(searchStop == false) {
			showSeachingView();
		}
	}

	//get specified apk infomation, show to user
	private void getUninstallAPKInfo(String archiveFilePath, HashMap<String, Object> map) {
		String versionName;
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo pakinfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		// An archive that PackageManager cannot parse yields null and is not posted, so it never
		// appears in the list.
		if (pakinfo != null) {
			ApplicationInfo appinfo = pakinfo.applicationInfo;
			// The icon and label are read from the archive itself.
			appinfo.sourceDir = archiveFilePath;
			appinfo.publicSourceDir = archiveFilePath;
			versionName = pakinfo.versionName;
			Drawable icon = pm.getApplicationIcon(appinfo);//获得图标
			String appName = (String) pm.getApplicationLabel(appinfo);//应用程序名

			String pakName = appinfo.packageName;//packagename
			map.put("title", appName);
			if (icon == null) {
				Log.e(TAG, "icon == ull");
			}
			map.put("icon", icon);
			map.put("artist", "版本号:" + versionName);
			map.put("duration", "大小:" + getFileSizeStr(new File(archiveFilePath)));
			map.put("type", "apk");
			// If the package is also installed on the device, the installed icon replaces the
			// archive's; NameNotFoundException leaves the archive icon in place.
			try {
				pakinfo = pm.getPackageInfo(pakName,PackageManager.GET_ACTIVITIES);
				appinfo = pakinfo.applicationInfo;
				if (pakinfo != null) {
					icon = appinfo.loadIcon(pm);
					map.put("icon", icon);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			handler_searchfile.removeMessages(STATUS_SEARCH_DONE);
			Message msg = new Message();
			msg.what = ExtendedAdb.STATUS_SEARCH_ONE;
			msg.obj = map;
			handler_searchfile.sendMessage(msg);
		}
	}

	//通过params获得文件的大小
	public String getFileSizeStr(File file) {
		String data = "";
		if (!file.exists()) {
			return "0B";
		}
		// Example: 1536 bytes gives 1536/1024 = 1.5. In "1.5" the point is at index 1, so "1.5000"
		// is cut to 4 characters, giving "1.50 KB". The appended "000" ensures two digits follow
		// the point. Below 1024 there are no decimals, so 500 gives "500 B".
		long len = file.length();
		if (len >= 1024 * 1024 * 1024) {
			int index = String.valueOf((float)len / (1024 * 1024 * 1024)).indexOf(".");
			data += String.valueOf((float)len / (1024 * 1024 * 1024) + "000").subSequence(0, index + 3)
					+ " GB";

		} else if (len >= 1024 * 1024) {
			int index = String.valueOf((float)len / (1024 * 1024)).indexOf(".");
			data += String.valueOf((float)len / (1024 * 1024) + "000").subSequence(0, index + 3)
					+ " MB";
		} else if (len >= 1024) {
			int index = String.valueOf((float)len / (1024)).indexOf(".");
			data += String.valueOf((float)len / (1024) + "000").subSequence(0, index + 3)
					+ " KB";
		} else if (len < 1024) {
			data += String.valueOf(len) + " B";
		}
		return data;
	}

	//获取指定pak的版本号。
	private String getInstallAPKInfo(String pak) {
		// Returns the installed package's versionName, or null when the package is not installed
		// or has none.
		String versionName = null;
		PackageInfo pakinfo;
		PackageManager packageManager = mActivity.getPackageManager();
		try {
			pakinfo = packageManager.getPackageInfo(pak, PackageManager.GET_ACTIVITIES);
			if(pakinfo != null) {
				versionName = pakinfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private boolean updategridviewAdapter(String filePath) {
		boolean updated = false;
		// folderScan gives null for a path that cannot be listed, and getFileItems passes that
		// through as null.
		File[] files = folderScan(filePath);
		ArrayList<HashMap<String, Object>> items = getFileItems(files);
		// A null or empty listing leaves the grid and path label as they were and returns false,
		// so callers know not to record the path.
		if (items == null || items.size() <= 0) {
			Toast.makeText(mActivity, R.string.no_apk_file, Toast.LENGTH_SHORT).show();
		} else {
			dirTypeFaceTextView.setText(filePath);
			gridviewAdapter = new TmMediaAdapter(mActivity, items);
			gridview.setAdapter(gridviewAdapter);
			gridviewAdapter.notifyDataSetChanged();
			updated = true;
		}
		return updated;
	}

	public ArrayList<HashMap<String, Object>> getFileItems(File[] files) {
		// Builds grid entries for one folder, without recursion. Hidden or unreadable entries and
		// non-apk files are dropped, while folders are kept even when empty. Each entry carries
		// the ItemName, type and ItemFilePath keys that the grid click listener reads.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		if (files == null) {
			items = null;
		} else {
			for (int i = 0; i < files.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String fileName = files[i].getName();
				String filePath = files[i].getAbsolutePath();
				if ((files[i].isHidden()) || (!files[i].canRead())) {
					continue;
				}
				if (files[i].isDirectory()) {
					map.put("ItemName", fileName);
					map.put("title", fileName);
					map.put("ItemImage", R.drawable.folder);
					map.put("type", "Directory");
					map.put("ItemFilePath", filePath);
					items.add(map);
				} else if (files[i].isFile()) {
					if (fileName.contains(".apk")) {
						map.put("ItemName", fileName);
						map.put("title", fileName);
						map.put("ItemImage", R.drawable.icon_install);
						map.put("type", "apk");
						map.put("ItemFilePath", filePath);
						items.add(map);
					}
				}
			}
		}
		return items;
	}

	public File[] folderScan(String filePath) {
		File file = new File(filePath);
		File[] files = file.listFiles();
		return files;
	}

	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the selected page's tab with block2 and resets the other; both swipes and
			// tab clicks land here.
			switch (position) {
			// 按钮1
			case 0:
				tv_autoSearch.setBackgroundResource(R.drawable.block2);
				tv_manualSearch.setBackgroundResource(R.drawable.background);
				break;
			// 按钮2
			case 1:
				tv_autoSearch.setBackgroundResource(R.drawable.background);
				tv_manualSearch.setBackgroundResource(R.drawable.block2);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
}
