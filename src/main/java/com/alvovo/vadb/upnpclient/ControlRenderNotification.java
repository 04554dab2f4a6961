/*
 * Runs as a started service that shows a status-bar notification with play/pause, next, previous
 * and stop buttons for a UPnP renderer, and keeps the play/pause icon in step with the renderer.
 * onCreate registers the button receiver and binds to UpnpClientService; once connected, the
 * control point and AVTransport service are cached and a background thread polls GetTransportInfo
 * every 3 seconds. Each poll feeds newState into onTransportStateChange, which swaps the icon. The
 * notification views are only built in onStart, so the service must be started, not just created,
 * before button actions can update it.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alvovo.vadb.R;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.Item;

/**
 * 在状态栏显示播放 Notification
 */
public class ControlRenderNotification extends Service{
	
	private static final String TAG = "@@@@@@@@@ ControlRenderNotification";
    
    /**
     * One id serves every notify and the cancel in stopPlay, so each rebuild or icon change
     * replaces the same status-bar entry instead of adding another.
     */
    private static final int NOTIFICATION_ID = 2;
    private RemoteViews contentView;
    private static Notification mNotification;
    private NotificationManager mNotificationManager;
    
    private AndroidUpnpService mUpnpService;//upnp服务
    private ControlPoint mControlPoint; // 控制点
    private org.teleal.cling.model.meta.Service mAVTransportService;
    private Context mContext;
    private TransportStateUpdater transportStateUpdater;// 轮询播放状态信息
    private volatile TransportInfo mTransportInfo; // 播放状态信息
    
    /**
     * Last state seen from the renderer; playOrPause branches on it, so a button press acts on the
     * most recent poll rather than on what the renderer is doing this instant.
     */
    private volatile TransportState currentState = TransportState.NO_MEDIA_PRESENT;//设置当前播放状态
    /**
     * Starts equal to currentState so onTransportStateChange sees no change until a poll reports a
     * different state.
     */
    private volatile TransportState newState = currentState;// 初始化为当前播放状态
    private Object stateLock = new Object();  //声明一个对象锁
 
    public static final String ACTION_PLAY_MUSIC = "com.alvovo.vadb.ControlRenderActivity.ACTION_PLAY_MUSIC";//播放操作
    public static final String ACTION_NOTIFICATION_PLAY_PAUSE = "com.alvovo.vadb.ControlRenderActivity.ACTION_NOTIFICATION_PLAY";//播放&暂停操作
    public static final String ACTION_NOTIFICATION_PLAY_NEXT = "com.alvovo.vadb.ControlRenderActivity.ACTION_NOTIFICATION_PLAY_NEXT";//播放下一首操作
    public static final String ACTION_NOTIFICATION_PLAY_PREVIOUS = "com.alvovo.vadb.ControlRenderActivity.ACTION_NOTIFICATION_PLAY_PREVIOUS";//播放前一首操作
    public static final String ACTION_NOTIFICATION_PLAY_STOP = "com.alvovo.vadb.ControlRenderActivity.ACTION_NOTIFICATION_PLAY_STOP";//播放停止操作
    public static final String ACTION_CLOSE_RENDER = "com.alvovo.vadb.ControlRenderActivity.ACTION_CLOSE_RENDER";//关闭播放器操作
    

	@Override
    public void onCreate() {
		Log.e(TAG, "onCreate...");
		super.onCreate();
		mContext = getApplicationContext();//获取全局上下文
		
		IntentFilter intentFilter =  new IntentFilter();
		intentFilter.addAction(ACTION_NOTIFICATION_PLAY_PAUSE);//播放&暂停操作
		intentFilter.addAction(ACTION_NOTIFICATION_PLAY_NEXT);//播放下一首操作
		intentFilter.addAction(ACTION_NOTIFICATION_PLAY_PREVIOUS);//播放前一首操作
		intentFilter.addAction(ACTION_NOTIFICATION_PLAY_STOP);//播放停止操作
		intentFilter.addAction(ACTION_CLOSE_RENDER);//关闭播放器操作
		// Registered before binding so button presses arrive even while the UPnP connection is
		// pending; onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		// Polling can't start until the control point and AVTransport service are known; when
		// binding is needed, onServiceConnected fills them in and starts polling.
		if (mUpnpService == null) {
			Intent in = new Intent(this,UpnpClientService.class);
			bindService(in, mServiceConnection, Context.BIND_AUTO_CREATE);
		}else{
			mControlPoint = mUpnpService.getControlPoint();
			mAVTransportService = mUpnpService.getAvtransportService();
			startTransportStateUpdate();
		}
	}
    
    /**
     * 此方法从StartService()调用onStart(); 通过Binding Service则不会。
     **/
    @Override
    public void onStart(Intent intent, int startId){
		super.onStart(intent,startId);
		Log.e(TAG, "onStart...");
		// Each call builds a fresh notification and posts it under NOTIFICATION_ID, replacing what
		// was shown.
		initNotificationSetting();//初始化Notification相关设置
	}

	@Override
    public void onDestroy() {
		Log.e(TAG, "onDestroy...");
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		stopTransportStateUpdate();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	
    	// Null means clients can't bind; the service is driven only through startService and
    	// broadcasts.
    	return null;
    }
    
    
    private void initNotificationSetting(){
    	mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
		mNotification = new Notification();
		Intent mIntent = new Intent(getApplicationContext(), ControlRenderActivity.class);
		// Tapping the notification body opens ControlRenderActivity; CLEAR_TOP reuses an existing
		// instance on the task rather than stacking another.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,mIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		
		Intent i1 = new Intent();
		i1.setAction(ACTION_NOTIFICATION_PLAY_PAUSE);
		// All four broadcast PendingIntents use request code 0, but their intents differ by
		// action, so Android keeps them as separate PendingIntents instead of one overwriting
		// another.
		PendingIntent play_pause_playback = PendingIntent.getBroadcast(getApplicationContext(), 0, i1, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent i2 = new Intent();
		i2.setAction(ACTION_NOTIFICATION_PLAY_NEXT);
		PendingIntent play_next_playback = PendingIntent.getBroadcast(getApplicationContext(), 0, i2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent i3 = new Intent();
		i3.setAction(ACTION_NOTIFICATION_PLAY_PREVIOUS);
		PendingIntent play_previous_playback = PendingIntent.getBroadcast(getApplicationContext(), 0, i3, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent i4 = new Intent();
		i4.setAction(ACTION_NOTIFICATION_PLAY_STOP);
		PendingIntent play_stop_playback = PendingIntent.getBroadcast(getApplicationContext(), 0, i4, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);  
		// The button starts with the pause icon; the first poll that reports a different state
		// corrects it through onTransportStateChange.
		contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.pause);
		contentView.setOnClickPendingIntent(R.id.imageButton_notification_play_pause, play_pause_playback);
		contentView.setOnClickPendingIntent(R.id.imageButton_notification_next, play_next_playback);
		contentView.setOnClickPendingIntent(R.id.imageButton_notification_previous, play_previous_playback);
		contentView.setOnClickPendingIntent(R.id.imageButton_notification_play_stop, play_stop_playback);
		mNotification.icon = R.drawable.mediarenderer;  
        mNotification.contentView = contentView;    
        mNotification.contentIntent = pi; 
		
		mNotificationManager.notify(NOTIFICATION_ID,mNotification);
		
    }
    
    
    /**
     * Routes each notification button action; both the stop button and ACTION_CLOSE_RENDER end in
     * stopPlay, which also stops this service.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "receive action : "+intent.getAction());
			if(ACTION_NOTIFICATION_PLAY_PAUSE.equals(intent.getAction())){
				playOrPause();
			}else if(ACTION_NOTIFICATION_PLAY_NEXT.equals(intent.getAction())){
				playNext();
			}else if(ACTION_NOTIFICATION_PLAY_PREVIOUS.equals(intent.getAction())){
				playPrevious();
			}else if(ACTION_NOTIFICATION_PLAY_STOP.equals(intent.getAction())){
				stopPlay();
			}else if(ACTION_CLOSE_RENDER.equals(intent.getAction())){
				stopPlay();
			}
			
		}
	};
	
    
    /**
     * 播放&暂停
     **/
    private void playOrPause() { 
    	Toast.makeText(mContext, "playOrPause()", 3000).show();
    	// Re-read on each press so the action targets whatever AVTransport service the UPnP
    	// service reports right now.
    	if(mUpnpService != null){  
    		mAVTransportService = mUpnpService.getAvtransportService();
    	}
		if (mControlPoint != null && mAVTransportService != null) {
			// Only PLAYING, PAUSED_PLAYBACK and STOPPED lead to an action; any other state, such
			// as the starting NO_MEDIA_PRESENT, makes the press do nothing. The icon changes at
			// once, before the renderer answers, and the next poll reporting a new state sets it
			// again.
			if(currentState.equals(TransportState.PLAYING)){//当前在播放状态--暂停
				mControlPoint.execute(new Pause(mAVTransportService) {	
					@Override 
					public void failure(ActionInvocation invocation,UpnpResponse operation,
										String defaultMsg) {
						Log.d(TAG, "call  stop action failed..");
					}	
				});
				contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.play);//显示播放按钮
				mNotificationManager.notify(NOTIFICATION_ID,mNotification);
			}else if(currentState.equals(TransportState.PAUSED_PLAYBACK)){//当前在暂停状态--播放
				mControlPoint.execute(new Play(mAVTransportService) {	
					@Override 
					public void failure(ActionInvocation invocation,UpnpResponse operation,
										String defaultMsg) {
						Log.d(TAG, "call  stop action failed..");
					}	
				});
				contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.pause);//显示暂停按钮
				mNotificationManager.notify(NOTIFICATION_ID,mNotification);
				// Polling restarts after Play so the icon follows the renderer from a fresh
				// 3-second cycle; the pause branch leaves the current poller running.
				startTransportStateUpdate();
			}else if(currentState.equals(TransportState.STOPPED)){//当前在停止状态--播放
				mControlPoint.execute(new Play(mAVTransportService) {	
					@Override 
					public void failure(ActionInvocation invocation,UpnpResponse operation,
										String defaultMsg) {
						Log.d(TAG, "call  stop action failed..");
					}	
				});
				contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.pause);//显示暂停按钮
				mNotificationManager.notify(NOTIFICATION_ID,mNotification);
				startTransportStateUpdate();
			}	
		}
    }  
        
	/**
	 * 播放下一首
	 */
	private void playNext(){
		Toast.makeText(mContext, "playNext()", 3000).show();
		
		// When PlayItemList gives null, nothing is sent and polling is not restarted.
		Item item = PlayItemList.getinstance().movenext();
		if(item != null){
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			String metadata = null;
			// If DIDL generation throws, metadata stays null and the item is still pushed with its
			// URI alone.
			try {
				metadata = new DIDLParser().generate(didl);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String uri = null;
			// The loop keeps overwriting uri, so the last non-null resource wins: with resources A
			// and B, B's value is pushed; with no resources, uri stays null.
			for(Res resource : item.getResources()){
				if(resource!=null){
					uri = resource.getValue();
				}
			}
			// push sets the URI and then plays; restarting polling picks up the new track's state.
			push(uri,metadata); //调用push方法
			startTransportStateUpdate();
		}
		
	}
	
	/**
	 * 播放上一首
	 */
	private void playPrevious(){
		Toast.makeText(mContext, "playPrevious()", 3000).show();
		
		// Same steps as playNext, moving backwards through PlayItemList instead.
		Item item = PlayItemList.getinstance().moveprev();
		if(item != null){
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			String metadata = null;
			try {
				metadata = new DIDLParser().generate(didl);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String uri = null;
			for(Res resource : item.getResources()){
				if(resource!=null){
					uri = resource.getValue();
				}
			}
			push(uri,metadata); //调用push方法
			startTransportStateUpdate();
		}
	}
	
	/**
	 * 停止播放
	 */
	private void stopPlay(){  
		Toast.makeText(mContext, "stopPlay()", 3000).show();
		
		//取消显示Notification
		mNotificationManager.cancel(NOTIFICATION_ID);

		//真正地停止播放
        if(mUpnpService != null){  
    		mAVTransportService = mUpnpService.getAvtransportService();  
    	}
		// The notification is removed even when the renderer can't be reached; the Stop action and
		// stopService only run when both the control point and AVTransport service are available.
		if (mControlPoint != null && mAVTransportService != null){
			mControlPoint.execute(new Stop(mAVTransportService){  
				@Override  
               	public void failure(ActionInvocation invocation,UpnpResponse operation,String defaultMsg){  
                    Log.d(TAG, "call  stop action failed..");
               	}  
        	}); 
	       
	       Intent in = new Intent(this,ControlRenderNotification.class);
	    		 
	       // Stopping itself leads to onDestroy, which unregisters the receiver and ends polling.
	       this.stopService(in);
		}   
	}
	
 	/**
     * 对推送到本地渲染器的媒体文件的解析 
     * @param uri
     * @param meta
     */
    private void push(String uri, String meta) { 
        // Uses the cached AVTransport service as is and returns when none is known; failures of
        // either action are ignored.
        if(mAVTransportService == null)return;
        ControlPoint controlPoint = mUpnpService.getControlPoint();
        // Play is only sent from SetAVTransportURI's success callback, so the renderer has the new
        // URI before it is told to play; if setting the URI fails, nothing plays.
        controlPoint.execute(new SetAVTransportURI(mAVTransportService,uri,meta) {  
            @Override
            public void failure(ActionInvocation invocation,UpnpResponse operation,String defaultMsg) {  
            }
            @Override  
            public void success(ActionInvocation invocation) { 
            	mUpnpService.getControlPoint().execute(new Play(mAVTransportService){  
                    @Override
                    public void success(ActionInvocation invocation){
                        super.success(invocation);
                    }
                    @Override
                    public void failure(ActionInvocation invocation,UpnpResponse operation,String defaultMsg) {  
                    }  
            	});
            	super.success(invocation);
            }
        });
    }
 	
	/**
	 * 开始轮询渲染器当前播放信息
	 */
    private void startTransportStateUpdate() {  
    	// Each polling thread gets a Runnable of its own; the stopped one keeps its stop flag.
    	if (transportStateUpdater == null) {  
    		// On the first call no thread is running; this instance only serves as the lock and is
    		// replaced below.
    		transportStateUpdater = new TransportStateUpdater();  
    	}
    	// Locking the old updater lets notifyAll wake its thread out of its wait, so after
    	// breakLoop it ends at once instead of after up to 3 seconds.
    	synchronized (transportStateUpdater) {  
    		transportStateUpdater.breakLoop();  
    		transportStateUpdater.notifyAll();  
    		// A runnable of its own, so the new thread can't clear the old one's stop flag.
    		transportStateUpdater = new TransportStateUpdater();
    		new Thread(transportStateUpdater).start();  
    	}  
    }  
    
    /**
     * 停止轮询渲染器当前播放信息  
     */
    private void stopTransportStateUpdate() {  
    	// Nothing to stop when polling never started, for example when the service is destroyed
    	// before the connection completes.
    	if (transportStateUpdater == null) {
    		return;
    	}
    	// Same break-and-wake as in startTransportStateUpdate; transportStateUpdater keeps
    	// pointing at the stopped instance.
    	synchronized (transportStateUpdater) {
    		transportStateUpdater.breakLoop();  
    		transportStateUpdater.notifyAll();  
    	}  
    } 
    
    
	/**
	 * 通过服务连接来获取服务中控制点对象和AVTransport服务，轮询播放状态信息
	 */
    ServiceConnection mServiceConnection = new ServiceConnection() {  
    	// Disconnection is ignored: the cached control point and service stay set and polling
    	// keeps running.
    	@Override  
    	public void onServiceDisconnected(ComponentName name) {  
    	}  
    	@Override  
    	public void onServiceConnected(ComponentName name, IBinder service) {  
    		// The binder returned by UpnpClientService is used directly as the AndroidUpnpService.
    		mUpnpService = (AndroidUpnpService) service;  
    		if (mUpnpService != null){  
    			mControlPoint = mUpnpService.getControlPoint();  
    			mAVTransportService = mUpnpService.getAvtransportService();  
    			startTransportStateUpdate();  
    		}  
    	}
    };
    
    
    /** 
	 * 获取状态信息的Action GetTransportInfo  
	 * @return 
	 */  
    private TransportInfo getTransportInfo() {
    	// Requires mUpnpService to be set; polling only starts once it is.
    	mAVTransportService = mUpnpService.getAvtransportService();
		if(mControlPoint != null && mAVTransportService != null){  
			mControlPoint.execute(new GetTransportInfo(mAVTransportService){  
				@Override  
				public void received(ActionInvocation invocation,TransportInfo transportInfo) {  
					Log.d(TAG, "getTransportInfo()--received...");
					if(transportInfo!=null){
						synchronized (stateLock) {  
							// newState is written under stateLock, then compared with currentState
							// in onTransportStateChange; mTransportInfo is stored after that
							// comparison.
							newState = transportInfo.getCurrentTransportState();  
						}  
						onTransportStateChange();  
						mTransportInfo = transportInfo;
					}	
				}  
				@Override  
				public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg){
					Log.d(TAG, "getTransportInfo()--failure..."+defaultMsg);
				} 
			});  
			// Returns whatever info the latest received callback stored by this moment, possibly
			// from an earlier poll; run ignores the return value.
			return mTransportInfo;
		}else
			return null;
    }
    
    /**
     * 播放状态改变时更新通知栏的播放/暂停按钮
     */
	private synchronized void onTransportStateChange() {  	
		Log.e(TAG, "AVTransport service current : " + currentState);  
		Log.e(TAG, "AVTransport service state changed to: " + newState);  
    	// Only a real change touches the notification. Example: currentState PLAYING and a poll
    	// reports PAUSED_PLAYBACK, so currentState becomes PAUSED_PLAYBACK and the play icon
    	// shows; an identical next poll does nothing. Other states such as TRANSITIONING are
    	// recorded but leave the icon alone.
    	if (newState != currentState) {  
    		currentState = newState;  
    		switch (newState) {  
    			case STOPPED:
    				contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.play);//显示播放按钮
    				mNotificationManager.notify(NOTIFICATION_ID,mNotification);
    				break;
    			case PLAYING:
    				contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.pause);//显示暂停按钮
    				mNotificationManager.notify(NOTIFICATION_ID,mNotification);
    				break;
    			case PAUSED_PLAYBACK:
    				contentView.setImageViewResource(R.id.imageButton_notification_play_pause, R.drawable.play);//显示播放按钮
    				mNotificationManager.notify(NOTIFICATION_ID,mNotification);
    				break;
    			default:
    				break;
    		}  
    	}  
	}
	
    /** 
	 * 轮询更新本地渲染器播放信息  
     */
    public class TransportStateUpdater implements Runnable { 	
    	/**
    	 * Per-instance flag; volatile so a breakLoop call from another thread is seen by the loop.
    	 */
    	private volatile boolean stopped = false;  	
    	public int getSleepIntervalMillis() {  
    		return 3000; 
    	}  
    	public void breakLoop() {  
    		Log.d(TAG, "Setting stopped status on thread");  
    		stopped = true;  
    	}  	
    	@Override  
    	public void run() {  
    		// Cleared on entry so a fresh instance always starts looping.
    		stopped = false;  
    		while (!stopped) {
    			try {  
    				// Each cycle sends one GetTransportInfo, then waits up to 3 seconds on this
    				// object; notifyAll from the start and stop methods ends the wait early.
    				getTransportInfo();// 调用查询方法 
    				synchronized (this) {  
		    			wait(getSleepIntervalMillis());//一直循环查询
		    		}  
    			} catch (Exception ex) {  
    				// Any exception, such as an interrupted wait, ends this poller for good until
    				// startTransportStateUpdate runs again.
    				breakLoop();
    				Log.e(TAG,"Failed updating transport info, polling stopped: " + ex);
    			}  
    		}  
    	}  
    }
    
}
