/*
 * Remote control screen for the selected UPnP renderer. It binds to UpnpClientService, and once
 * the AndroidUpnpService binder arrives it takes the control point and the AVTransport and
 * RenderingControl services from it, subscribes to AVTransport events and starts two polling
 * threads. Button clicks and seek-bar releases become actions that the control point runs
 * asynchronously: play, pause, stop, seek, set URI, mute and volume. Replies and events arrive on
 * library threads, are stored in volatile fields and reach the views through runOnUiThread.
 * Transport state goes through newState into onTransportStateChange, which redraws the controls
 * only when the state differs from currentState.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.TmDevice;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.net.URI;
import java.net.URISyntaxException;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.common.util.Exceptions;

/***
 * 
 * 
 * this activity is used for controling render device, when there are
 * such operation, like seek, play and pause, stop. will come here, by pressed
 * some ui buttons.can send some upnp action to current selected render 
 * device
 * 
 */
public class ControlRenderActivity extends BaseActivity {
	private final static String TAG = "@@@@@@@@@@ControlRenderActivity";

	private LinearLayout mVolumnView;
	
	/**
	 * Message code that mHandler treats as a renderer switch; the handler ignores every other
	 * code.
	 */
	private static final int RENDER_CHANGE = 1;
	private static final int NOTIFICATION_ID = 2;
	private Context mContext;
	
	private AudioManager mAudioManager;
	private NotificationManager mNotificationManager;
	/**
	 * Each start method replaces this runnable with a new instance, so the field always names the
	 * newest thread's runnable, and a stop call reaches only that one.
	 */
	private PositionUpdater positionUpdater;
	private TransportStateUpdater transportStateUpdater;
	/**
	 * Active GENA subscription on the AVTransport service; initService ends any earlier one before
	 * subscribing again.
	 */
	private SubscriptionCallback mEventCallback;
	
	private String str_no_present; 
	private String str_stop;
	private String str_pause;
	private String str_playing;
	private String str_player;
	
	private TmRenderListDialog  mRenderListDialog; 

	private Activity mActivity;
	private AndroidUpnpService mUpnpService;
	private Service 	mAVTransportService;
	private Service		mRenderControlService;
	private ControlPoint mControlPoint;
   
    private SeekBar mSeekBar;
	private SeekBar mVolumnSeekBar;
	
	private TypeFaceTextView tv_playTime;
	private TypeFaceTextView tv_totalTime;
	private TypeFaceTextView tv_title ;
	private TypeFaceTextView tv_current_render;
	private TypeFaceTextView tv_player;
	
	private ImageButton btn_play_pause;
	private ImageButton btn_previous;
	private ImageButton btn_next;
	private ImageButton btn_stop;
	private ImageButton btn_volumn; 
	
	/**
	 * Last state reported by the renderer, either by a poll reply or by an event, written under
	 * stateLock; onTransportStateChange copies it into currentState.
	 */
	private volatile TransportState newState = TransportState.NO_MEDIA_PRESENT;
	/**
	 * State the UI currently shows. playOrPause picks pause, play or a 'no item' toast from it,
	 * and because it starts as NO_MEDIA_PRESENT the first different report redraws the controls.
	 */
	private volatile TransportState currentState = TransportState.NO_MEDIA_PRESENT;
	/**
	 * Latest replies from the renderer, written by library callback threads and read on the UI
	 * thread, hence volatile.
	 */
	private volatile  MediaInfo mMediaInfo;
	private volatile  TransportInfo mTransportInfo;
	private volatile  PositionInfo mPositionInfo;
	/**
	 * Monitor used for writes to newState from both the poll reply and the event path.
	 */
	private Object     stateLock = new Object();
	/**
	 * some control flags, when  set this flag true, means do not execute 
	 * some update action, for example, setseekbar progress, setvolume
	 */
	private  volatile boolean stopPosUpdate = false;
	private  volatile boolean stopVolUpdate = false;
	/**
	 * Set by stopTransportStateUpdate so that late GetTransportInfo replies are dropped;
	 * startTransportStateUpdate clears it.
	 */
	private  volatile boolean stopTransportInfoUpdate = false;
	
	
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The fields set here are needed by most action methods, which dereference
			// mUpnpService without a null check, so they require this callback to have run first.
			mUpnpService = (AndroidUpnpService) service;
			if( mUpnpService != null ){
				mControlPoint = mUpnpService.getControlPoint();
				mAVTransportService = mUpnpService.getAvtransportService();
				mRenderControlService = mUpnpService.getRenderControlService();
				mRenderListDialog = new TmRenderListDialog(mContext, mUpnpService, mHandler);
				// mControlPoint must already be set here, because initService executes the
				// subscription on it; initService also starts both pollers.
				initService(mAVTransportService);
				
				TmDevice curDevice = mUpnpService.getDataContainer().getDevicesContainer().getCurRenderDevice();
				if(curDevice != null && curDevice.getDevice().getDetails().getFriendlyName() != null){
					tv_current_render.setText(curDevice.getDevice().getDetails().getFriendlyName());
				}
				// One-off requests for state, title and volume; their replies update the views on
				// the UI thread.
				getTransportInfo();
				getMediaInfo();
				getVolume();
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.util.Log.d(TAG, "onCreate...");
		this.mContext = this;
		mActivity = this;
		setContentView(R.layout.render_control_dialog);
		
		initContentView();
		
		str_playing = getResources().getString(R.string.current_render_state_playing);
		str_pause = getResources().getString(R.string.current_render_state_pause);
		str_stop = getResources().getString(R.string.current_render_state_stop);
		str_no_present = getResources().getString(R.string.current_render_state_no_present);		
		str_player = getResources().getString(R.string.current_render);
		// The notification with the same controls; the stop button stops it again.
		startService(new Intent(this, ControlRenderNotification.class));
		
		// Without a binder, bind and let onServiceConnected do the setup; with one, run the same
		// setup directly.
		if(mUpnpService == null){
			Intent intent = new Intent(this, UpnpClientService.class);
			bindService( intent, mServiceConnection, Context.BIND_AUTO_CREATE); 
		}
		else{
			mControlPoint = mUpnpService.getControlPoint();
			mAVTransportService = mUpnpService.getAvtransportService();
			mRenderControlService = mUpnpService.getRenderControlService();
			mRenderListDialog = new TmRenderListDialog(mContext, mUpnpService, mHandler);
			initService(mAVTransportService);
			
			TmDevice curDevice = mUpnpService.getDataContainer().getDevicesContainer().getCurRenderDevice();
			if(curDevice != null && curDevice.getDevice().getDetails().getFriendlyName() != null){
				tv_current_render.setText(curDevice.getDevice().getDetails().getFriendlyName());
			}
			
			getTransportInfo();
			getMediaInfo();
			getVolume();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity1, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch(item.getItemId()) {
		case R.id.menu_exit:
			Intent intentBraodcast = new Intent();
			intentBraodcast.setAction("com.alvovo.vadb.broadcast");
			sendBroadcast(intentBraodcast);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}


	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		unbindService(mServiceConnection);
		stopTransportStateUpdate();
		stopPositionUpdate();
		super.onDestroy();
	}
	
 	/**
 	 * Both seek bars share onSeekBarChangeListener, which tells them apart by view id, and both
 	 * run from 0 to 100.
 	 */
 	private void initContentView(){
		btn_play_pause = (ImageButton)findViewById(R.id.button_play_pause);
		btn_previous = (ImageButton)findViewById(R.id.button_previous);
		btn_next = (ImageButton)findViewById(R.id.button_next);
		btn_stop = (ImageButton)findViewById(R.id.button_stop);
		btn_volumn = (ImageButton)findViewById(R.id.button_volumn);
		
		btn_play_pause.setBackgroundResource(R.drawable.play);
		btn_previous.setBackgroundResource(R.drawable.previous);
		btn_next.setBackgroundResource(R.drawable.next);
		btn_stop.setBackgroundResource(R.drawable.stop);
		
		btn_play_pause.setOnClickListener(onClickListener);
		btn_previous.setOnClickListener(onClickListener);
		btn_next.setOnClickListener(onClickListener);
		btn_stop.setOnClickListener(onClickListener);
		btn_volumn.setOnClickListener(onClickListener);
		
		tv_playTime = (TypeFaceTextView)findViewById(R.id.textView_cur_playtime);
		tv_totalTime = (TypeFaceTextView)findViewById(R.id.textView_totaltime);
		tv_title = (TypeFaceTextView)findViewById(R.id.textView_play_title);		
		tv_current_render = (TypeFaceTextView)findViewById(R.id.textView_current_render);
		tv_player = (TypeFaceTextView)findViewById(R.id.textView_player);
		
		// init play progress seek bar
		mSeekBar = (SeekBar)findViewById(R.id.seekBar_play_progress);
		// The value is a percent of the track: onUpdatePositionInfo feeds getElapsedPercent into
		// it, and onSeekBarProgressChanged converts it back to seconds.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		// init volume seek bar 
		mVolumnView = (LinearLayout)findViewById(R.id.volumn_view);
		mVolumnSeekBar = (SeekBar)findViewById(R.id.seekBar_volumn);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		//set volume seekbar max: the renderer's volume scale, 0-100
		mVolumnSeekBar.setMax(100);
		mVolumnSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}
	
	/**
	 * The dialog exists only after the connection setup has created it.
	 */
	private void showRendersDialog(){
		mRenderListDialog.show();
	}
	
	/**
	 * Clears the progress, title, status suffix and time labels on a renderer switch, before the
	 * pollers fill them again.
	 */
	private void resetViewValue(){
		mSeekBar.setProgress(0);
		tv_title.setText("");
		tv_player.setText(str_player);
		tv_playTime.setText("00:00:00");
		tv_totalTime.setText("23:59:59");
	}
	

	/**
	 * set  mute: toggles the current renderer's mute
	 */
	private void setMute(){
		// The service is read from the binder on every call rather than taken from the cached
		// field.
		if( mUpnpService != null){
			mRenderControlService = mUpnpService.getRenderControlService();
		}
		
		if( mControlPoint != null && mRenderControlService != null ){
			mControlPoint.execute(
					new GetMute(mRenderControlService)
					{
						@Override
						public void received(ActionInvocation actionInvocation,
								boolean currentMute) {
							mControlPoint.execute(new SetMute(mRenderControlService, !currentMute){
								@Override
								public void failure(ActionInvocation invocation, UpnpResponse operation,
										String defaultMsg) {
									Log.e(TAG, "setMute failed ..." + defaultMsg);
								}
							});
						}
						
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation,
								String defaultMsg) {
							Log.e(TAG, "get mute failed ..." + defaultMsg);
						}
					}
					);
		}
	}
	
	/**
	 * get current volume 
	 */
	private void getVolume(){
		if( mUpnpService != null){
			mRenderControlService = mUpnpService.getRenderControlService();
		}
		
		if( mControlPoint != null && mRenderControlService != null ){
			mControlPoint.execute(
					new GetVolume(mRenderControlService)
					{		
						@Override
						public void received(ActionInvocation actionInvocation,
								int currentVolume) {
							final int volume = currentVolume;
							
							mActivity.runOnUiThread(new Runnable() {
								public void run() {

									// setProgress sends no volume change, because the listener
									// acts only in onStopTrackingTouch. The listener is then
									// detached and attached again.
									mVolumnSeekBar.setProgress( volume );
									mVolumnSeekBar.setOnSeekBarChangeListener(null);
									mVolumnSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);						
								}
							});
						}
						
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation,
								String defaultMsg) {
							Log.e(TAG, "get volume failed ..." + defaultMsg);
							
						}
					 }
					);
		}
	}
	
	/**
	 * onPlay/Pause
	 */
	private void playOrPause(){
		// mUpnpService is dereferenced without a check, so the binding must be complete.
		mAVTransportService = mUpnpService.getAvtransportService();
		if(mControlPoint != null && mAVTransportService != null){
			if ( currentState.equals(TransportState.PLAYING) ){
				Toast.makeText(mContext, R.string.control_pause, 3000).show();
				mControlPoint.execute(new Pause(mAVTransportService){
					 @Override
	                 public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
	                        Log.d(TAG, "call  stop action failed..");
					 }
				});
				stopPositionUpdate();
			}else  if(currentState.equals(TransportState.PAUSED_PLAYBACK) ){
				Toast.makeText(mContext, R.string.control_play, 3000).show();
				mControlPoint.execute(new Play(mAVTransportService){
					 @Override
	                 public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
	                        Log.d(TAG, "call  stop action failed..");
					 }
				});
				startPositionUpdate();
				startTransportStateUpdate();
			}else if(currentState.equals(TransportState.STOPPED)){
				Toast.makeText(mContext, R.string.control_play, 3000).show();
				mControlPoint.execute(new Play(mAVTransportService){
					 @Override
	                 public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg) {
	                        Log.d(TAG, "call  stop action failed..");
					 }
				});
				startPositionUpdate();
				startTransportStateUpdate();
			}else {
				Toast.makeText(mContext, R.string.control_play_no_item, 3000).show();
			}
		}
	}
	
	/**
	 * push next item to render
	 */
	private void playNext(){
		Item preItem = PlayItemList.getinstance().movenext();		
		Item item = generateNewItemWithNewRes(preItem);
		
		if(item == null ){
			Toast.makeText(mContext, R.string.control_play_no_item, 3000).show();
		}else{
			String control_play_next =  getResources().getString(R.string.control_play_next);
			control_play_next = control_play_next + ":" + item.getTitle();
			Toast.makeText(mContext, control_play_next , 3000).show();
			
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			
			String metadata = null;
			try {
				// If serialization throws, metadata stays null and push still sends the URI.
				metadata = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The loop keeps the last non-null resource, so with several resources the final one
			// is pushed.
			String uri = null;
			for (Res res : item.getResources()) {
				if(res != null){
					uri = res.getValue();
				}
			}
			
			// push sets the URI and, on success, sends Play; the pollers restart so that the new
			// track's state and position are shown.
			push(uri, metadata);
			startPositionUpdate();
			startTransportStateUpdate();
		}
	}
	
	/**
	 * push previous item to render
	 */
	private void playPrevious(){
		Item preItem = PlayItemList.getinstance().moveprev();
		Item item = generateNewItemWithNewRes(preItem);
		
		if(item == null ){
			Toast.makeText(mContext, R.string.control_play_no_item, 3000).show();
		}else{
			String control_play_previous =  getResources().getString(R.string.control_play_previous);
			control_play_previous = control_play_previous + ":" + item.getTitle();
			Toast.makeText(mContext, control_play_previous, 3000).show();
			
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			
			String metadata = null;
			try {
				metadata = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String uri = null;
			for (Res res : item.getResources()) {
				if(res != null){
					uri = res.getValue();
				}
			}
			
			push(uri, metadata);
			startPositionUpdate();
			startTransportStateUpdate();
		}
	}
	
	/**
	 * generate new item by replacing its the localeadress with the host ip address
	 */
	private Item generateNewItemWithNewRes(Item item){
		if(item == null){
			return null;
		}
		
		TmContentDirectoryService service = new TmContentDirectoryService();
		String hostIpAddress = service.getIpAddress();
		
		// With no local address, the item is returned unchanged.
		if(hostIpAddress == null){
			return item;
		}
		
		String path = null;
		URI uri;
		String uriString = null;
		
		for (Res res : item.getResources()) {
			uriString = res.getValue();
			if(uriString != null){
				break;
			}
		}
	
		if(uriString != null){
			try {
				uri = new URI(uriString);
				String ip = uri.getHost();
				// A URI with no host, or one already on this host, is left as it is.
				if ( ip != null && !ip.equals(hostIpAddress) ) {
					path = uri.getPath();
					uri = new URI("http", null, hostIpAddress, UpnpClientService.SERVER_PORT, path, null, null);
					for (Res res : item.getResources()) {
						res.setValue(uri.toString());
					}				
				}
				
				Log.e(TAG, "PATH:" + uri.toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} 	
		}
			
		return item;
	}
	
	/**
	 * stop play
	 */
	private void stopPlay(){
		// Sends Stop, stops the notification service and closes the screen; without a control
		// point or service it only closes. finish runs right after Stop is queued, without waiting
		// for the reply.
		Toast.makeText(mContext, R.string.control_stop, 3000).show();
		mAVTransportService = mUpnpService.getAvtransportService();
		if(mControlPoint != null && mAVTransportService != null){
			mControlPoint.execute(new Stop(mAVTransportService) {
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.d(TAG, "call  stop action failed..");					
				}			
			});
			Intent intent = new Intent(this, ControlRenderNotification.class);
			stopService(intent);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * push media to selected render device
	 */
	private void push(final String uri,final String meta){
		mAVTransportService = mUpnpService.getAvtransportService();
		
		if( mAVTransportService != null ){
			SetAVTransportURI action = new SetAVTransportURI(
					mAVTransportService, uri, meta) {
					@Override
					public void success(@SuppressWarnings("rawtypes") ActionInvocation invocation) {									
						mUpnpService.getControlPoint().execute(new Play(mAVTransportService) {
							
							@Override
							public void success(@SuppressWarnings("rawtypes") ActionInvocation invocation) {									
								super.success(invocation);				
							}
							
							@Override
							public void failure(@SuppressWarnings("rawtypes") ActionInvocation invocation, UpnpResponse operation,
									String defaultMsg) {											
							}
						});
						super.success(invocation);
					}

					@Override
					public void failure(@SuppressWarnings("rawtypes") ActionInvocation invocation, UpnpResponse operation,
							String defaultMsg) {	
					}
				};
			mUpnpService.getControlPoint().execute(action);
		}
	}
	
	/**
	 * One listener for all five buttons, dispatched by view id; the volume button toggles mute
	 * instead of opening the volume bar.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button_stop:
				stopPlay();
				break;
			case R.id.button_previous:
				playPrevious();
				break;
			case R.id.button_next:
				playNext();
				break;
			case R.id.button_play_pause:
				playOrPause();
				break;
			case R.id.button_volumn:
				setMute();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Converts a 0-100 percent into seconds: progress / (100 / duration) equals progress ×
	 * duration / 100, truncated by intValue. For progress 50 on a 240-second track, 100/240 ≈
	 * 0.4167 and 50 / 0.4167 = 120, so 120 seconds is shown as a time string and sent to Seek.
	 * Nothing happens before position info arrives, or while the duration is zero or unknown.
	 */
	private void onSeekBarProgressChanged(int progress ){
		if (mPositionInfo == null || mPositionInfo.getTrackDurationSeconds() <= 0) {
			return;
		}
		
		long trackDurationSeconds = mPositionInfo.getTrackDurationSeconds();
        if (trackDurationSeconds != 0) {
			int time = new Double(progress / (100 / (double) trackDurationSeconds)).intValue();
			tv_playTime.setText(ModelUtil.toTimeString(time));
			Seek(ModelUtil.toTimeString(time));
		}
	}
	
	/**
	 * Sends the bar value 0-100 as the renderer volume. stopVolUpdate is set while the request is
	 * pending and cleared on either result. Restarting the transport poller makes getVolume read
	 * the value back on its next pass.
	 */
	private void onVolumnSeekBarProgressChanged(int progress ){
		if( mUpnpService != null){
			mRenderControlService = mUpnpService.getRenderControlService();
		}
		
		if( mControlPoint != null && mRenderControlService != null ){
			stopVolUpdate = true;
			mControlPoint.execute(
					new SetVolume(mRenderControlService, progress)
					{					
						
						public void success(@SuppressWarnings("rawtypes") ActionInvocation invocation) {
							Log.e(TAG, "setVolume success ...");	
							stopVolUpdate = false;
							super.success(invocation);
						}
						
						@Override
						public void failure(@SuppressWarnings("rawtypes") ActionInvocation invocation, UpnpResponse operation,
								String defaultMsg) {
							Log.e(TAG, "setVolume failed ..." + defaultMsg);
							stopVolUpdate = false;
						}

					 }
					);
			startTransportStateUpdate();
		}
	}
	
	/**
	 * seek the current render to the given time target
	 */
	public void Seek( final String target) {
		if( target != null ){
			mAVTransportService = mUpnpService.getAvtransportService();
			if( mControlPoint != null && mAVTransportService != null ){
				stopPosUpdate = true;
				mControlPoint.execute(new Seek(mAVTransportService, target) {
					@Override
					public void success(@SuppressWarnings("rawtypes") ActionInvocation invocation) {
						Log.e(TAG, "call Seek action success...");
						stopPosUpdate = false;
					}

					@Override
					public void failure(@SuppressWarnings("rawtypes") ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						Log.e(TAG, "call Seek action failed..." + defaultMsg);
						stopPosUpdate = false;
					}
				});
			}
		}
	}
	
	
    /**
     * Replaces both pollers with fresh instances and starts them. It also ends any earlier
     * subscription callback and subscribes a new one to the given service's events.
     */
    private void initService(Service service ) {

    	positionUpdater = new PositionUpdater();
    	transportStateUpdater = new TransportStateUpdater();
    	
    	if (mEventCallback != null) {
    		mEventCallback.end();
    		mEventCallback = null;
    	}
    	
    	startPositionUpdate();
    	startTransportStateUpdate();
    	
		// Events from the subscribed service arrive on library threads. The LastChange value of
		// each event is parsed as AVTransport XML and handed to dealwithLastChange; a parse error
		// drops only that event.
		mEventCallback = new SubscriptionCallback(service) {

			@Override
			protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, 
					String defaultMsg)
			{
				Log.d(TAG, "subcription failed msg:" + defaultMsg);
			}

			@Override
			protected void established(GENASubscription subscription) {
				Log.d(TAG, "subcription established");
			}

			@Override
			protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
				Log.d(TAG, "subcription ended reason" + reason);
			}

			@Override
			protected void eventReceived(GENASubscription subscription) {
				Log.d(TAG, "Event received, sequence number: " + subscription.getCurrentSequence());
				LastChange lastChange;
				try {
					lastChange = new LastChange(
							new AVTransportLastChangeParser(),
							subscription.getCurrentValues().get("LastChange").toString()
						);
				} catch (Exception ex) {
					Log.e(TAG, "Error parsing LastChange event content: " + ex);
					Log.e(TAG, "Cause: "+ Exceptions.unwrap(ex));
					return;
				}
				dealwithLastChange(lastChange);
			}

			@Override
			protected void eventsMissed(GENASubscription subscription,
						int numberOfMissedEvents) {
				Log.d(TAG, "subcription eventsMissed....");
			}
		};
		// Executing the callback starts the subscription, which needs mControlPoint to be set
		// already.
		mControlPoint.execute(mEventCallback);

    }
    
	/**
	 * called from callback, when evented some last change
	 */
	private void dealwithLastChange (LastChange lastChange){
		
		for (UnsignedIntegerFourBytes instanceId : lastChange.getInstanceIDs()) {

			Log.d(TAG, "Processing LastChange event values for instance: " + instanceId);

			AVTransportVariable.TransportState transportState =
					lastChange.getEventedValue(
							instanceId,
							AVTransportVariable.TransportState.class
					);
			if (transportState != null) {
				Log.d(TAG, "AVTransport service state changed to: " + transportState.getValue());
				
				synchronized(stateLock){
					newState = transportState.getValue();
				}
				
				synchronized(stateLock){
					onTransportStateChange();
				}
			}

			AVTransportVariable.CurrentTrackURI currentTrackURI =
					lastChange.getEventedValue(
							instanceId,
							AVTransportVariable.CurrentTrackURI.class
					);
			if (currentTrackURI != null) {
				Log.d(TAG, "AVTransport service CurrentTrackURI changed to: " + currentTrackURI.getValue());
			}

		}
	}
	
	/**
	 * request the current transport state, returns the last known transport info
	 */
	private TransportInfo getTransportInfo(){
		mAVTransportService = mUpnpService.getAvtransportService();
		if( mControlPoint != null && mAVTransportService != null ){
			mControlPoint.execute(new GetTransportInfo(mAVTransportService){	
				@Override
				public void received(ActionInvocation invocation, TransportInfo transportInfo) {			
					if( stopTransportInfoUpdate){
						return;
					}
					Log.d(TAG, "getTransportInfo()--received...");
					if(transportInfo != null){
						synchronized(stateLock){
							newState = transportInfo.getCurrentTransportState();
						}
						synchronized(stateLock){
							onTransportStateChange();
						}
						mTransportInfo = transportInfo;
					}					
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.d(TAG, "getTransportInfo()--failure..." + defaultMsg);					
				}		
			});
		return mTransportInfo;
		}else{
			return  null;
		}	
	}
	

	
	/**
	 * used when device state has changed
	 */
	private synchronized void onTransportStateChange(){
		Log.e(TAG, "AVTransport service current : " + currentState);
		Log.e(TAG, "AVTransport service state changed to: " + newState);
		
		if( newState == currentState){
			return;
		}
		
		currentState = newState;
		
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				switch (newState) {
				case STOPPED:
					btn_play_pause.setBackgroundResource(R.drawable.play);
					tv_player.setText(str_player + str_stop);
					break;
					
				case PLAYING:
					btn_play_pause.setBackgroundResource(R.drawable.pause);
					tv_player.setText(str_player + str_playing);
					// Entering PLAYING restarts both pollers, which also clears
					// stopTransportInfoUpdate.
					startTransportStateUpdate();
					startPositionUpdate();
					break;
					
				case PAUSED_PLAYBACK:
					btn_play_pause.setBackgroundResource(R.drawable.play);
					tv_player.setText(str_player + str_pause);
					break;
					
				// Any state other than playing, paused or stopped shows the play icon and the 'no
				// media' text.
				case RECORDING:
				case PAUSED_RECORDING:
				case NO_MEDIA_PRESENT:
				case TRANSITIONING:
				case CUSTOM:
					btn_play_pause.setBackgroundResource(R.drawable.play);
					tv_player.setText(str_player + str_no_present);
					break;
				default:
					break;
				}
			}
		});
	}
	

	private PositionInfo getPositionInfo(){
		return mPositionInfo;
	}
	
	/**
	 * 
	 * send a command to render device, to get current play time information
	 * 
	 */
	private void onUpdatePositionInfo(){
		mAVTransportService = mUpnpService.getAvtransportService();
		if(mControlPoint != null){
			mControlPoint.execute(
				new GetPositionInfo(mAVTransportService) {
					@Override
					public void received(ActionInvocation actionInvocation, final PositionInfo positionInfo) {
						Log.d(TAG, "onUpdatePositionInfo...");
						mPositionInfo = positionInfo;
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(positionInfo != null){
									String str_duration = positionInfo.getTrackDuration();
									String str_realtime = positionInfo.getRelTime();								
									tv_playTime.setText( str_realtime);
									tv_totalTime.setText(str_duration);	
									Log.d(TAG, "positionInfo.getElapsedPercent() == " + positionInfo.getElapsedPercent());
									if( !stopPosUpdate ){
										mSeekBar.setProgress(positionInfo.getElapsedPercent());								
									}
									
									mSeekBar.setOnSeekBarChangeListener(null);
									mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
								}
							}
						});
					

					}
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						Log.e(TAG, "Can't retrieve PositionInfo: " + defaultMsg);
					}
				}
			);
		}
	}	
	
	private void startPositionUpdate() {
		// Created here only so that the synchronized block below has a monitor; this instance is
		// stopped and replaced right away.
		if (positionUpdater == null) {
			positionUpdater = new PositionUpdater();
    	}
		// notifyAll needs the monitor of positionUpdater held, or it throws
		// IllegalMonitorStateException. breakLoop plus notifyAll wakes a thread waiting in run()
		// so it sees the stop flag; the new thread runs a new runnable with a flag of its own.
		synchronized (positionUpdater) {
			positionUpdater.breakLoop();
			positionUpdater.notifyAll();
			// A runnable of its own, so the new thread can't clear the old one's stop flag.
			positionUpdater = new PositionUpdater();
			new Thread(positionUpdater).start();
			
		}
	}

	/**
	 * Stops only the newest position thread; restarting needs startPositionUpdate, which makes a
	 * new runnable.
	 */
	private void stopPositionUpdate() {
		synchronized (positionUpdater) {
			positionUpdater.breakLoop();
			positionUpdater.notifyAll();
		}
	}


	/**
	 * Same restart steps as startPositionUpdate; it also turns handling of GetTransportInfo
	 * replies back on.
	 */
	private void startTransportStateUpdate() {
		stopTransportInfoUpdate = false;
		if (transportStateUpdater == null) {
			transportStateUpdater = new TransportStateUpdater();
    	}
		synchronized (transportStateUpdater) {
			transportStateUpdater.breakLoop();
			transportStateUpdater.notifyAll();
			// A runnable of its own, so the new thread can't clear the old one's stop flag.
			transportStateUpdater = new TransportStateUpdater();
			new Thread(transportStateUpdater).start();
		}
	}

	private void stopTransportStateUpdate() {
		// Set first, so replies already in flight are ignored once polling stops.
		stopTransportInfoUpdate = true;
		synchronized (transportStateUpdater) {
			transportStateUpdater.breakLoop();
			transportStateUpdater.notifyAll();
		}
	}
	
	/***
	 * 
	 * handler used to update ui  when got some message
	 * 
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case RENDER_CHANGE:
				TmDevice curDevice = mUpnpService.getDataContainer().getDevicesContainer().getCurRenderDevice();
				if(curDevice != null && curDevice.getDevice().getDetails().getFriendlyName() != null){
					tv_current_render.setText(curDevice.getDevice().getDetails().getFriendlyName());
				}
				Object lock = new Object();
				synchronized(lock){
					stopTransportStateUpdate();
					stopPositionUpdate();
					resetViewValue();
				}
				synchronized(lock){
					
					startTransportStateUpdate();
					startPositionUpdate();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * OnSeekBarChangeListener
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			int progress = seekbar.getProgress();
			
			if( progress >=0 ){
				if (seekbar.getId() == R.id.seekBar_play_progress)	{
					onSeekBarProgressChanged( progress ); 
				}else if(seekbar.getId() == R.id.seekBar_volumn){
					onVolumnSeekBarProgressChanged( progress );
				}
			}
			return;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}
	};

	
	
	
	
	/**
	 * 
	 * polling transport state, media info and volume
	 * 
	 */
	public class TransportStateUpdater implements Runnable{
		private volatile boolean stopped = false;

		public int getSleepIntervalMillis() {
			return 2000;
		}

		public void breakLoop() {
			Log.d(TAG, "Setting stopped status on thread");
			stopped = true;
		}

		public void run() {
			stopped = false;
			while (!stopped) {
				try {
					getTransportInfo();
					getMediaInfo();
					getVolume();
					
					synchronized(this){
						wait(getSleepIntervalMillis());
					}
				} catch (Exception ex) {
					breakLoop();
					Log.e(TAG, "Failed updating transport info, polling stopped: " + ex);
				}			
			}
		}
	}
	
	
	/****
	 * used for updating postion info, 
	 * poll status info between device
	 * 
	 */
	public class PositionUpdater implements Runnable{
		private volatile boolean stopped = false;

		public int getSleepIntervalMillis() {
			return 2000;
		}

		public void breakLoop() {
			Log.d(TAG, "Setting stopped status on thread");
			stopped = true;
		}

		public void run() {
			stopped = false;
			Log.d(TAG, "Running position updater loop every milliseconds: " + getSleepIntervalMillis());
			while (!stopped) {
				try {
					onUpdatePositionInfo();			
					synchronized(this) {
						wait(getSleepIntervalMillis());
					}
				} catch (Exception ex) {
					breakLoop();
					Log.e(TAG, "Failed updating position info, polling stopped: " + ex);
				}
			}
			Log.d(TAG, "Stopped status on thread received, ending position updater loop");
		}
	}
	
	private MediaInfo getMediaInfo(){		
		mAVTransportService = mUpnpService.getAvtransportService();
		if(mControlPoint != null && mAVTransportService != null){
			mControlPoint.execute(new GetMediaInfo(mAVTransportService) {		
					@Override
					public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
						mMediaInfo = mediaInfo;
						
						if(mMediaInfo.getCurrentURI() != null){
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									Uri  uri = Uri.parse(mMediaInfo.getCurrentURI());
									String[] str_path = uri.getPath().split("/");
									int count = str_path.length;
									if(count >= 1){
										tv_title.setText(str_path[count - 1]);
									}
								}
							});
						}
					}
					
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						Log.d(TAG, "getMediaInfo()--failure..." + defaultMsg);
					}
				});
			return mMediaInfo;
		}else{
			return  null;
		}
	}

}
