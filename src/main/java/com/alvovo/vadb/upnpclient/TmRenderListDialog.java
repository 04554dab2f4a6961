/*
 * Shows the UPnP render devices held by the service's device container as a selectable list in an
 * alert dialog. refreshList rebuilds the rows from that container when the dialog is shown and
 * when an add-device, remove-device or connectivity broadcast arrives; the receiver is registered
 * only between onStart and onStop. Tapping the search icon clears the rows, shows the progress bar
 * and asks the service to search again. Tapping a row makes it the current render device. Without
 * an owning activity, a row tap dismisses the dialog. With one, the row tap hands the incoming uri
 * and meta to UpnpClientService, and dismissing finishes that activity.
 */
package com.alvovo.vadb.upnpclient;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.TmDevice;
import com.alvovo.vadb.upnpclient.data.TmDevicesContainer;
import com.alvovo.vadb.upnpclient.data.TmRenderAdapter;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * Implements OnShowListener so the rows are filled when the dialog appears, not when it is
 * constructed.
 */
public class TmRenderListDialog extends AlertDialog implements
		DialogInterface.OnShowListener {

	private Context mContext;
	/**
	 * Non-null only with the four-argument constructor; it decides whether a row tap dismisses or
	 * pushes.
	 */
	private SelectRenderActivity mActivity;
    private TmRenderAdapter mAdapter;
    private AndroidUpnpService mUpnpService;
    /**
     * This list is the adapter's backing data, so it is cleared and refilled in place, never
     * replaced; each map holds "icon", "name" and "select".
     */
    private ArrayList<HashMap<String, Object>> mRenderDevices = new ArrayList<HashMap<String, Object>>();
    /**
     * Null when the two-argument constructor is used.
     */
    private Handler mHandler;
    /**
     * Prefix for the device-count label; refreshList appends the count to it.
     */
    private String rendersNum;
    private String mSearching;
	private View view_progressBar;
	private ListView rendersList;
	private ImageView mSearchRenders;
	private TypeFaceTextView tv_renders;
	
	/**
	 * The two custom actions and the connectivity action below are the broadcasts that make the
	 * receiver refresh the rows.
	 */
	private final String BC_ADD_DEVICE = "com.alvovo.vadb.ADD_DEVICE";
	private final String BC_REMOVE_DEVICE = "com.alvovo.vadb.REMOVE_DEVICE";
	
	public static final String ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	

	/**
	 * Without a handler or activity, a search tap sends no messages and a row tap only refreshes
	 * and dismisses.
	 */
	protected TmRenderListDialog(Context context,AndroidUpnpService upnpService) {
		super(context);
		mContext = context;
		mUpnpService = upnpService;
		buildDialogContent(context);
		rendersNum = context.getApplicationContext().getResources().getString(R.string.current_renders_number);
        mSearching = context.getApplicationContext().getResources().getString(R.string.searching);
	}
	
	/**
	 * With a handler but no activity, a row tap sends message 1 to the handler and then dismisses.
	 */
	protected TmRenderListDialog(Context context,AndroidUpnpService upnpService,Handler h) {
		super(context);
		mContext = context;
		mUpnpService = upnpService;
		mHandler = h;
		buildDialogContent(context);
		rendersNum = context.getApplicationContext().getResources().getString(R.string.current_renders_number);
        mSearching = context.getApplicationContext().getResources().getString(R.string.searching);
	}
	
    /**
     * With an activity, a row tap leaves the dialog open and starts a push; dismissing or any key
     * press finishes the activity.
     */
    protected TmRenderListDialog(Context context, SelectRenderActivity act,
			AndroidUpnpService upnpService, Handler h) {
		super(context);
		mContext = context;
		mActivity = act;
		mUpnpService = upnpService;
		mHandler = h;
		buildDialogContent(context);
		rendersNum = context.getApplicationContext().getResources().getString(R.string.current_renders_number);
        mSearching = context.getApplicationContext().getResources().getString(R.string.searching);
	}

	/**
	 * Binds the adapter to mRenderDevices, so later changes to that list appear only after
	 * notifyDataSetChanged.
	 */
	private void buildDialogContent(Context context){
		setTitle(R.string.renderlist_header);
		View view = getLayoutInflater().inflate(R.layout.renders_list, null);
		setView(view);
		view_progressBar = view.findViewById(R.id.progress_bar);
		rendersList = (ListView) view.findViewById(R.id.renderslist_list);
		mAdapter = new TmRenderAdapter(context,mRenderDevices);
		rendersList.setOnItemClickListener(mClickListener);
		rendersList.setAdapter(mAdapter);
        setOnShowListener(this);
        mSearchRenders = (ImageView) view.findViewById(R.id.imageView_search_renders);
        mSearchRenders.setOnClickListener(onClickListener);
        tv_renders = (TypeFaceTextView) view.findViewById(R.id.textView_current_renders_number);
	}
	
	private void buildDialogContent1(Context context){
		View view = getLayoutInflater().inflate(R.layout.renders_list, null);
		setView(view);
		view_progressBar = view.findViewById(R.id.progress_bar);
		rendersList = (ListView) view.findViewById(R.id.renderslist_list);
		mAdapter = new TmRenderAdapter(context,mRenderDevices);
		rendersList.setOnItemClickListener(mClickListener);
		rendersList.setAdapter(mAdapter);
        setOnShowListener(this);
        view_progressBar = view.findViewById(R.id.progress_bar);
        mSearchRenders = (ImageView) view.findViewById(R.id.imageView_search_renders);
        mSearchRenders.setOnClickListener(onClickListener);
        tv_renders = (TypeFaceTextView) view.findViewById(R.id.textView_current_renders_number);
	}	
	
	@Override
	protected void onStart() {
		// The receiver is registered here and removed in onStop, so broadcasts only touch the
		// views while the dialog is started.
		super.onStart();
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BC_ADD_DEVICE );
		intentFilter.addAction(ACTION_NET_CHANGE);
		intentFilter.addAction(BC_REMOVE_DEVICE);
        this.mContext.registerReceiver(this.mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
        this.mContext.unregisterReceiver(this.mBroadcastReceiver);
		super.onStop();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The first fill of the rows happens here, because the constructors leave mRenderDevices
		// empty.
		refreshList();
	}
	
	  
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) { 

        	// All three actions lead to the same full rebuild from the container.
        	if(intent.getAction().equals(BC_ADD_DEVICE))
        	{
        		refreshList();
        	}
        	else if(ACTION_NET_CHANGE.equals(intent.getAction()))
        	{
        		refreshList();
        	}
        	else if(BC_REMOVE_DEVICE.equals(intent.getAction()))
        	{
        		refreshList();
        	}
        }  
    };  
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mSearchRenders){
				// The check goes out at once and the timeout follows 10000 ms later. Each tap
				// schedules another timeout without removing a pending one. A dialog built
				// without a handler sends neither.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MediaItemsActivity.MsgType.MSG_SEARCH_RENDER_DEVICE_CHECK);
					mHandler.sendEmptyMessageDelayed(MediaItemsActivity.MsgType.MSG_SEARCH_RENDER_DEVICE_TIMEOUT, 10000);
				}
				// The list stays hidden behind the progress bar until hideProgressBar is called.
				showProgressBar();
                synchronized (new Object()) {
	                // The count label is not updated here, so it keeps the previous number until
	                // the next refreshList.
	                mRenderDevices.clear();
	                mAdapter.notifyDataSetChanged();
                }
                synchronized (new Object()) {
	                if (mUpnpService != null) {
	                    mUpnpService.reSearchDevices();
	                }
                }
			}
		}
	};

	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The tap position is used directly as the container index; this matches because
			// refreshList builds rows in the same order as getRenderDevices.
			mUpnpService.getDataContainer().getDevicesContainer().setCurRenderIndex(position);
			TmDevice device = mUpnpService.getDataContainer().getDevicesContainer().getCurRenderDevice();
            DLNAinfo.putParaStr("current render device", device.getDevice().getDetails().getFriendlyName());
            DLNAinfo.putParaStr("current render device type", device.getDevice().getDetails().getModelDetails().getModelName());
			// Rebuilding moves the "selected" marker to the tapped row.
			refreshList();
			if (mActivity == null && mHandler != null) {
				// Removing first leaves at most one message 1 queued.
				mHandler.removeMessages(1);
	            mHandler.sendEmptyMessage(1);
			}
			// Without an activity the dialog closes after a selection; with one it stays open
			// while the push runs.
			if (mActivity == null) {
				dismiss();
			}
            startPushIncomingData();
		}
	};

	/**
	 * Hands the incoming uri and meta to UpnpClientService for pushing
	 * and restarts the 8.5s push timeout.
	 */
	private void startPushIncomingData() {
		if (mActivity == null) {
			return ;
		}
		// Both values must be present; if either is null, no push or timeout is started.
		String incomingUri = SelectRenderActivity.getIncomingUri();
		String incomingMeta = SelectRenderActivity.getIncomingMeta();
		if (incomingUri == null || incomingMeta == null) {
			return ;
		}
		// mPushDone is cleared under the activity's lock before the service is started.
		synchronized (mActivity.mLock) {
			mActivity.mPushDone = false;
		}
		
		Intent i = new Intent();
		i.putExtra("uri", incomingUri);
        i.putExtra("meta", incomingMeta);
        
        // Targets the service explicitly by package and class, with the push action.
        i.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.UpnpClientService");
        i.setAction("com.alvovo.vadb.ACTION_PUSH");
        mContext.startService(i);
        
        // The begin message is queued at once; the timeout follows 8500 ms later unless removed.
        mHandler.sendEmptyMessage(MediaItemsActivity.MsgType.MSG_BEGIN_PUSH);
		// Removing any pending push timeout means only the latest selection's timeout can fire.
		mHandler.removeMessages(MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(MediaItemsActivity.MsgType.MSG_PUSH_TIMEOUT, 8500);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses, and dismiss also finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dismiss();
		}
		// any key press finishes the owning activity
		stopActivity();
		// Returning true consumes every key, so the default dialog key handling never runs.
		return true;
	} //end of onKeyDown

	private void stopActivity() {
		// Without an owning activity this does nothing.
		if (mActivity != null) {
	        mActivity.finish();
		}
	}
	
    @Override
    public void dismiss() {
        // The owning activity is finished before the dialog itself is dismissed.
        stopActivity();
    	super.dismiss();
    }
    
    /**
     * Example: three render devices with current index 1 give rows marked unselected, selected,
     * unselected, and a label of the prefix followed by 3. An index outside 0..size-1 leaves every
     * row unselected.
     */
    private void refreshList() {
        TmDevicesContainer dc = mUpnpService.getDataContainer().getDevicesContainer();
        ArrayList<TmDevice> myRenders = dc.getRenderDevices();
        int index = dc.getCurRenderIndex();
        
        mRenderDevices.clear();
        for (int i = 0; i < myRenders.size(); ++i) {
            TmDevice tmpDevice = myRenders.get(i);
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put("icon", tmpDevice.getDrawable());
            tmpMap.put("name", tmpDevice.getDevice().getDetails().getFriendlyName());
            if (i == index) {
            	tmpMap.put("select", "selected");
            } else {
            	tmpMap.put("select", "unselected");
            }
            mRenderDevices.add(tmpMap);
        }
        mAdapter.notifyDataSetChanged();
    	int num = mAdapter.getCount();
    	// The label shows the prefix with the adapter's count appended directly, with no separator
    	// added.
    	tv_renders.setText(rendersNum+num);
    }
	
	public void hideProgressBar() {
		// INVISIBLE, not GONE, so the progress bar keeps its space in the layout.
		view_progressBar.setVisibility(View.INVISIBLE);
		rendersList.setVisibility(View.VISIBLE);
	}
	
	public void showProgressBar() {
		view_progressBar.setVisibility(View.VISIBLE);
		rendersList.setVisibility(View.INVISIBLE);
	}	
	
} //end of class
