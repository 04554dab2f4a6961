/*
 * Hosts a tabbed home screen: three tabs run the local music, video and picture activities, and a
 * fourth tab lists remote media servers found over UPnP. On creation it registers a receiver for
 * device add/remove, connectivity and exit broadcasts, and quits if no Wi-Fi link or access point
 * is found. Otherwise it builds the tabs and binds the application context to UpnpClientService.
 * Once the binding arrives, a Handler polls the service's device container every second for
 * renderers, and a delayed message ends that search after ten seconds. The refresh button runs the
 * same poll-and-timeout pair for servers, and a change of Wi-Fi address stops the service and
 * rebinds it one second later.
 */
package com.alvovo.vadb.upnpclient;

import android.app.TabActivity;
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.anim.BaseAnimationSet;
import com.alvovo.vadb.upnpclient.anim.SpringAnimation;
import com.alvovo.vadb.upnpclient.data.TmDevice;
import com.alvovo.vadb.upnpclient.data.TmDevicesContainer;
import com.alvovo.vadb.upnpclient.data.TmServerAdapter;
import com.alvovo.vadb.upnpclient.localpicture.PictureList;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.LocalDevice;

public class UpnpClient extends TabActivity  {
	private final String Tag = "UpnpClient";
	private Context mContext;
	private View mContainer;
	private LayoutInflater mInflater;
	private List<View> mAnimViewList;
	private View mOptionsBtn;
	private View mControlBtn;
	private View mRendersBtn;
	private TmProgressDialog mSearchDialog = null;
	private TmRenderListDialog mRenderListDialog;
	/**
	 * Label prefix read from resources; refreshRemoteMediaList appends the current server count to
	 * it.
	 */
	private String mServersCount;
	/**
	 * Address read at the end of onCreate; the connectivity receiver compares each new address
	 * against it to decide whether to restart the service.
	 */
	private String mCurIp;
	private boolean isCreated = false;
	private TmServerAdapter mServerAdapter;
	/**
	 * Backing list handed to TmServerAdapter. refreshRemoteMediaList clears and refills this same
	 * object so the adapter sees the rows after notifyDataSetChanged; assigning a new list here
	 * would leave the adapter showing the old one.
	 */
	private ArrayList<HashMap<String, Object>> mRemoteAdapterData = new ArrayList<HashMap<String,Object>>();
	private ListView mServersList;
	private ImageView img_refresh;
	/**
	 * Set in onDestroy and checked by showRendersDialog, so Handler messages that run during
	 * teardown do not open the renderer dialog.
	 */
	private volatile boolean finish = false;
	
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private View local_media;
	private View remote_media;
	
	private LinearLayout photo;
	private LinearLayout video;
	private LinearLayout music;
	private View searchBackgroundView;
	private TypeFaceTextView tv_local;
	private TypeFaceTextView tv_remote;
	private TypeFaceTextView mServerCount;
	private PopupWindow popupWindow;
	public static final String BC_ON_KEY_BACK = "com.alvovo.vadb.BC_ON_KEY_BACK";
	public static final String ACTION_EXIT_ALL_ACITVITY = "com.alvovo.vadb.broadcast";
	/**
	 * Static weak reference to the application context, not the activity; getActivityContext reads
	 * it and onCreate passes it to DLNAinfo.init.
	 */
	private static WeakReference<Context> mActivityContext = null;
	public static final String ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(Tag, "receive : " + intent.getAction());
            // Added and removed devices take the same path: the whole server list is rebuilt from
            // the service's container rather than patched.
            if ("com.alvovo.vadb.ADD_DEVICE".equals(intent.getAction())) {
            	refreshRemoteMediaList();
            } else if ("com.alvovo.vadb.REMOVE_DEVICE".equals(intent.getAction())) {
            	refreshRemoteMediaList();
            } else if (ACTION_EXIT_ALL_ACITVITY.equals(intent.getAction())) {
            	UpnpClient.this.finish();
            } else if (ACTION_NET_CHANGE.equals(intent.getAction())) {
            	if (checkWifiNetworkConnected()) {
            		Log.e(Tag,"WIFI CONNECTED...");
            		// A service object is created here only to read the current IP address.
            		TmContentDirectoryService cds = new TmContentDirectoryService();
            		String ip = cds.getIpAddress();
            		Log.e(Tag,"NEW IP:" + ip);
            		Log.e(Tag,"OLD IP:" + mCurIp);
            		if (mCurIp == null || mCurIp.equals(ip)) {
            			return;
            		} else {
            			// the address changed: restart the service and bind again
            			getApplicationContext().unbindService(mServiceConnection);
            			stopService(new Intent(UpnpClient.this,UpnpClientService.class));
            			// Storing the new address first means a later broadcast with the same
            			// address returns early instead of restarting again.
            			mCurIp = ip;
            			// The rebind runs one second after the stop, through
            			// START_BIND_SERVICE_MSG in mHandler.
            			mHandler.sendEmptyMessageDelayed(START_BIND_SERVICE_MSG, 1000);
            		}
            	} else {
            		Log.e(Tag,"WIFI NOT CONNECTED...");
            	}
            }
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        Log.e(Tag,"onCreate...");
        // Stores the application context, which outlives this activity, so the static reference
        // does not hold the screen itself.
        mActivityContext = new WeakReference<Context>(getApplicationContext());
        mContext = getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvovo.vadb.ADD_DEVICE");
        intentFilter.addAction("com.alvovo.vadb.REMOVE_DEVICE");
        intentFilter.addAction(ACTION_NET_CHANGE);
        intentFilter.addAction(ACTION_EXIT_ALL_ACITVITY);
        // Registered before the Wi-Fi check, so even on the early-finish path onDestroy has a
        // registration to remove.
        registerReceiver(mBroadcastReceiver, intentFilter);
        // Without Wi-Fi, the activity finishes before setContentView, so no tabs, views, binding
        // or address are set up.
        if (!checkWifiNetworkConnected()) {
        	Toast.makeText(mContext, R.string.network_unconnected, 3000).show();
        	UpnpClient.this.finish();
        	return;
        }
        setContentView(R.layout.upnpclient);
        
        mInflater = LayoutInflater.from(mContext);
        //add local media tabs
        mTabHost = (TabHost)getTabHost();
        mTabWidget = (TabWidget)getTabWidget();
        // Tabs are added in the order music, video, photo, remote, giving them indexes 0 to 3; the
        // remote tab's content is a view inside this layout rather than an activity.
        mTabHost.addTab(mTabHost.newTabSpec("local_music").setIndicator(getTabIndicatorView("local_music")).setContent(new Intent(this,LocalMusicActivity.class)));
        Intent video_intent = new Intent(this,LocalVideoActivity.class);
        String video_all=getResources().getString(R.string.video_all);
		// The video tab's intent carries a three-string array under "type_and_id": the key
		// "video_all", "0" and the localized label.
		String[] video_type = new String[]{"video_all","0",video_all};
		video_intent.putExtra("type_and_id", video_type);
        mTabHost.addTab(mTabHost.newTabSpec("local_video").setIndicator(getTabIndicatorView("local_video")).setContent(video_intent));
        mTabHost.addTab(mTabHost.newTabSpec("local_photo").setIndicator(getTabIndicatorView("local_photo")).setContent(new Intent(this,PictureList.class)));
        //add remote media tabs
        mTabHost.addTab(mTabHost.newTabSpec("remote_device").setIndicator(getTabIndicatorView("remote_device")).setContent(R.id.remote_device_layout));

        mTabHost.setCurrentTab(0);
        // The change listener is attached only afterwards, so the first tab's highlight and the
        // other tabs' transparent backgrounds are set by hand here.
        for(int i = 0;i<mTabWidget.getChildCount();i++)
        {
        	if(i == 0)
        	{
        		mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.block2);
        	}
        	else
        	{
        		mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.trans);        		
        	}
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Log.e(Tag,"tab change to" + tabId);
				// Highlighting goes by the current index rather than tabId, which relies on widget
				// children matching the order in which the tabs were added.
				int curIndex = mTabHost.getCurrentTab();
				Log.e(Tag,"cur index:" + curIndex);
				for(int i = 0;i<mTabWidget.getChildCount();i++)
		        {
		        	if(i == curIndex)
		        	{
		        		mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.block2);
		        	}
		        	else
		        	{
		        		mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.trans);        		
		        	}
		        }
			}
		});
        // The binding is made on the application context, so every unbindService call must also go
        // through getApplicationContext(), as the receiver and onDestroy do.
        getApplicationContext().bindService(new Intent(this,UpnpClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE);        
        // initLocalMedia must run first because it assigns remote_media, which initRemoteMedia
        // dereferences.
        initLocalMedia();
        initRemoteMedia();
        DLNAinfo.init(mActivityContext.get());
        TmContentDirectoryService cds = new TmContentDirectoryService();
		mCurIp = cds.getIpAddress();
    }
    //processing local media interface
    private void initLocalMedia() {
		// Looks up the remote layout and wires the renderers, control and settings buttons to
		// mClickListener.
		remote_media = findViewById(R.id.remote_device_layout);
		mRendersBtn = findViewById(R.id.renders_btn);
		mControlBtn = findViewById(R.id.control_btn);
		mOptionsBtn = findViewById(R.id.settings_btn);
		
		mRendersBtn.setOnClickListener(mClickListener);
		mControlBtn.setOnClickListener(mClickListener);
		mOptionsBtn.setOnClickListener(mClickListener);
	}

	//processing remote media interface
	private void initRemoteMedia() {
		mServerAdapter = new TmServerAdapter(getApplicationContext(), mRemoteAdapterData);
		mServersCount = getResources().getString(R.string.found_servers);
		mServersList = (ListView) remote_media.findViewById(R.id.servers_list);
		mServersList.setAdapter(mServerAdapter);
		// A cache color hint of 0 makes the list's scrolling cache transparent.
		mServersList.setCacheColorHint(0);
		mServersList.setOnItemClickListener(mItemClickListener);
		mServerCount = (TypeFaceTextView) remote_media.findViewById(R.id.textview_servers_count);
		// The search image shares mClickListener; its id selects the server-search case there.
		img_refresh = (ImageView) remote_media.findViewById(R.id.imageView_search_server);
		img_refresh.setOnClickListener(mClickListener);
		searchBackgroundView=(View) remote_media.findViewById(R.id.search_background);
	}
	
	/*make the tab indicator view for the given tab*/
	private View getTabIndicatorView(String tabTmp){
			
			// A null id gives no indicator; an id matching none of the four names gives the
			// inflated view with no image or text set.
			if (tabTmp==null){
			return null;	
			}
			View view=getLayoutInflater().inflate(R.layout.tab_indicator_view,null,false);
		    ImageView img=(ImageView)view.findViewById(R.id.imageView_indicator);
		    TypeFaceTextView txt=(TypeFaceTextView)view.findViewById(R.id.textView_indicator);
			if (tabTmp.equals("local_video")){
				img.setBackgroundResource(R.drawable.video);
				txt.setText(R.string.video);
			}else if (tabTmp.equals("local_photo")){
				img.setBackgroundResource(R.drawable.photo);
				txt.setText(R.string.photo);
			}else if (tabTmp.equals("local_music")){
				img.setBackgroundResource(R.drawable.music);
				txt.setText(R.string.music);
			}else if (tabTmp.equals("remote_device")){
				
				txt.setText(R.string.remote_device);
				img.setBackgroundResource(R.drawable.remote_device2);
			}
			return view;
	}
	private boolean mAreMenusShowing = false;
	/**
	 * Toggles the animated menu views, showing them when hidden and hiding them when shown, then
	 * flips mAreMenusShowing to match.
	 */
	private void showLinearMenus() {
		if (!mAreMenusShowing) {
			SpringAnimation.startAnimations(mAnimViewList, BaseAnimationSet.Direction.SHOW, false);
		} else {
			SpringAnimation.startAnimations(mAnimViewList, BaseAnimationSet.Direction.HIDE, false);
		}
		mAreMenusShowing = !mAreMenusShowing ? true : false;
	}

	/**
	 * refresh list of remote media
	 */
	private void refreshRemoteMediaList() {
		// Rebuilds rows from the service's server devices, skipping Cling LocalDevice entries,
		// which are devices hosted in this process. Each row is a map with icon, name and model
		// keys.
		mRemoteAdapterData.clear();
		for (TmDevice dev : mUpnpService.getDataContainer().getDevicesContainer().getServerDevices() ) {
			if (!(dev.getDevice() instanceof LocalDevice)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("icon", dev.getDrawable());
				map.put("name", dev.getDevice().getDetails().getFriendlyName());
				map.put("model", dev.getDevice().getDetails().getModelDetails().getModelName());
				mRemoteAdapterData.add(map);
			}
		}
		mServerAdapter.notifyDataSetChanged();
		int count = mServerAdapter.getCount();
		// The label is the prefix plus the adapter's row count, so two remote servers give the
		// prefix followed by "2".
		mServerCount.setText(mServersCount + count);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Stores the tapped row position as the container's current server index before
			// MediaItemsActivity is started.
			mUpnpService.getDataContainer().getDevicesContainer().setCurServerIndex(position);
			showMediaItemsFragment();
		}

	};

	private void showMediaItemsFragment() {
		Intent intent = new Intent();
		intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.MediaItemsActivity");
		UpnpClient.this.startActivity(intent);
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(Tag,"onServiceConnected...");
			// The binder is cast to the Cling Android service interface used for searching and
			// reading devices.
			mUpnpService = (AndroidUpnpService)service;
			// The renderer dialog needs the bound service, so it is built again on every
			// connection, including rebinds after an address change.
			mRenderListDialog = new TmRenderListDialog(UpnpClient.this,mUpnpService,mHandler);
			// The search dialog is built only once and reused across rebinds.
			if (mSearchDialog == null) {
				mSearchDialog = new TmProgressDialog(UpnpClient.this,mHandler,true);
			}
			mSearchDialog.show(R.string.searching);
			// The search ends either when a SEARCH_RENDER poll finds a renderer and cancels this
			// timeout, or when the timeout fires after 10000 ms and stops the polling.
			mHandler.sendEmptyMessageDelayed(START_SEARCH_DLG_DELAY_MSG, START_SEARCH_DLG_DELAY);
			
			mUpnpService.reSearchDevices();
			mHandler.sendEmptyMessage(SEARCH_RENDER);
			if (mUpnpService != null) {
				refreshRemoteMediaList();
			}
		}
		
	};
	
	@Override
	protected void onStart() {
		Log.e(Tag,"onStart...");
		super.onStart();
	}
	
	/**
	 * Delays are in milliseconds; the message codes 7 to 11 must stay distinct because mHandler
	 * tells them apart only by msg.what.
	 */
	private static final int START_SEARCH_DLG_DELAY = 10000;
	private static final int START_SEARCH_DLG_DELAY_MSG = 7;
	private static final int SEARCH_RENDER_DLG_DELAY = 10000;
	private static final int SEARCH_RENDER_DLG_DELAY_MSG = 8;
	private static final int SEARCH_RENDER = 9;
	private static final int SEARCH_SERVER = 10;
	private static final int START_BIND_SERVICE_MSG = 11;
	private AndroidUpnpService mUpnpService;
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e(Tag,"onClick...");
			switch (v.getId()) {
			case R.id.textView_remote_device:
				setCurrentPager(1);
				break;
			case R.id.imageView_search_server:
				// Starts the server search pair: a 10000 ms timeout plus an immediate
				// SEARCH_SERVER poll, and whichever finishes first cancels the other.
				searchBackgroundView.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(SEARCH_RENDER_DLG_DELAY_MSG, SEARCH_RENDER_DLG_DELAY);
				if (mUpnpService != null) {
					mUpnpService.reSearchDevices();
				}
				// An immediate refresh shows servers that are already known while the new search
				// runs.
				refreshRemoteMediaList();
				mHandler.sendEmptyMessage(SEARCH_SERVER);
				break;
			case R.id.renders_btn:
				showRendersDialog();
				break;
			case R.id.control_btn:
				showControlView();
				break;
			case R.id.settings_btn:
				showSettingsDialog();
			default:
				break;
			}
		}
		
	};
	
	//viewpage change listener
	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			
		}
		
	}
	private void setCurrentPager(int index) {
	}

	/**
	 * Handles the device search and service binding messages
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Renderer search timeout: closes the progress dialog, stops the one-second polling
			// and opens the renderer dialog whether or not any renderer was found.
			case START_SEARCH_DLG_DELAY_MSG:
				mSearchDialog.dismiss();
				mHandler.removeMessages(SEARCH_RENDER);
				TmDevicesContainer container0 = mUpnpService.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> devices0 = container0.getRenderDevices();
				if (devices0.size() > 0) {
					showRendersDialog();
				} else {
					showRendersDialog();
				}
				break;
			// Server search timeout: hides the search indicator and stops polling, then refreshes
			// the list if servers exist or shows a toast otherwise.
			case SEARCH_RENDER_DLG_DELAY_MSG:
				searchBackgroundView.setVisibility(View.INVISIBLE);
				mHandler.removeMessages(SEARCH_SERVER);
				TmDevicesContainer container1 = mUpnpService.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> devices1 = container1.getServerDevices();
				if (devices1.size() > 0) {
					refreshRemoteMediaList();
				} else {
					Toast.makeText(mContext, R.string.no_server_device, 3000).show();
				}
				break;
			// Renderer poll. If a renderer is found at the 3-second poll, the timeout is removed
			// and the dialog opens at once; with none found, about ten polls run before the
			// 10-second timeout removes the loop.
			case SEARCH_RENDER:
				TmDevicesContainer container3 = mUpnpService.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> devices3 = container3.getRenderDevices();
				if (devices3.size() > 0) {
					mHandler.removeMessages(START_SEARCH_DLG_DELAY_MSG);
					mSearchDialog.dismiss();
					showRendersDialog();
				} else {
					mHandler.sendEmptyMessageDelayed(SEARCH_RENDER, 1000);
				}
				break;
			// Server poll, mirroring the renderer poll: a hit cancels the timeout and refreshes
			// the list, and a miss reschedules itself one second later.
			case SEARCH_SERVER:
				TmDevicesContainer container4 = mUpnpService.getDataContainer().getDevicesContainer();
				ArrayList<TmDevice> devices4 = container4.getServerDevices();
				if(devices4.size()>0){
					searchBackgroundView.setVisibility(View.INVISIBLE);
					mHandler.removeMessages(SEARCH_RENDER_DLG_DELAY_MSG);
					refreshRemoteMediaList();
				} else{
					mHandler.sendEmptyMessageDelayed(SEARCH_SERVER, 1000);
				}
				break;
			case START_BIND_SERVICE_MSG:
				// Rebind after an address change, on the application context to match the
				// receiver's unbind.
				getApplicationContext().bindService(new Intent(UpnpClient.this,UpnpClientService.class), mServiceConnection, Context.BIND_AUTO_CREATE); 
				break;
			default:
				break;
			}
		}
		
	};
	
	private void showRendersDialog() {
		// Shows the renderer dialog only if it is not already visible, and hides its progress bar
		// in both cases.
		if (!finish) {
			if (!mRenderListDialog.isShowing()){
				mRenderListDialog.show();
			}
			mRenderListDialog.hideProgressBar();
		}
	}
	
	private void showSettingsDialog() {
		Intent intent = new Intent();
		intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.SettingsActivity");
		UpnpClient.this.startActivity(intent);
	}

	private void showControlView() {
		Intent intent = new Intent();
		intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.ControlRenderActivity");
		UpnpClient.this.startActivity(intent);
	}

	//main menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.e(Tag,"onCreateOptionsMenu....");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e(Tag,"seltect item:" + item.toString());
		switch (item.getItemId()) {
		// The exit broadcast also reaches this activity's own receiver, which calls finish as
		// well; other screens that registered for the same action close too.
		case R.id.menu_exit:
            Intent intent = new Intent();
            intent.setAction(UpnpClient.ACTION_EXIT_ALL_ACITVITY);
            sendBroadcast(intent);
            this.finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * check wifi connected status, an enabled wifi hotspot counts as connected
	 */
	private boolean checkWifiNetworkConnected(){
		// Reads the Wi-Fi NetworkInfo first; a missing manager or missing info counts as not
		// connected.
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager!=null){
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo==null){
				isConnected= false;
			}else{
				isConnected =networkInfo.isConnected();
			}
			
		}else{
			isConnected= false;
		}	
		// Only when no Wi-Fi link is found does it query the access-point state and treat the
		// value 13 as connected.
		if(!isConnected){
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			if(wm==null)
				isConnected= false;
			else
			{
				int WifiState = wm.getWifiApState();
				if(13 == WifiState)
				     isConnected = true ;
				else
				      isConnected = false;
			}	
		}
	    return isConnected;	
	}
	
	@Override
	protected void onDestroy() {
		Log.e(Tag,"onDestroy");
		// Raised before teardown so any Handler message that still runs finds showRendersDialog
		// disabled.
		finish = true;
		if (mUpnpService != null) {
			// The binding made on the application context would keep the service alive. Between an
			// address change's unbind and its queued rebind there is none to end.
			if (!mHandler.hasMessages(START_BIND_SERVICE_MSG)) {
				getApplicationContext().unbindService(mServiceConnection);
			}
			// The service is stopped only if a binding was ever delivered; an early finish without
			// Wi-Fi never starts it.
			Intent intent = new Intent(this,UpnpClientService.class);
			stopService(intent);
		}
		// Queued search and bind messages would act on this closed screen.
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with the registration made at the top of onCreate, which happens on every path.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	public static Context getActivityContext() {
		// Returns null before the first onCreate, or once the weak reference has been cleared.
		Context context = mActivityContext != null ? mActivityContext.get() : null;
		return context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are passed to the renderer dialog, but the return value still comes from the
		// default activity handling.
		if (mRenderListDialog != null) {
			mRenderListDialog.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
		
	}

}
