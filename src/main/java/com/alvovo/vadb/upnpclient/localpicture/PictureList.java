/*
 * Hosts two picture tabs, phone and other. Each tab is backed by a PictureContentFragment that is
 * created the first time its tab is selected and is then only shown or hidden in the same
 * container. When a fragment hands over a chosen picture through sendPicture, the activity stores
 * the tree and opens a PictureView added through FloatView, and currentView changes how keys are
 * handled. Back closes that view and asks UpnpClientService to stop playing, or finishes the
 * activity from the list. Push results arrive as broadcasts, registered in onCreate and
 * unregistered in onDestroy, and are shown as toasts.
 */
package com.alvovo.vadb.upnpclient.localpicture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.LocalMusicActivity;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

public class PictureList extends FragmentActivity implements PictureContentFragment.PushPictureToPlayListener{
    public static final String TAG = "picture box";
    
    private TypeFaceTextView tv_phonePhoto;
    private TypeFaceTextView tv_otherPhoto;
    
    private PictureContentFragment mPhonePicFragment;
    private PictureContentFragment mOtherPicFragment;
    

    /**
     * Fallback that getSDPath returns when external storage is neither mounted nor shared.
     */
    private String DefaultPath = "/sdcard";
    private static final String RootPath = "/";

    // 视图
    private static final int VIEW_MAINVIEW = 0;
    private static final int VIEW_PICTUREVIEW = 1;

    /**
     * Decides what onKeyUp does with Back and the direction keys; showPic sets it to
     * VIEW_PICTUREVIEW, and closing the picture view sets it back to VIEW_MAINVIEW.
     */
    public int currentView = VIEW_MAINVIEW;
    /**
     * Tree last handed over by a fragment in sendPicture; showPic passes it to the new
     * PictureView, so it must be set first.
     */
    public PictureTree<String> picTree;

    // Handler 消息类型
    static final private int STATUS_SEARCH_DONE = 0;
    static final private int STATUS_SEARCH_ONE_1 = 1;
    static final private int STATUS_SEARCH_SOME_1 = 2;
    static final private int STATUS_SEARCH_ONE_2 = 3;
    static final private int STATUS_SEARCH_ONE_3 = 4;
    static final private int STATUS_SEARCH_SOME_2 = 5;
    static final private int STATUS_SEARCH_FAILD = 6;
    static final private int STATUS_GET_ITEM_IMAGE = 7;
    static final private int STATUS_GET_ITEM_IMAGE_FOLDER = 8;
    static final private int STATUS_GET_ITEM_IMAGE_SUBDIR = 9;

    /**
     * Non-null only while a picture is shown; onKeyUp clears it on Back and dereferences it for
     * the direction keys only in VIEW_PICTUREVIEW.
     */
    public PictureView pView;
    public FloatView floatView;
    /**
     * Root view of pView, kept so that the same view can be removed from FloatView on Back.
     */
    public View pictureView;
    protected WindowManager wm;

    boolean isInstalling = false;

    boolean hasPictureInDir = false;
    boolean isInPictureInDir = false;
    boolean stopSearchInDir = false;
    private static final String CAMERA_DIR = "/mnt/sdcard/DCIM/Camera";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.local_picture_main);
        
        // Selecting the phone tab here also runs changeFragment, so the phone fragment is created
        // and shown before the user taps anything.
        initViewPager();
        
        this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatView = new FloatView(wm);
        Log.e(TAG, "init ok ");
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvovo.vadb.PUSH_RESULT");
        // The receiver stays registered until the unregisterReceiver call in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestory...");
        unregisterReceiver(mBroadcastReceiver);
    }
    
    private void initViewPager(){
        tv_phonePhoto = (TypeFaceTextView) findViewById(R.id.textView_photo_phone);
        tv_otherPhoto = (TypeFaceTextView) findViewById(R.id.textView_photo_others);
        
        tv_phonePhoto.setOnClickListener(imageViewBackClickListener);
        tv_otherPhoto.setOnClickListener(imageViewBackClickListener);
        
        setTextColorFocus(R.id.textView_photo_phone);
    }
    
    /**
     * A click on anything other than the two tabs changes nothing.
     */
    private View.OnClickListener imageViewBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == tv_phonePhoto){
                setTextColorFocus(R.id.textView_photo_phone);
            } else if (v == tv_otherPhoto){
                setTextColorFocus(R.id.textView_photo_others);
            }
        }
    };
    
    /**
     * Colours the chosen tab blue and the other white, then switches fragments; an unknown id
     * leaves everything as it is.
     */
    private void setTextColorFocus(int id){
        switch (id){
            case R.id.textView_photo_phone :
            	tv_phonePhoto.setTextColor(Color.BLUE);
                tv_otherPhoto.setTextColor(Color.WHITE);
                changeFragment(LocalMusicActivity.MediaType.PICTURE_PHONE);
                break;
                
            case R.id.textView_photo_others :
                tv_phonePhoto.setTextColor(Color.WHITE);
                tv_otherPhoto.setTextColor(Color.BLUE);
                changeFragment(LocalMusicActivity.MediaType.PICTURE_OTHER);
                break;
                
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnKey = true;

        // Only the first Back press is tracked. Without startTracking, event.isTracking() would be
        // false in onKeyUp and Back would fall through to default handling. Repeats and other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 回退键
            event.startTracking();

        } else {
            returnKey = super.onKeyDown(keyCode, event);
        }

        return returnKey;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnKey = true;
        // Back acts only on the release of a tracked, uncancelled press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {

            switch (this.currentView) {
                // 图片目录视图
                case VIEW_MAINVIEW:
                    finish();

                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

                    return returnKey;

                // 单张图片视图
                case VIEW_PICTUREVIEW:
                    // Removes the overlay, tells UpnpClientService to stop playing, then resets
                    // state so that the list view receives keys again.
                    floatView.removeFloatView(pictureView);

                    Intent it = new Intent();
                    it.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.UpnpClientService");
                    it.setAction("com.alvovo.vadb.ACTION_STOP_PLAY");
                    startService(it);

                    Log.w(TAG, "remove view");
                    this.currentView = VIEW_MAINVIEW;
                    pView = null;
                    return returnKey;

                default:
                    break;
            }

        }
        
        // Left and right page through pictures only while the overlay is shown; the PictureView
        // result decides whether the key counts as handled.
        if (this.currentView == VIEW_PICTUREVIEW) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return pView.turnPerPicture();
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return pView.turnNextPicture();
            }
        }

        returnKey = super.onKeyUp(keyCode, event);

        return returnKey;
    }

    /**
     * Returns the external storage path when its state is mounted or shared, otherwise
     * DefaultPath; for example, an unmounted card gives "/sdcard".
     */
    public String getSDPath() {
        // 得到外围SD卡的状态
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        String sdPath = "";

        if (sdCardExist) {
            // 得到SD卡目录
            sdPath = Environment.getExternalStorageDirectory().getPath();
        }
        else {
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_SHARED)) {
                sdPath = Environment.getExternalStorageDirectory().getPath();
            }
            else
                sdPath = DefaultPath;
        }

        return sdPath;

    }

    /**
     * Builds a new PictureView on every call, routes touches to its gesture detector, loads
     * picTree and node into it, then adds it as a floating view. currentView is switched before
     * the view is added, so key handling changes at once.
     */
    public void showPic(PictureTree<String>.Node node) {
        pView = new PictureView(this, this.floatView);
        pictureView = pView.getView();
        this.pictureView.setOnTouchListener(new PictureViewTouchListener());

        pView.setPictureViewData(this.picTree, node);

        pView.invalidate();
        this.currentView = VIEW_PICTUREVIEW;
        this.floatView.addFloatView(this.pictureView, null);
    }


    /**
     * Touches on the overlay go to pView's gesture detector, so pView must be non-null while the
     * overlay exists.
     */
    class PictureViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return pView.gestureDetector.onTouchEvent(event);
        }
    }

    public void showPicList() {

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // An intent without an action is ignored.
            if (action == null || "".equals(action)) {
                return;
            }
            
            if (action.equals("com.alvovo.vadb.PUSH_RESULT")) {
                // A missing result extra reads as 0 and so shows the failure toast.
                int result = intent.getIntExtra("result", 0);
                
                dealPushResult(result);
            }
        }
    };
    
    /**
     * Maps push result codes to toasts: 1 is a silent success, 0 is failure, 4 asks the user to
     * choose a player and 2 reports no player; any other value, such as 3, shows nothing.
     */
    private void dealPushResult(int result) {
        if (result == 1) {
            // 推送成功，不提示
        }  else if (result == 0) {
            Toast.makeText(PictureList.this, R.string.push_fail, Toast.LENGTH_SHORT).show();
        }  else if (result == 4) {
            Toast.makeText(PictureList.this, R.string.push_please_select_player, Toast.LENGTH_SHORT).show();
        }  else if (result == 2) {
            Toast.makeText(PictureList.this, R.string.push_no_player, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 切换图片列表的fragment
     * 
     * @param type
     *            当前位置的Fragment类型
     */
    private void changeFragment(LocalMusicActivity.MediaType type) {
        // Everything happens in one transaction. It first creates and adds the selected tab's
        // fragment with its tag if it does not exist yet, then hides the other fragment, shows the
        // selected one and commits. For example, the first tap on the other tab adds
        // mOtherPicFragment, hides mPhonePicFragment and shows the new fragment; later taps only
        // swap visibility.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        
        switch (type) {
            case PICTURE_PHONE:
                if (mPhonePicFragment == null){
                    mPhonePicFragment = new PictureContentFragment(type);
                    
                    transaction.add(R.id.picture_content_fragment, mPhonePicFragment, "phone_picture");
                }
                
                break;
                
            case PICTURE_OTHER:
                if (mOtherPicFragment == null){                
                    mOtherPicFragment = new PictureContentFragment(type);
                    
                    transaction.add(R.id.picture_content_fragment, mOtherPicFragment, "other_picture");
                }  
                
                break;
                
            default:
                break;
        }
        
        
        // The null checks are needed because the unselected tab's fragment may never have been
        // created.
        switch (type) {
            case PICTURE_PHONE:
                if (mOtherPicFragment != null) {
                    transaction.hide(mOtherPicFragment);
                }
                
                if (mPhonePicFragment != null) {
                    transaction.show(mPhonePicFragment);
                }
                
                break;
                
            case PICTURE_OTHER:
                if (mPhonePicFragment != null) {
                    transaction.hide(mPhonePicFragment);
                }
                
                if (mOtherPicFragment != null) {
                    transaction.show(mOtherPicFragment);
                }
                
                break;
                
            default:
                break;
        }
        
        transaction.commit();
    }  
    
    public Handler handler_searchfile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    @Override
    public void sendPicture(PictureTree<String> pictree, PictureTree<String>.Node node) {
        // Callback from a fragment; the tree is stored before showPic because showPic hands
        // picTree to the PictureView.
        picTree = pictree;
        showPic(node);
    }
}
