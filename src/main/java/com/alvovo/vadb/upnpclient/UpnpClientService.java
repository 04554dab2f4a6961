/*
 * Runs a UPnP control point and a local media server inside an Android service, and keeps the
 * devices and content it finds in one shared TmDataContainer. onCreate chooses a Cling stack from
 * the current network (Wi-Fi with a switchable router, Ethernet, or the Wi-Fi AP state), starts an
 * HTTP server on the first port that binds, and registers a listener that turns every remote
 * device into a TmDevice on a worker thread. Clients send start intents to browse the current
 * server page by page, to push a URI to the current renderer, or to stop playback. Progress and
 * outcomes return as broadcasts. The Binder exposes the stack and the shared container. A
 * broadcast receiver registers, unregisters or renames the local server and reacts to connectivity
 * changes.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.alvovo.vadb.upnpclient.data.MyDIDLParser;
import com.alvovo.vadb.upnpclient.data.TmContentItem;
import com.alvovo.vadb.upnpclient.data.TmDataContainer;
import com.alvovo.vadb.upnpclient.data.TmDevice;
import com.alvovo.vadb.upnpclient.data.TmLocalServerDevice;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.ContentTypeHeader;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.transport.Router;
import org.teleal.common.util.MimeType;

public class UpnpClientService extends Service {

    private static final String TAG = "UpnpClientService";

    /**
     * Actions this service broadcasts back to the UI. The browse result carries "result" and "id"
     * extras, the update carries "start", "end" and "first", the push result carries "result", and
     * the device actions carry no extras.
     */
    public static final String BC_BROWSE_RESULT = "com.alvovo.vadb.BROWSE_RESULT";
    public static final String BC_BROWSE_UPDATE = "com.alvovo.vadb.BROWSE_UPDATE";
    public static final String BC_PUSH_RESULT = "com.alvovo.vadb.PUSH_RESULT";
    public static final String BC_ADD_DEVICE = "com.alvovo.vadb.ADD_DEVICE";
    public static final String BC_REMOVE_DEVICE = "com.alvovo.vadb.REMOVE_DEVICE";

    /**
     * Values carried in the "result" extra. RESULT_NO_CONTENT is used only for browsing, and
     * RESULT_NO_RENDER and RESULT_NO_CUR_RENDER only for pushing.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_NO_RENDER = 2;
    public static final int RESULT_NO_CONTENT = 3;
    public static final int RESULT_NO_CUR_RENDER = 4;

    /**
     * mBroadcastReceiver listens for the discover, undiscover, prepare and rename actions. The
     * browse, cancel, push and stop actions arrive as start intents in onStartCommand.
     */
    public static final String ACTION_DISCOVER_DLNASERVER = "ccom.alvovo.vadb.DISCOVER_DLNASERVER";
    public static final String ACTION_UNDISCOVER_DLNASERVER = "com.alvovo.vadb.UNDISCOVER_DLNASERVER";
    public static final String ACTION_PREPARE_MEDIA = "com.alvovo.vadb.PREPARE_MEDIA";
    public static final String ACTION_RENAME_DLNASERVER = "com.alvovo.vadb.RENAME_DLNASERVER";
    public static final String ACTION_BROWSE = "com.alvovo.vadb.ACTION_BROWSE";
    public static final String ACTION_CANCEL_BROWSE = "com.alvovo.vadb.ACTION_CANCEL_BROWSE";
    public static final String ACTION_PUSH = "com.alvovo.vadb.ACTION_PUSH";
    public static final String ACTION_STOP_PLAY = "com.alvovo.vadb.ACTION_STOP_PLAY";

    /**
     * Same string as ConnectivityManager.CONNECTIVITY_ACTION, added to the receiver's filter so
     * network changes reach onReceive.
     */
    public static final String ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";


    /**
     * Stays null when onCreate matches none of its network cases, and is set back to null by the
     * shutdown thread in onDestroy. The Binder getters and most callers check for null first.
     */
    protected UpnpService mUpnpService;

    /**
     * Holds the AVTransport service that the last push resolved on the current renderer, including
     * null when the renderer lacks one.
     */
    private volatile org.teleal.cling.model.meta.Service mAVTransportService;

    /**
     * Port where startHttpServer begins its search. It is overwritten with the port that actually
     * bound, and because it is static a later instance starts from there. If 1037 throws and 1038
     * binds, it becomes 1038.
     */
    public static int SERVER_PORT = 1037;
    private TmHttpServer mHttpServer;

    /**
     * Returned from onBind and also used inside the service to reach the shared data container.
     */
    protected Binder binder = new Binder();

    /**
     * Shared state between registry callbacks, browse workers and bound clients: the device lists
     * and the current media list with its current id.
     */
    private TmDataContainer mDataContainer = new TmDataContainer();

    private TmLocalServerDevice mLocalServerDevice;

    /**
     * Maps three UPnP item class strings to short names; it is filled only by initTypeMap.
     */
    private HashMap<String, String> mTypeMap = new HashMap<String, String>();

    /**
     * Assigned only in the onCreate branch where no network is connected.
     */
    private WifiManager mWifiManager;

    /**
     * addMediaContent threads started by browse. The list is cleared at the start of every browse
     * call without interrupting anything, so cancelBrowse reaches only the threads started since
     * the last browse.
     */
    private ArrayList<Thread> mBrowseThreads = new ArrayList<Thread>();
    /**
     * Set true only when the Wi-Fi router path is built, and read by onDestroy to decide whether
     * that router's connectivity receiver must be unregistered.
     */
    private static boolean isWifiNetwork=false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"UpnpClientServiceonCreate");
        boolean isNetworkConnected=false;

        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connect!=null) {
            // Pass one asks whether any network at all is connected. If none is, the hotspot
            // branch below is taken instead of checking the active network type.
            NetworkInfo network[]=connect.getAllNetworkInfo();
            for(int i=0;i<network.length;i++){
                if(network[i].isConnected()){
                    isNetworkConnected=true;
                    break;
                }
            }
        }
        if (isNetworkConnected&&connect!=null){
            // 获取当前正在使用的网络类型
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            //判断是否正在使用WIFI网络
            if (networkInfo!=null&&networkInfo.getType() == 1){
                // The Wi-Fi stack is built only while the radio is enabled. If the active type
                // matches but Wi-Fi is disabled, mUpnpService stays null and no search happens.
                if (wifiManager.isWifiEnabled()){
                    isWifiNetwork=true;
                    Log.e(TAG,"wifi is enabled...");
                    // The anonymous subclass makes UpnpServiceImpl get its router from this
                    // service's createRouter. The result is an AndroidWifiSwitchableRouter bound
                    // to both system managers.
                    mUpnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {
                        @Override
                        protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
                            AndroidWifiSwitchableRouter router = UpnpClientService.this.createRouter(
                                    getConfiguration(),
                                    protocolFactory,
                                    wifiManager,
                                    connect
                            );
                            // The router's receiver is registered here only on real hardware.
                            // onDestroy unregisters it under the same two conditions plus
                            // isWifiNetwork, so registration and removal stay paired.
                            if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
                                registerReceiver(router.getBroadcastReceiver(),
                                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                                );
                            }
                            return router;
                        }
                    };
                }
            }
            //判断是否正在使用ETH(有线)网络
            if (networkInfo!=null&& networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET){

                // On Ethernet, the stack uses TmUpnpServiceConfiguration and the default router,
                // so no router receiver exists. isWifiNetwork is cleared so onDestroy skips the
                // unregister.
                Log.e(TAG,"current network type is ETH...");
                isWifiNetwork=false;
                mUpnpService = new UpnpServiceImpl(
                        new TmUpnpServiceConfiguration()) {
                        };
            }
        }else {
            // With nothing connected, a stack is built only when getWifiApState returns 13. Any
            // other state leaves mUpnpService null.
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (13 == mWifiManager.getWifiApState()){
                Log.e(TAG,"wifi ap is enabled...");
                mUpnpService = new UpnpServiceImpl(
                        new TmUpnpServiceConfiguration()) {
                        };
            }
        }
        // The receiver is registered whether or not a stack was built, so onDestroy can always
        // unregister it.
        IntentFilter intentFitler = new IntentFilter();
        intentFitler.addAction(ACTION_DISCOVER_DLNASERVER);
        intentFitler.addAction(ACTION_UNDISCOVER_DLNASERVER);
        intentFitler.addAction(ACTION_PREPARE_MEDIA);
        intentFitler.addAction(ACTION_RENAME_DLNASERVER);
        intentFitler.addAction(ACTION_NET_CHANGE);
        registerReceiver(mBroadcastReceiver, intentFitler);

        // The HTTP server and the local server device are created even without a UPnP stack. The
        // device is added to the container's local list on its own thread with type 0, which sends
        // no broadcast.
        startHttpServer();
        mLocalServerDevice = new TmLocalServerDevice(getApplicationContext());
        UpnpClientService.addNewTmDevice newTask = new UpnpClientService.addNewTmDevice(mLocalServerDevice.getDevice(), 0);
        Thread thread = new Thread(newTask);
        thread.start();
        // The listener is attached before search() so that devices answering this search reach
        // remoteDeviceAdded.
        if (mUpnpService != null && mUpnpService.getControlPoint() != null) {
            mUpnpService.getControlPoint().getRegistry().addListener(mRegistryListener);
            mUpnpService.getControlPoint().search();
            // The local server is announced on the network at start only when the "discover
            // server" parameter is true. Otherwise it waits for ACTION_DISCOVER_DLNASERVER.
            if(DLNAinfo.getParaBoolean("discover server")) {
                registerExistingDevice();
            }
        }
    }

    /**
     * A protected factory for the Wi-Fi configuration, so a subclass can supply its own.
     */
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    /**
     * A protected factory for the Wi-Fi router, called from the UpnpServiceImpl override in
     * onCreate.
     */
    protected AndroidWifiSwitchableRouter createRouter(
            UpnpServiceConfiguration configuration,
            ProtocolFactory protocolFactory,
            WifiManager wifiManager,
            ConnectivityManager connectivityManager) {
        return new AndroidWifiSwitchableRouter(configuration, protocolFactory, wifiManager, connectivityManager);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");

        // This mirrors the registration done in the createRouter override. The cast holds only
        // because isWifiNetwork is true solely when that switchable router was built.
        if (isWifiNetwork) {
            if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
                unregisterReceiver(((AndroidWifiSwitchableRouter) mUpnpService.getRouter()).getBroadcastReceiver());
            }
        }

        // Registry cleanup and shutdown run on a new thread, so onDestroy returns before the stack
        // stops. Removing the listener first keeps the device removals from firing
        // remoteDeviceRemoved broadcasts.
        new Thread(){
            @Override
            public void run(){
                if (mUpnpService != null && mUpnpService.getRegistry() != null) {
                    mUpnpService.getRegistry().removeListener(mRegistryListener);
                    mUpnpService.getRegistry().removeAllLocalDevices();
                    mUpnpService.getRegistry().removeAllRemoteDevices();
                    mUpnpService.shutdown();
                    mUpnpService = null;
                }
            }
        }.start();
        unregisterReceiver(mBroadcastReceiver);
        // Frees the port for the next service.
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Any running server is stopped first so its port is freed. Ports from SERVER_PORT up to 8888
     * are then tried in turn, and the first TmHttpServer constructor that does not throw
     * IOException wins. If every port fails, mHttpServer stays null and SERVER_PORT is unchanged.
     */
    private void startHttpServer() {
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }


        for (int i = SERVER_PORT; i <= 8888; i++) {
            try {
                mHttpServer = new TmHttpServer(i);
                SERVER_PORT = i;
                break;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Browsing always starts at index 0 with a page size of 100. Further pages are requested
        // by addMediaContent.
        if (ACTION_BROWSE.equals(intent.getAction())) {
            String contentId = intent.getStringExtra("contentId");
            browse(contentId, 0, 100);
        } else if (ACTION_PUSH.equals(intent.getAction())) {
            String uri = intent.getStringExtra("uri");
            String meta = intent.getStringExtra("meta");
            push(uri, meta);
        } else if (ACTION_CANCEL_BROWSE.equals(intent.getAction())) {
            cancelBrowse();
        } else if (ACTION_STOP_PLAY.equals(intent.getAction())) {

            // Stop goes to the current renderer's AVTransport service through the binder's own
            // lookups. Nothing is sent when no renderer, no such service or no control point is
            // available.
            if (binder == null) {
                return -1;
            }

            org.teleal.cling.model.meta.Service avTransportService = binder.getAvtransportService();
            ControlPoint cp = binder.getControlPoint();

            if (avTransportService != null && cp != null) {
                cp.execute(new Stop(avTransportService) {
                    @Override
                    public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
                        Log.d(TAG,"call  stop action failed..");
                    }
                });
            }
        }

        // With this sticky mode the system may recreate the service after it is killed.
        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * Always true here. A subclass can return false to skip both registering and unregistering the
     * router's connectivity receiver.
     */
    protected boolean isListeningForConnectivityChanges() {
        return true;
    }
    /**
     * Accepts only the type "image" with subtype png, jpg, jpeg or gif, compared case-sensitively,
     * so "image/PNG" is rejected. addNewTmDevice decodes a fetched icon only when this returns
     * true.
     */
    private boolean isUsableImageType(MimeType mimeType) {
        return
                // e.g. png, jpeg is ok
                mimeType.getType().equals("image")
                        && (
                        mimeType.getSubtype().equals("png")
                                || mimeType.getSubtype().equals("jpg")
                                || mimeType.getSubtype().equals("jpeg")
                                || mimeType.getSubtype().equals("gif")
                );
    }
    /**
     * Registry callbacks arrive on Cling threads. Additions are handed to addNewTmDevice threads
     * because fetching an icon does network I/O. Removals and failed discoveries drop the device
     * from the container and broadcast BC_REMOVE_DEVICE. The local-device and update callbacks do
     * nothing.
     */
    RegistryListener mRegistryListener = new RegistryListener() {

        @Override
        public void remoteDeviceAdded(Registry arg0, RemoteDevice device) {

            Log.d(TAG,"addRemoteDevice");
            Log.d(TAG,device.getDetails().getFriendlyName());
            // Type 1 files the device as a renderer or server by its type string and broadcasts
            // BC_ADD_DEVICE.
            UpnpClientService.addNewTmDevice newTask = new UpnpClientService.addNewTmDevice(device, 1);
            Thread thread = new Thread(newTask);
            thread.start();
        }

        @Override
        public void remoteDeviceRemoved(Registry arg0, RemoteDevice device) {
            mDataContainer.getDevicesContainer().remove(device);
            Intent intent = new Intent();
            intent.setAction(BC_REMOVE_DEVICE);
            sendBroadcast(intent);
        }

        @Override
        public void localDeviceAdded(Registry arg0, LocalDevice arg1) {

        }

        @Override
        public void localDeviceRemoved(Registry arg0, LocalDevice arg1) {

        }

        @Override
        public void remoteDeviceUpdated(Registry arg0, RemoteDevice arg1) {

        }

        @Override
        public void remoteDeviceDiscoveryStarted(Registry arg0, RemoteDevice arg1) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry arg0, final RemoteDevice device, Exception ex) {
            // A device whose discovery failed is removed and announced the same way as one that
            // left the network.
            mDataContainer.getDevicesContainer().remove(device);
            Intent intent = new Intent();
            intent.setAction(BC_REMOVE_DEVICE);
            sendBroadcast(intent);
        }

        @Override
        public void beforeShutdown(Registry arg0) {

        }

        @Override
        public void afterShutdown() {

        }
    };

    /**
     * Serves browse requests when the current server is this app's own LocalDevice, without a
     * network round trip.
     */
    TmContentDirectoryService mTmcds = new TmContentDirectoryService();

    private class browseLocalMediaTask extends AsyncTask<BrowseLocalMediaItem, Void, Void> {

        @Override
        protected Void doInBackground(BrowseLocalMediaItem... params) {
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    /**
     * Holds the parameters of a browse request: the content id, the first index and the page size.
     */
    class BrowseLocalMediaItem {
        public String contentId;
        public long first;
        public long max;
    }

    /**
     * Converts one browsed DIDL page into TmContentItems in the shared media list. It then
     * announces the index range the page filled, and either requests the next page or sends the
     * final result.
     */
    private class addMediaContent implements Runnable{
        private DIDLContent mDidlContent;
        private String mContentId;
        private long mFirstIndex;
        private long mMax;

        public addMediaContent(DIDLContent didlContent,String contentId,long first,long max){
            mDidlContent = didlContent;
            mContentId = contentId;
            mFirstIndex = first;
            mMax =max;
        }

        @Override
        public void run() {
            //convert to content items and add to data container
            Log.d("browse","browse thread begin --:"+mFirstIndex);
            // This is the shared list the UI reads. Page 0 clears it so items of the previously
            // browsed folder are dropped, and later pages only append.
            ArrayList<TmContentItem> mContentItems = binder.getDataContainer().getMediaContainer().getContentItems();
            if(mFirstIndex==0){
                mContentItems.clear();
            }

            // Containers are appended before items, so within a page the indices run through
            // folders first and then media items.
            ArrayList<Container> containers = (ArrayList<Container>) mDidlContent.getContainers();
            int containerNum =containers.size();
            for (Container container : containers) {
                String type = container.getClazz().getValue();

                TmContentItem mContentItem = new TmContentItem(type, container, null);
                Log.d("type", "type is:--" + container.getClazz().getValue());
                mContentItems.add(mContentItem);
            }
            ArrayList<Item> items = (ArrayList<Item>) mDidlContent.getItems();
            int itemNum = items.size();
            // num is how many entries this page actually returned, which is compared with the
            // requested page size mMax below.
            int num =itemNum +containerNum;
            for (Item item : items) {
                String type = item.getClazz().getValue();
                TmContentItem mContentItem;
                // Every branch builds the same TmContentItem from the class string and the item;
                // only the logging differs.
                if ("object.item.audioItem.musicTrack".equals(type)) {
                    Log.e(TAG,"is audio item...");
                    mContentItem = new TmContentItem(type, item, null);
                } else if ("object.item.videoItem".equals(type)) {
                    Log.e(TAG,"is video item...");
                    mContentItem = new TmContentItem(type, item, null);
                } else if ("object.item.imageItem".equals(type)) {
                    mContentItem = new TmContentItem(type, item, null);
                } else {
                    mContentItem = new TmContentItem(type, item, null);

                }
                mContentItems.add(mContentItem);
            }
            // An empty page ends the browse with RESULT_OK. A full page (num equal to mMax)
            // broadcasts its range and requests the page that follows. Fewer or more entries mark
            // the last page. With max 100 and 140 children, page one sends update 0..99 with
            // first=1 and calls browse(id,100,100); page two sends update 100..139 with first=0,
            // then RESULT_OK.
            if(num<=0){
                sendBrowseResult(RESULT_OK, mContentId);
            }
            else if(num==mMax) {

                // The "first" extra is 1 only for the page starting at index 0, so the receiver
                // can tell a fresh list from an appended page.
                if(mFirstIndex==0) {
                    sendBrowseUpdate((int)mFirstIndex, (int)mFirstIndex+num-1,1);
                }
                else{
                    sendBrowseUpdate((int)mFirstIndex, (int)mFirstIndex+num-1,0);
                }
                // The next page is requested from this worker thread. That browse call clears
                // mBrowseThreads before recording its own worker.
                browse(mContentId,((int)mFirstIndex+num),mMax);

            }
            else if(num>mMax){
                if(mFirstIndex==0){
                    sendBrowseUpdate((int)mFirstIndex, (int)mFirstIndex+num-1,1);
                }
                else{
                sendBrowseUpdate((int)mFirstIndex, (int)mFirstIndex+num-1,0);
                }
                sendBrowseResult(RESULT_OK, mContentId);
            }
            else{
                if(mFirstIndex==0){
                    sendBrowseUpdate((int)mFirstIndex, (int)mFirstIndex+num-1,1);
                }
                else{
                sendBrowseUpdate((int)mFirstIndex, (int)mFirstIndex+num-1,0);
                }
                sendBrowseResult(RESULT_OK, mContentId);
            }
        }
    }

    /**
     * Finds the ContentDirectory service of the current server. The local server is browsed
     * synchronously through mTmcds, and a remote one through a Cling Browse action whose callbacks
     * arrive on other threads. In both paths a page is handed to an addMediaContent thread only
     * while contentId still equals the container's current media id, so replies for a folder the
     * user has left are dropped.
     */
    private void browse(final String contentId, final long first, final long max) {
        mBrowseThreads.clear();
        TmDevice curDevice = binder.getDataContainer().getDevicesContainer().getCurServerDevice();
        // With no current server selected there is nothing to browse, so the failure is broadcast
        // at once.
        if (curDevice == null) {
        	Log.e(TAG,"browse...curDevice == null");
            sendBrowseResult(RESULT_FAILED, contentId);
            return;
        }
        org.teleal.cling.model.meta.Service contentDirectory =
                curDevice.getDevice().findService(new ServiceType("schemas-upnp-org", "ContentDirectory"));

        // A selected server without a ContentDirectory service is shown to the user and reported
        // as RESULT_FAILED.
        if(contentDirectory==null)
        {
            Toast.makeText(getApplicationContext(), "contentDirectory is null", Toast.LENGTH_SHORT).show();
            sendBrowseResult(RESULT_FAILED, contentId);
            return;
        }
        if (curDevice.getDevice() instanceof LocalDevice) {
            // handle local media server
            Object lock = new Object();
            try {
                BrowseResult br;
                synchronized(lock) {
                    br = mTmcds.browseLocal(contentId, BrowseFlag.DIRECT_CHILDREN, "", first, max);
                }
                synchronized(lock) {
                    // A null result or a zero count is reported as RESULT_NO_CONTENT. A later page
                    // that returns zero therefore ends a local browse with NO_CONTENT instead of
                    // OK.
                    if (br == null || br.getCountLong() <= 0) {
                        sendBrowseResult(RESULT_NO_CONTENT, contentId);
                        return;
                    }

                    if (br.getCountLong() > 0) {
                        // When the count is positive but the DIDL string is empty, neither a page
                        // nor a result broadcast follows.
                        if (br.getResult().length() > 0) {
                            try {
                                DIDLParser parser = new DIDLParser();
                                DIDLContent didl = parser.parse(br.getResult());
                                String curContentId = binder.getDataContainer().getMediaContainer().getCurMediaId();
                                // A stale local page is parsed and then dropped, and no broadcast
                                // is sent for it.
                                if (contentId.equals(curContentId)) {
                                    Thread thread = new Thread(new addMediaContent(didl,contentId,first,max));
                                    thread.start();
                                    mBrowseThreads.add(thread);
                                }
                            } catch (Exception ex) {
                                // Any parse error in the local DIDL is reported as RESULT_FAILED.
                                sendBrowseResult(RESULT_FAILED, contentId);
                            }
                        }
                    }
                }
            } catch (ContentDirectoryException e) {
                e.printStackTrace();

                // browseLocal declares ContentDirectoryException, and it is reported as
                // RESULT_FAILED.
                sendBrowseResult(RESULT_FAILED, contentId);
            }

        } else {
            // The remote Browse uses a one-space filter and sort criterion, and asks for direct
            // children from index first with at most max entries.
            mUpnpService.getControlPoint().execute(new Browse(
                    contentDirectory, contentId, BrowseFlag.DIRECT_CHILDREN,
                    " ", first, max, new SortCriterion(true, " ")) {
                @Override
                public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
                    // The staleness check comes before the null and empty checks, so a stale reply
                    // never broadcasts, not even NO_CONTENT.
                    String curContentId = binder.getDataContainer().getMediaContainer().getCurMediaId();
                    if (contentId.equals(curContentId)) {
                        if (didl == null) {
                            sendBrowseResult(RESULT_NO_CONTENT, contentId);
                        } else {
                            // An empty page sends RESULT_NO_CONTENT. When a folder holds exactly
                            // 100 entries, the follow-up request for index 100 ends this way after
                            // the update for 0..99 has been sent.
                            if (didl.getContainers().size() > 0 || didl.getItems().size() > 0) {
                                Thread thread = new Thread(new addMediaContent(didl,contentId,first,max));
                                thread.start();
                                mBrowseThreads.add(thread);
                            } else {
                                sendBrowseResult(RESULT_NO_CONTENT, contentId);
                            }
                        }
                    }
                }

                @Override
                public void updateStatus(Status status) {

                }

                @Override
                public void failure(ActionInvocation invocation,
                                    UpnpResponse operation, String defaultMsg) {
                    // Transport or action errors from the server are reported as RESULT_FAILED.
                    sendBrowseResult(RESULT_FAILED, contentId);
                }
            });
        }
    }

    /**
     * Interrupts the threads recorded since the last browse call and empties the shared content
     * list, so the UI sees no partial folder.
     */
    private void cancelBrowse() {
        for (Thread t: mBrowseThreads) {
            t.interrupt();
        }
        binder.getDataContainer().getMediaContainer().getContentItems().clear();
    }

    /**
     * Renderers are counted before the current one is checked, so an empty renderer list reports
     * RESULT_NO_RENDER even when no current renderer is set either. The push then chains
     * SetAVTransportURI, Play, and a launch of the control activity.
     */
    private void push(String uri, String meta) {
    	
    	TmDevice curDevice = binder.getDataContainer().getDevicesContainer().getCurRenderDevice();
    	int renderCount = binder.getDataContainer().getDevicesContainer().getRenderDevices().size();
    	if(renderCount<=0){
    		sendPushResult(RESULT_NO_RENDER);
    		return;
    	}else if(curDevice==null){
    		sendPushResult(RESULT_NO_CUR_RENDER);
    		return;
    	}		
        Log.e("Current Render", "Current Render is :--" + curDevice.getDevice().getDetails().getFriendlyName());
        org.teleal.cling.model.meta.Service avTransportService = curDevice.getDevice().findService(new ServiceType("schemas-upnp-org", "AVTransport"));
        mAVTransportService = avTransportService;
        if (avTransportService != null) {
            // A failed SetAVTransportURI sends no push result; only the Play outcome is broadcast.
            mUpnpService.getControlPoint().execute(new SetAVTransportURI(avTransportService,
                    uri, meta) {
                @Override
                public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
                }

                @Override
                public void success(ActionInvocation invocation) {
                    // Play is issued from the success callback, so it runs only after the renderer
                    // has accepted the URI and metadata.
                    mUpnpService.getControlPoint().execute(new Play(avTransportService) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            super.success(invocation);
                            sendPushResult(RESULT_OK);
                            DIDLContent didl = null;
                            // The metadata is parsed by the library's DIDLParser first, and
                            // MyDIDLParser is tried when that throws. The result only decides
                            // whether the control activity opens.
                            try {
                                DIDLParser parser = new DIDLParser();
                                didl = parser.parse(meta);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyDIDLParser parser = new MyDIDLParser();
                                didl = parser.parse(meta);
                            }

                            // The inner break leaves only the resource loop, so each item
                            // overwrites type with its first non-null MIME type, and the last item
                            // wins. For an image item followed by a video item, type ends as
                            // "video".
                            String type = null;
                            for (Item item : didl.getItems()) {
                                for (Res res : item.getResources()) {
                                    type = res.getProtocolInfo().getContentFormatMimeType().getType();
                                    if (type != null)
                                        break;
                                }
                            }
                            // The control activity opens unless the pushed media is an image;
                            // unknown types count as non-image. FLAG_ACTIVITY_NEW_TASK is required
                            // to start an activity from a Service context.
                            if (type == null || !type.equalsIgnoreCase("image")) {
                                Intent intent = new Intent();
                                intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.ControlRenderActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
                            sendPushResult(RESULT_FAILED);
                        }
                    });
                    super.success(invocation);
                }
            });
        }
    }

    /**
     * Finds the MediaStore _ID of the image whose "_data" path equals imagePath, then asks for its
     * MICRO_KIND thumbnail. Null is returned when the file is missing, no row matches, the id is
     * null, or getThumbnail throws.
     */
    private BitmapDrawable getImageThumbnail(String imagePath) {


        Log.e(TAG, "image path = " + imagePath);

        BitmapDrawable td = null;
        File f = new File(imagePath);
        if (!f.exists())
            return td;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String where = "_data=?";
        String imageId = null;
        Context context = getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cu = null;
        try {
            // The path is passed as a selection argument instead of being concatenated into the
            // where clause, so quotes in file names do not break the query.
            cu = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, where, new String[] { imagePath }, null);
            if (cu == null || cu.getCount() == 0) {
                return td;
            }
            cu.moveToFirst();
            int idCol = cu.getColumnIndex(BaseColumns._ID);

            imageId = cu.getString(idCol);

            Log.e(TAG, "imageId = " + imageId);

            if (imageId == null) {
                return null;
            }

        } finally {
            // The cursor is closed on every exit path, including the early returns inside the try.
            if (cu != null)
                cu.close();

        }

        // The _ID column holds integers, so the string read from the cursor parses as a long.
        long imageid = Long.parseLong(imageId);


        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageid,
                    MediaStore.Images.Thumbnails.MICRO_KIND,
                    options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null)
            return new BitmapDrawable(bitmap);


        return td;

    }

    /**
     * Video counterpart of getImageThumbnail, using the Video tables. It does not check that the
     * file exists, and an exception from getThumbnail propagates to the caller.
     */
    private BitmapDrawable getVideoThumbnail(String videoPath) {

        Log.e(TAG, "video path = " + videoPath);

        File f = new File(videoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String where = "_data=?";
        String videoId = null;
        Context context = getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cu = null;
        try {
            cu = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, where, new String[] { videoPath }, null);
            if (cu == null || cu.getCount() == 0) {
                return null;
            }
            cu.moveToFirst();
            int idCol = cu.getColumnIndex(BaseColumns._ID);

            videoId = cu.getString(idCol);

            Log.e(TAG, "videoId = " + videoId);

            if (videoId == null) {
                return null;
            }

        } finally {
            if (cu != null)
                cu.close();

        }
        long videoid = Long.parseLong(videoId);


        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoid,
                MediaStore.Video.Thumbnails.MICRO_KIND,
                options);
        if (bitmap != null) {
            return (new BitmapDrawable(bitmap));
        }
        return null;

    }

    /**
     * Looks up audio rows whose album name equals album and reads ALBUM_ID from the first column.
     * It then opens the album-art content URI for that id and decodes it. The method is
     * synchronized on the service, so calls run one at a time.
     */
    private synchronized BitmapDrawable getMusicAlbumsPicture(String album) {

        Log.e(TAG, "browse album picture, album="+album);

        File f = new File(album);

        Context context = getApplicationContext();


        String[] selects = new String[]{MediaStore.Audio.Albums.ALBUM_ID,
                MediaStore.Audio.Albums.ALBUM};
        String where = MediaStore.Audio.Media.ALBUM + "=?";
        ContentResolver cr = context.getContentResolver();
        Cursor cu = null;
        try {
            cu = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selects, where, new String[]{album}, null);
            // Exactly one matching row is required, so an album with two tracks in MediaStore
            // returns null before any art is read.
            if (cu == null || cu.getCount() != 1) {
                return null;
            }
            cu.moveToFirst();
            do{
                long albumIdX = cu.getLong(0);
                Log.e("ALBUM_ID", "" + albumIdX);
                String albumName = cu.getString(1);
                if (albumName != null) {
                    Log.e("ALBUM", albumName);
                }
                Bitmap bitmap = null;
                // Find the cover path of the album
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                        albumIdX);
                if (uri != null) {
                    InputStream in = null;
                    try {
                        in = cr.openInputStream(uri);
                        if (in != null) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            // close() can throw IOException. It propagates out of this finally
                            // block to the outer catch, which then returns null.
                            in.close();
                        }
                    }
                }
                if (bitmap != null)
                    return new BitmapDrawable(bitmap);
            }while(cu.moveToNext());

            return null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null)
                cu.close();
        }
        return null;
    }

    private void sendBrowseResult(int result, String contetnId) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("id", contetnId);
        intent.setAction(BC_BROWSE_RESULT);
        sendBroadcast(intent);
    }

    /**
     * start and end are inclusive indices in the shared content list. first is 1 only for the page
     * beginning at index 0.
     */
    private void sendBrowseUpdate(int start,int end, int first) {
        Intent intent = new Intent();
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("first", first);
        intent.setAction(BC_BROWSE_UPDATE);
        sendBroadcast(intent);
    }


    private void sendPushResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.setAction(BC_PUSH_RESULT);
        sendBroadcast(intent);
    }

    /**
     * Maps the same three class strings that addMediaContent distinguishes to "item.video",
     * "item.audio" and "item.image".
     */
    private void initTypeMap() {
        mTypeMap.put("object.item.videoItem", "item.video");
        mTypeMap.put("object.item.audioItem.musicTrack", "item.audio");
        mTypeMap.put("object.item.imageItem", "item.image");
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Runs on the main thread for the actions in onCreate's filter and for connectivity
        // changes.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_UNDISCOVER_DLNASERVER)) {
                unregisterExistingDevice();
            } else if (action.equals(ACTION_DISCOVER_DLNASERVER)) {
                registerExistingDevice();
            } else if (action.equals(ACTION_RENAME_DLNASERVER)) {
                // The old device must be removed while mLocalServerDevice still refers to it;
                // replacing the field first would send the new device to removeDevice. A new
                // TmLocalServerDevice is built and announced afterwards.
                final Object lock=new Object();
                synchronized(lock) {
                    unregisterExistingDevice();
                }
                synchronized(lock) {
                    mLocalServerDevice = new TmLocalServerDevice(UpnpClientService.this.getApplicationContext());
                }
                synchronized(lock) {
                    registerExistingDevice();
                }
            } else if (action.equals(UpnpClientService.ACTION_NET_CHANGE)) {
                // On losing every usable network, browsing is cancelled, remote devices are
                // dropped from the registry and the container, and isWifiConnected is cleared. On
                // the first broadcast after a loss, the router is reset and a new search starts.
                // The flag keeps later broadcasts while connected from resetting again.
                if (!checkWifiNetworkConnected()) {
                    cancelBrowse();
                    if (mUpnpService != null && mUpnpService.getRegistry() != null) {
                        mUpnpService.getRegistry().removeAllRemoteDevices();
                    }
                    mDataContainer.getDevicesContainer().clearDevices();
                    isWifiConnected = false;
                } else {
                    if (!isWifiConnected) {
                        if (mUpnpService != null && mUpnpService.getRegistry() != null) {
                            mUpnpService.resetRouter();
                            mUpnpService.getControlPoint().search();
                        }
                        isWifiConnected = true;
                    }
                }
            }
        }

    };

    /**
     * Starts true so that connectivity broadcasts arriving while already connected do not reset
     * the router.
     */
    private boolean isWifiConnected = true;

    /**
     * Bound clients reach the running stack through these getters, which return null while
     * mUpnpService is null. getDataContainer always returns the same container.
     */
    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return
                    mUpnpService == null
                            ? null
                            : mUpnpService;
        }

        @Override
        public UpnpServiceConfiguration getConfiguration() {
            return
                    mUpnpService == null
                            ? null
                            : mUpnpService.getConfiguration();
        }

        @Override
        public Registry getRegistry() {
            return
                    mUpnpService == null
                            ? null
                            : mUpnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return
                    mUpnpService == null
                            ? null
                            : mUpnpService.getControlPoint();
        }

        @Override
        public TmDataContainer getDataContainer() {
            return mDataContainer;
        }

        /**
         * Resolves the AVTransport service on the current renderer each time it is called. It
         * returns null when no renderer is selected or the device lacks the service.
         */
        @Override
        public org.teleal.cling.model.meta.Service getAvtransportService() {

            TmDevice curDevice = binder.getDataContainer().getDevicesContainer().getCurRenderDevice();
            if (curDevice == null) {
                return null;
            }
            Log.d("Current Render", "Current Render is :--" + curDevice.getDevice().getDetails().getFriendlyName());
            org.teleal.cling.model.meta.Service avTransportService = curDevice.getDevice().findService(new ServiceType("schemas-upnp-org", "AVTransport"));

            return avTransportService;
        }

        /**
         * Same lookup as getAvtransportService, for the RenderingControl service.
         */
        @Override
        public org.teleal.cling.model.meta.Service getRenderControlService() {

            TmDevice curDevice = binder.getDataContainer().getDevicesContainer().getCurRenderDevice();
            if (curDevice == null) {
                return null;
            }
            Log.d("Current Render", "Current Render is :--" + curDevice.getDevice().getDetails().getFriendlyName());
            org.teleal.cling.model.meta.Service renderControlService = curDevice.getDevice().findService(new ServiceType("schemas-upnp-org", "RenderingControl"));

            return renderControlService;
        }

        /**
         * Forgets every remote device before searching, so only devices that answer again come
         * back through remoteDeviceAdded.
         */
        @Override
        public void reSearchDevices() {
            if (mUpnpService != null) {
                mUpnpService.getRegistry().removeAllRemoteDevices();
                mUpnpService.getControlPoint().search();
            }
        }
    }

    /**
     * Builds a TmDevice for one device, with an icon fetched over the stack's router when the icon
     * has no embedded data, and files it in the container. mType 0 means this app's own server; 1
     * means a device reported by the registry.
     */
    private class addNewTmDevice implements Runnable {
        private Device mDevice;
        private int mType = 0;

        public addNewTmDevice(Device device, int type) {
            mDevice = device;
            mType = type;
        }

        @Override
        public void run() {
            Icon[] icons = mDevice.getIcons();
            Bitmap bm = null;

            // Only icons with null data are fetched; icons that already carry data are not
            // decoded. When several icons are fetched and usable, bm ends up as the last one
            // decoded.
            for (Icon icon : icons) {
                if (icon != null) {
                    byte[] bitmap = icon.getData();
                    if (bitmap == null) {
                        // The icon URI is resolved through the remote device with normalizeURI
                        // before the GET request is built.
                        StreamRequestMessage iconRetrievalMsg =
                                new StreamRequestMessage(
                                        UpnpRequest.Method.GET,
                                        ((RemoteDevice)mDevice).normalizeURI(
                                                icon.getUri()));
                        // If the stack has been shut down in the meantime, the task ends without
                        // adding the device or broadcasting.
                        if (mUpnpService == null)
                            return;
                        StreamResponseMessage response =
                                mUpnpService.getRouter().send(iconRetrievalMsg);
                        // The Content-Type header decides whether the body is decoded. Failed
                        // responses and unsupported image types leave bm unchanged.
                        if (response != null && !response.getOperation().isFailed()) {
                            MimeType mimeType = response.getHeaders().getFirstHeader(
                                    UpnpHeader.Type.CONTENT_TYPE,
                                    ContentTypeHeader.class
                            ).getValue();
                            if (isUsableImageType(mimeType)) {
                                byte[] iconData = (byte[]) response.getBody();
                                if (iconData != null)
                                    bm = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                            }
                        }
                    }
                }
            }

            TmDevice dev = new TmDevice(mDevice, bm);
            // Type 0 goes to the local list with no broadcast. Otherwise a type containing
            // "mediarender" makes a renderer and one containing "mediaserver" makes a server,
            // matched case-insensitively. Any other device is not stored but is still announced.
            if (mType == 0)
                mDataContainer.getDevicesContainer().addLocalDevice(dev);
            else
            {
                if (dev.getType().toLowerCase().contains("mediarender")) {
                    mDataContainer.getDevicesContainer().addRenderDevice(dev);
                }
                else if (dev.getType().toLowerCase().contains("mediaserver")) {
                    mDataContainer.getDevicesContainer().addServerDevice(dev);
                }
                // This app's own server, once reported by the registry, is filed as a server
                // device but not broadcast.
                if (mDevice instanceof LocalDevice)
                    return;

                Intent intent = new Intent();
                intent.setAction(BC_ADD_DEVICE);
                sendBroadcast(intent);
            }

        }
    }

    // true when connected to Wi-Fi or Ethernet (whose stack onCreate also starts) or when the Wi-Fi
    // hotspot is enabled
    private boolean checkWifiNetworkConnected() {
        // Ethernet is checked first and Wi-Fi second; either connected returns true at once. If
        // neither is connected or no ConnectivityManager exists, an AP state of 13 still returns
        // true.
        boolean isConnected = true;
        ConnectivityManager mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnMan != null) {
            NetworkInfo ethNetInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethNetInfo != null && ethNetInfo.isConnected()) {
                return true;
            }
            NetworkInfo wifiNetInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo == null) {
                isConnected = false;
            } else {
                if (wifiNetInfo.isConnected()) {
                    return true;
                }
                else
                    isConnected = false;
            }
        } else {
            isConnected = false;
        }

        if (!isConnected) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                isConnected = false;
            } else {
                if (13 == wm.getWifiApState())
                    return true;
            }
        }
        return isConnected;
    }

    /**
     * Withdraws this app's server device from the registry, which stops its announcements. Nothing
     * happens when no stack is running.
     */
    private void unregisterExistingDevice() {
        if (mUpnpService != null && mUpnpService.getRegistry() != null) {
            // remove
            Log.e(TAG,"unregister device :" + mLocalServerDevice.getDevice().getDisplayString());
            mUpnpService.getRegistry().removeDevice(mLocalServerDevice.getDevice());
        }
    }

    /**
     * Adds this app's server device to the registry so the stack announces it. Nothing happens
     * when no stack is running.
     */
    private void registerExistingDevice() {
        if (mUpnpService != null && mUpnpService.getRegistry() != null) {
            Log.e(TAG,"register device :" + mLocalServerDevice.getDevice().getDisplayString());
            mUpnpService.getRegistry().addDevice(mLocalServerDevice.getDevice());
        }
    }

}
