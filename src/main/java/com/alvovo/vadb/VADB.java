/*
 * Runs a remote-control screen for a device reached by host address. It holds a two-page top
 * pager, toolbar and remote buttons, and a bottom popup menu that switches between four pages,
 * kept as fragments in one container. Key presses go through VirtualRemote. Text and command
 * strings go each on their own background thread over a new socket to mHostIp on port 7888, and
 * only when VisualAdb reports the server alive; otherwise a tips popup shows the unconnected
 * message. The helper objects call back into the activity through the shared VADBInterface
 * instance. mCurrentLayoutState links switchLayoutStateTo, setBottomItemState and
 * onConfigurationChanged, which rebuilds the views and helpers and reopens the same page. A
 * connection attempt runs VisualAdb.connect on a worker thread, while a timeout posted for 10
 * seconds reports failure unless success cancels it.
 */
package com.alvovo.vadb;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.alvovo.vadb.devices.VirtualKeyboard;
import com.alvovo.vadb.devices.VirtualRemote;
import com.alvovo.vadb.devices.VirtualTouch;
import com.alvovo.vadb.devices.VoiceControl;
import com.alvovo.vadb.upnpclient.data.MyPagerAdapter;
import com.alvovo.vadb.upnpclient.view.MenuImageButton;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class VADB extends FragmentActivity{
    private final String TAG                          = "VADB MAIN";
    
    // Custom menu items
    private MenuImageButton tv_mouseAndKeyboard;      // menu item for switching to mouse and keyboard
    private MenuImageButton tv_remote;                // menu item for switching to remote
    private MenuImageButton tv_install;               // menu item for switching to install software
    private MenuImageButton tv_digitSearch;           // menu item for switching to help page
    
    // tool bar
    private int             mCurrentLayoutState = 0;  // used for current layout shown in main page
    
    /**
     * Fragment for the application page, created lazily by changePageContent and set to null on a
     * configuration change so a fresh one is added to the new container.
     */
    private ExtendedAdb     mExtendedAdb;

    /**
     * Created in onCreate and again on each configuration change, each time given mHostIp and
     * mVADBInterface; the toolbar keyboard button toggles it.
     */
    private VirtualKeyboard mKeyboard;
    private VirtualTouch    mTouch;
    /**
     * Sends the key codes for every remote and toolbar key button, and is also handed to
     * VoiceControl.
     */
    private VirtualRemote   mRemote;
    private VoiceControl    mVoice;
    
    private ImageView       img_keyboard;            // keyboard
    private ImageView       img_input;               // send text input string
    private ImageView       img_back;                // simulate BACK key
    private ImageView       img_home;                // simulate HOME key
    private ImageView       img_info;
    private ImageView       img_remoteMenu;          // simulate MENU
    private ImageView       img_remoteBack;          // simulate back
    private ImageView       img_remoteHome;          // simulate HOME
    private ImageView       img_remoteInfo;
    private ImageView       img_remoteVolAdd;        // simulate volume add
    private ImageView       img_remoteVolMin;        // simulate volume minus
    
    /**
     * Tapping this area opens or closes the bottom menu popup, the same as the MENU key.
     */
    private View            shrinkRelativeLayout;
    
    // top view pager layout
    private ViewPager       mTopViewPager;
    private ViewPager       mMouseAndTouchPager;
    /**
     * Pages of the top ViewPager; initPagerView clears it and refills it with the two views of the
     * current layout.
     */
    private List<View>      listViews;
    private MyPagerAdapter  mPagerAdapter;

    /**
     * Both views are looked up in the activity layout, not inflated, so they belong to whichever
     * content view was set last.
     */
    private View            topView1, topView2;
    
    private LinearLayout    img_mkMode;               // define mouse and keyboard mode
    
    // hovering window
    private PopupWindow     popupWindow;

    private PopupWindow     mMenuPopup;               // menu popup
    
    private View            mPhoneInput;              // send string through input method(keyboard)
    private EditText        mPhoneInputText;          // input text
    private Button          mPhoneInputSend;          // send input text
    /**
     * Created once and reused by every showVoiceToast call, so a new message replaces the text on
     * the same toast.
     */
    private Toast           mToast;
    /**
     * Inflated once from the same layout the tips popup uses; its text and record-state image are
     * looked up when it is inflated.
     */
    private LinearLayout    mToastView;
    private TypeFaceTextView mToastText;

    private PopupWindow     mPopupTipsWindow;         // used to remind voice recognition start
    /**
     * Content of mPopupTipsWindow, inflated on the first showPopTipsInfoWindow call and kept after
     * that.
     */
    private LinearLayout    mPopTipsInfoWindow;
    /**
     * Connecting-progress area inside the tips popup; its visibility is swapped with tv_reconnect
     * as a connection starts, fails or succeeds.
     */
    private View            view_connect;
    private View            view_bottomItems;
    /**
     * Reconnect link inside the tips popup; tapping it calls startConnectDevice. It also acts as a
     * flag, because the voice record animation is started only while it is hidden.
     */
    private TypeFaceTextView tv_reconnect;
    private TypeFaceTextView tv_tipsInfo;
    
    /**
     * showVoiceToast sets it from the toast view whenever it inflates that view;
     * showPopTipsInfoWindow sets it from its own view only while it is still null. startRecordAnim
     * and stopRecordAnim act on whichever image was set.
     */
    private ImageView       mVoiceState;
    /**
     * Its background drawable supplies connectAnim, the frame animation shown while connecting.
     */
    private ImageView       img_connectState;
    
    // page fragment
    private ViewContentFragment mRemotePageFragment;
    private ViewContentFragment mMousePageFragment;
    private ViewContentFragment mHelpPageFragment;

    // animation tools
    private AnimationDrawable mAnimationDrawable;
    /**
     * Started by startConnectDevice and stopped when the connection succeeds, fails or is reported
     * unconnected.
     */
    private AnimationDrawable connectAnim;
    /**
     * The clockwise animation runs when the menu opens and the anticlockwise one when it is
     * dismissed, turning the plus icon back and forth.
     */
    private Animation         animRotateClockwise;
    private Animation         animRotateAntiClockwise;
    private Animation         menuAnimation;
    private View              imageViewPlus;
    
    /**
     * Fetched on the first vibrate call and reused after that.
     */
    private Vibrator          mVibrator;
    private LayoutInflater    mInflater;
    
    /**
     * Replaced in onCreate by the "hostip" intent extra, which is null if the caller gave none;
     * connectDevice does nothing for a null or empty value, but the socket senders use the field
     * as it is.
     */
    private String                    mHostIp = "null";    // store input host ip, connect device by this address stored
    
    /**
     * Container that all page fragments are added to; onResume only logs its measured size.
     */
    private View                      mPageFragmentView;
    
    /**
     * Each text or command send opens a new socket to mHostIp on this port, writes one line and
     * reads one reply line.
     */
    public static final int           SOCKET_HOST_PORT = 7888;
    
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {}
    };
    
    private int showMenus = -1;
      
    /**
     * changePageContent handles only the four PAGE_ values; any other value reaches its default
     * branches and changes nothing there.
     */
    public enum HelpType {
        VOICE,
        INSTALL,
        KEYBOARD,
        
        HELP_REMOTE_DIRECTION,  // help type, help information
        HELP_DEVICE_RECONNECT,
        HELP_MOUSE,
        HELP_ABOUT_SOFTWARE,
        HELP_DIGIT_PROGRAM,
        HELP_OTHER,
        HELP_MULTI_SCREEN,
        
        PAGE_REMOTE,   // main page
        PAGE_MOUSE,
        PAGE_HELP,
        PAGE_APPLICATION,
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate...");
        setContentView(R.layout.vadb_layout);
        mInflater = getLayoutInflater();
        // These init calls must run before switchLayoutStateTo(0), because it calls
        // setBottomItemState, which uses the menu buttons created in initPopupMenuWindow.
        initPagerView();
        initBottomViews();
        initPopupMenuWindow();
        initTopButtons();
        switchLayoutStateTo(0);
        /*******************init class********************************/
        mKeyboard = new VirtualKeyboard(this);
        mRemote   = new VirtualRemote();
        mVoice    = new VoiceControl(this, mRemote);
        mVoice.setVADBInterface(mVADBInterface);
        mKeyboard.setVADBInterface(mVADBInterface);
        mRemote.setVADBInterface(mVADBInterface);
        
        mPageFragmentView = findViewById(R.id.page_fragment);
        
        // From here on the same address goes to both helpers and to the socket senders.
        mHostIp = getIntent().getStringExtra("hostip");
        mKeyboard.setHostIp(mHostIp);
        mRemote.setHostIp(mHostIp);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "fragment width = " + mPageFragmentView.getMeasuredWidth() + ",height=" + mPageFragmentView.getMeasuredHeight());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupTipsWindow != null && mPopupTipsWindow.isShowing()) {
            mPopupTipsWindow.dismiss();
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU) {
            Log.e(TAG, "menu keydown...");
            showOrHideMenuPopupWin();
            result = false;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
            
        return result;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged...");
        
        // reinitialize all params
        mRemotePageFragment = null;
        mMousePageFragment  = null;
        mHelpPageFragment   = null;
        mExtendedAdb        = null;
        
        setContentView(R.layout.vadb_layout);
        mInflater = getLayoutInflater();
        // Empties the old pager before initPagerView looks up the pager of the new layout.
        if(mTopViewPager != null) {
            mTopViewPager.removeAllViews();
        }
        initPagerView();
        initBottomViews();
        initPopupMenuWindow();
        initTopButtons();
        switchLayoutStateTo(mCurrentLayoutState);
        /*******************init class********************************/
        mKeyboard = new VirtualKeyboard(this);
        mRemote   = new VirtualRemote();
        mVoice    = new VoiceControl(this, mRemote);
        mVoice.setVADBInterface(mVADBInterface);
        mKeyboard.setVADBInterface(mVADBInterface);
        mRemote.setVADBInterface(mVADBInterface);
        
        mKeyboard.setHostIp(mHostIp);
        mRemote.setHostIp(mHostIp);
    }
    
    private void increaseLayoutState() {
        mCurrentLayoutState++;
        if(mCurrentLayoutState == 3) {
            mCurrentLayoutState = 0;
        }
        setBottomItemState();
    }
    
    /**
     * @param switchTo layout state to show (0 remote, 1 mouse, 2 application, 3 help)
     */
    public void switchLayoutStateTo(int switchTo) {
        switch (switchTo) {
            case 0:
                changePageContent(HelpType.PAGE_REMOTE);
                break;
            case 1:
                changePageContent(HelpType.PAGE_MOUSE);
                break;
            case 2:
                changePageContent(HelpType.PAGE_APPLICATION);
                break;
            case 3:
                changePageContent(HelpType.PAGE_HELP);
                break;
            default:
                break;
        }
        mCurrentLayoutState = switchTo;
        setBottomItemState();
    }
    
    private void initPagerView() {
        // Rebinds the pager to the current layout with a new adapter over the two top views,
        // starting at page 0.
        mTopViewPager = (ViewPager)findViewById(R.id.top_viewpaper);
        if (listViews == null) {
            listViews = new ArrayList<View>();
        }
        // A configuration change lays the pages out again: only the new layout's two stay.
        listViews.clear();
        topView1 = findViewById(R.id.top_layout1);
        topView2 = findViewById(R.id.top_layout2);
        listViews.add(topView1);
        listViews.add(topView2);
        mPagerAdapter = new MyPagerAdapter(listViews);
        mTopViewPager.setAdapter(mPagerAdapter);
        setCurrentPager(0);
        mTopViewPager.setOnPageChangeListener(new MyPagerChangeListener());
    }
    
    private void setCurrentPager(int index) {
        mTopViewPager.setCurrentItem(index);
    }
    
    /**
     * @description init toolbar layout, button at top of the main page
     */
    private void initTopButtons() {
        // Each remote button vibrates first and then sends its key code through mRemote.
        img_remoteMenu = (ImageView)findViewById(R.id.textView_remote_menu);
        img_remoteMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_MENU);
            }
        });
        
        img_remoteHome = (ImageView)findViewById(R.id.textView_remote_home);
        img_remoteHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_HOME);
            }
        });
        
        img_remoteVolAdd = (ImageView)findViewById(R.id.textView_remote_vol_add);
        img_remoteVolAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_VOLUME_UP);
            }
        });
        
        img_remoteVolMin = (ImageView)findViewById(R.id.textView_remote_vol_min);
        img_remoteVolMin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_VOLUME_DOWN);
            }
        });
        
        // These four toolbar buttons and the send button share tm_onButtonClickListener, which
        // dispatches on the view id.
        img_input = (ImageView)findViewById(R.id.textView_toolbar_input);
        img_back = (ImageView)findViewById(R.id.textView_toolbar_back);
        img_home = (ImageView)findViewById(R.id.textView_toolbar_home);
        img_keyboard = (ImageView)findViewById(R.id.textView_toolbar_keyboard);
        
        img_input.setOnClickListener(tm_onButtonClickListener);
        img_back.setOnClickListener(tm_onButtonClickListener);
        img_home.setOnClickListener(tm_onButtonClickListener);
        img_keyboard.setOnClickListener(tm_onButtonClickListener);
        
        mPhoneInput = findViewById(R.id.phone_input);
        mPhoneInputText = (EditText)findViewById(R.id.editText_phone_input);
        mPhoneInputSend = (Button)findViewById(R.id.button_send_input);
        mPhoneInputSend.setOnClickListener(tm_onButtonClickListener);
    }
    
    /**
     * @description inflate bottom items for VADB main page
     */
    private void initBottomViews() {
        view_bottomItems = findViewById(R.id.item_buttom);
        img_remoteBack = (ImageView)findViewById(R.id.textView_remote_back);
        img_remoteBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_BACK);
            }
        });
        
        imageViewPlus = findViewById(R.id.imageview_plus);
        shrinkRelativeLayout = findViewById(R.id.relativelayout_shrink);
        // animation
        animRotateClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
        animRotateAntiClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_anticlockwise);
        // Fill-after keeps the plus icon at the final angle of the last rotation instead of
        // snapping back.
        animRotateClockwise.setFillAfter(true);
        animRotateAntiClockwise.setFillAfter(true);
        
        shrinkRelativeLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showOrHideMenuPopupWin();
            }
        });
    }
    
    /**
     * @description initialize menu popup window
     */
    private void initPopupMenuWindow() {
        /* use LayoutInflater to get the view of menu items */
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated with no parent because the view becomes the content of a PopupWindow rather
        // than part of the activity layout.
        View view = mInflater.inflate(R.layout.custom_menu_items, null, false);
        tv_mouseAndKeyboard = (MenuImageButton)view.findViewById(R.id.textView_mouse_and_keyboard);
        tv_remote = (MenuImageButton)view.findViewById(R.id.textView_remote);
        tv_install = (MenuImageButton)view.findViewById(R.id.textView_install_software);
        
        tv_digitSearch = (MenuImageButton)view.findViewById(R.id.textView_search_program);
        tv_digitSearch.setOnClickListener(tm_onButtonClickListener);
        
        /* set button on click listener */
        tv_mouseAndKeyboard.setOnClickListener(tm_onButtonClickListener);
        tv_remote.setOnClickListener(tm_onButtonClickListener);
        tv_install.setOnClickListener(tm_onButtonClickListener);
        
        // Full screen width, with height fitted to the menu items.
        mMenuPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);
        mMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_background));
        // Focusable so the popup receives key events while it is shown.
        mMenuPopup.setFocusable(true);
        mMenuPopup.setAnimationStyle(R.style.menu_popupwin_anim_style);

        mMenuPopup.update();
        /* set menu popup window on dismiss, rotate the plus icon back */
        mMenuPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                imageViewPlus.startAnimation(animRotateAntiClockwise);
            }
        });
        // Selects the item for the current state, so a menu rebuilt after a configuration change
        // highlights the right page.
        setBottomItemState();
    }
    
    /**
     * @description used to hide or show menu popup window
     */
    private void showOrHideMenuPopupWin() {
        // Opens the menu if it is closed, otherwise closes it. The y offset equals the bottom
        // bar's measured height, so with BOTTOM gravity the menu sits just above the bar.
        if( mMenuPopup != null ) {
            if(!mMenuPopup.isShowing())
            {
                imageViewPlus.startAnimation(animRotateClockwise);
                mMenuPopup.showAtLocation(view_bottomItems, Gravity.BOTTOM, 0, view_bottomItems.getMeasuredHeight());
            }else {
                mMenuPopup.dismiss();
            }
        }
    }
    
    /**
     * @description set bottom items state, difference item is selected
     * depend on current layout state(remote, mouse keyboard, application or help page)
     */
    private void setBottomItemState() {
        // For states 0 to 3 it selects exactly one of the four menu buttons and clears the other
        // three. tm_onButtonClickListener relies on this selection to skip switching to the page
        // already shown.
        switch (mCurrentLayoutState) {
            case 0:
                tv_remote.setSelected(true);
                tv_mouseAndKeyboard.setSelected(false);
                tv_install.setSelected(false);
                tv_digitSearch.setSelected(false);
                break;
            case 1:
                tv_mouseAndKeyboard.setSelected(true);
                tv_remote.setSelected(false);
                tv_install.setSelected(false);
                tv_digitSearch.setSelected(false);
                break;
            case 2:
                tv_digitSearch.setSelected(false);
                tv_remote.setSelected(false);
                tv_mouseAndKeyboard.setSelected(false);
                tv_install.setSelected(true);
                break;
            case 3:
                tv_digitSearch.setSelected(true);
                tv_remote.setSelected(false);
                tv_mouseAndKeyboard.setSelected(false);
                tv_install.setSelected(false);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }
    
    /**
     * @description public interface method all over the application
     */
    public interface VADBInterface {
        public void sendTextString(String str);  // send input text string
        public void sendCmdString(String str);   // send command string
        public void vibrate();                   // vibrate 100ms
        public void showDeviceOutOfConnectedWin();
        public void showVoiceRecordInfo(String resultStr, int resId, int color);
    }
    
    /**
     * Checks VisualAdb.isServerAlive on the calling thread, then does the network work on a new
     * thread. The wire format is one line of the prefix "txt--" plus the text, so "hello" is sent
     * as "txt--hello". readLine blocks until the server answers or closes; the reply is only
     * logged, and any IOException is printed and dropped.
     */
    public void sendTextString(final String text) {
        // send the text to the socket server on the device
        if(!VisualAdb.isServerAlive()) {
            showPopTipsInfoWindow(null, R.string.device_unconnnected, Gravity.CENTER, -1);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Socket socket = new Socket(mHostIp, SOCKET_HOST_PORT);
                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
                        out.println("txt--" + text);
                        out.flush();
                        // read the server reply
                        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String msg = br.readLine();
                        Log.e(TAG, "socket server msg:" + msg);
                        
                        out.close();
                        br.close();
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    /**
     * Same exchange as sendTextString, but with the prefix "cmd--"; for example "ls" is sent as
     * the line "cmd--ls".
     */
    public void sendCmdString(final String cmd) {
        if(!VisualAdb.isServerAlive()) {
            showPopTipsInfoWindow(null, R.string.device_unconnnected, Gravity.CENTER, -1);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Socket socket = new Socket(mHostIp, SOCKET_HOST_PORT);
                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
                        out.println("cmd--" + cmd);
                        out.flush();
                        // read the server reply
                        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String msg = br.readLine();
                        Log.e(TAG, "socket server msg:" + msg);
                        
                        out.close();
                        br.close();
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    /**
     * @param result text shown when resId is -1
     * @param resId string resource to show, or -1
     */
    public void showVoiceToast(String result, final int resId) {
        if(mToastView == null ) {
            LayoutInflater mInflater = getLayoutInflater();
            mToastView = (LinearLayout)mInflater.inflate(R.layout.show_info_popup_window, null, false);
            mToastText = (TypeFaceTextView)mToastView.findViewById(R.id.textView_tips_info);
            mVoiceState = (ImageView)mToastView.findViewById(R.id.voice_record_state);
            mAnimationDrawable = (AnimationDrawable) mVoiceState.getDrawable();
            // Keeps the record-state animation still inside the toast.
            mAnimationDrawable.stop();
            
            mToastView.setBackgroundColor(0x00000000);
        }
        if(mToast == null) {
            mToast = new Toast(this);
        }
        
        if(resId != -1) {
            mToastText.setText(resId);
        }
        else {
            mToastText.setText(result);
        }
        // Placed at top centre, shifted 80 px down, and shown for the short duration.
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
        mToast.setView(mToastView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }
    
    /**
     * @description showPopTipsInfoWindow
     * used to remind user device begin to connect or display voice recognition tips
     */
    public void showPopTipsInfoWindow(String tips, final int resId, int gravity, int color) {
        if(mPopupTipsWindow == null) {
            mPopupTipsWindow = new PopupWindow(this);
        }
        
        if(mPopTipsInfoWindow == null) {
            mPopTipsInfoWindow = (LinearLayout)getLayoutInflater().inflate(R.layout.show_info_popup_window, null, false);
            tv_tipsInfo = (TypeFaceTextView)mPopTipsInfoWindow.findViewById(R.id.textView_tips_info);             // show tips info text view
            Drawable background = new ColorDrawable(000000);
            mPopTipsInfoWindow.setBackgroundColor(0x00000000);
            
            mPopupTipsWindow.setBackgroundDrawable(background);
            mPopupTipsWindow.setAnimationStyle(R.style.popwin_anim_style);
            
            mPopupTipsWindow.setContentView(mPopTipsInfoWindow);
        }
        
        if(mVoiceState == null) {
            mVoiceState = (ImageView)mPopTipsInfoWindow.findViewById(R.id.voice_record_state);
            mAnimationDrawable = (AnimationDrawable) mVoiceState.getDrawable();
            mAnimationDrawable.stop();
        }
        
        if(tv_reconnect == null) {
            tv_reconnect = (TypeFaceTextView)mPopTipsInfoWindow.findViewById(R.id.device_reconnect);
            tv_reconnect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startConnectDevice();
                }
            });
            
            // device connection animation
            img_connectState = (ImageView)mPopTipsInfoWindow.findViewById(R.id.imageView_connect_state);
            connectAnim = (AnimationDrawable) img_connectState.getBackground();
            view_connect = mPopTipsInfoWindow.findViewById(R.id.connect_layout);
        }
        
        // A fixed size of 300 by 200 px, set again on every call.
        mPopupTipsWindow.setWidth(300);
        mPopupTipsWindow.setHeight(200);
        // Resets the record animation on every call, so it runs again only when voice_record_start
        // is shown below.
        stopRecordAnim();
        
        // remind user device connecting/unconnneted...
        if(color != -1) {
            tv_tipsInfo.setTextColor(color);
        }
        else {
            tv_tipsInfo.setTextColor(0xffffffff);
        }
        
        // show voice record state
        if(resId != -1) {
            // The record animation starts only while the reconnect link is hidden, that is, when
            // no unconnected state is showing.
            if( resId == R.string.voice_record_start ) {
                if(tv_reconnect.getVisibility() == View.GONE) {
                    startRecordAnim();
                }
            }
            else if(resId == R.string.device_unconnnected) {
               // When the connecting area is already hidden, the reconnect link is shown and the
               // connect animation is stopped.
               if(view_connect.getVisibility() == View.GONE) {
                   view_connect.setVisibility(View.GONE);
                   tv_reconnect.setVisibility(View.VISIBLE);
                   connectAnim.stop();
               } 
            }
            // A string resource takes precedence over tips; tips is used only when resId is -1.
            tv_tipsInfo.setText(resId);
        }
        else {
            tv_tipsInfo.setText(tips);
        }
        
        mPopupTipsWindow.setOutsideTouchable(true);
        // CENTER places the popup exactly centred; any other gravity adds a 50 px y offset.
        // Example: showVoiceRecordInfo passes 56 and gets offset (0, 50).
        if( gravity == Gravity.CENTER ) {
            mPopupTipsWindow.showAtLocation(mTopViewPager, gravity, 0, 0);
        }
        else {
            mPopupTipsWindow.showAtLocation(mTopViewPager, gravity, 0, 50);
        }
    }
    
    private void dismissPopWindow() {
        if(mPopupTipsWindow != null && mPopupTipsWindow.isShowing()) {
            mPopupTipsWindow.dismiss();
        }
    }
    
    /**
     * Stopping first makes start replay the frames from the beginning, since start does nothing on
     * a running AnimationDrawable.
     */
    private void startRecordAnim() {
        mVoiceState.setVisibility(View.VISIBLE);
        mAnimationDrawable.stop();
        mAnimationDrawable.start();
    }
    
    /**
     * Returns the animation to its first frame and hides the image, so the next start begins from
     * a clean state.
     */
    private void stopRecordAnim() {
        if(mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        mAnimationDrawable.selectDrawable(0);
        mVoiceState.setVisibility(View.GONE);
    }
    
    /**
     * @description start or reconnect device by connectDevice(hostAddress) function
     */
    private void startConnectDevice() {
        // The popup call comes first because it creates view_connect, tv_reconnect and connectAnim
        // on first use; the lines after it dereference them.
        showPopTipsInfoWindow(null, R.string.device_start_connect, Gravity.CENTER, -1);
        view_connect.setVisibility(View.VISIBLE);
        tv_reconnect.setVisibility(View.GONE);
        connectAnim.start();
        connectDevice(mHostIp);
    }
    
    /**
     * Runs on the UI thread from the timeout runnable: it hides the connecting area, offers the
     * reconnect link and shows the failure text.
     */
    private void connectDeviceFail() {
        view_connect.setVisibility(View.GONE);
        tv_reconnect.setVisibility(View.VISIBLE);
        connectAnim.stop();
        showPopTipsInfoWindow(null, R.string.device_connnect_fail, Gravity.CENTER, -1);
    }
    
    /**
     * Runs on the UI thread after VisualAdb.connect returns true; both the connecting area and the
     * reconnect link are hidden.
     */
    private void connectDeviceSuccess() {
        view_connect.setVisibility(View.GONE);
        tv_reconnect.setVisibility(View.GONE);
        connectAnim.stop();
        showPopTipsInfoWindow(null, R.string.device_connnect_success, Gravity.CENTER, -1);
    }
    
    /**
     * @description connect to device with host address
     * @param hostip host address used to connect
     */
    private void connectDevice(final String hostip) {
        Log.e(TAG, "host ip = " + hostip);
        if(hostip != null && !"".equals(hostip) ) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    timeOutRunnable.setConnectState(false);
                    mHandler.postDelayed(timeOutRunnable, 10000);
                    if(VisualAdb.connect(hostip)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectDeviceSuccess();
                            }
                        });
                        timeOutRunnable.setConnectState(true);
                        mHandler.removeCallbacks(timeOutRunnable);
                    }
                }
            }).start();
        }
    }
    
    private boolean isNetworkAvaliable() {
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().
        getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it,
     * such as the connect timeout, run on the main thread; its messages are only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "msg.what == " + msg.what);
        }
    };
    
    /**
     * Fires connectDeviceFail unless the connected flag was set first. The flag is volatile
     * because the worker thread writes it and the main thread reads it.
     */
    private class ConnectDeviceTimeOut implements java.lang.Runnable {
        private volatile boolean connected = false;
        
        public ConnectDeviceTimeOut() {
            connected = false;
        }
        
        public void setConnectState(boolean connectState) {
            connected = connectState;
        }
        
        @Override
        public void run() {
            if(!connected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectDeviceFail();
                    }
                });
            }
        }
    }
    
    /**
     * One instance is shared by all attempts; each connectDevice call clears its flag before
     * posting it again.
     */
    private ConnectDeviceTimeOut timeOutRunnable = new ConnectDeviceTimeOut();  // used for connect device time out
    
    private void startInstallSoftware() {
        Intent intent = new Intent(this, ExtendedAdb.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    
    /**
     * A 100 ms vibration, used as feedback on every remote key press.
     */
    public void vibrate() {
        if(mVibrator == null) {
            mVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(100);
    }
    
    /**
     * Menu items switch pages only when not already selected. Remote and mouse also move the top
     * pager to page 0 and 1; install and search leave the pager where it is. Back and home vibrate
     * and send keys, while input and keyboard toggle their panels and swap the toolbar icons.
     */
    OnClickListener tm_onButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_remote:
                    if(!tv_remote.isSelected()) {
                        switchLayoutStateTo(0);
                        setCurrentPager(0);
                    }
                    break;
                case R.id.textView_mouse_and_keyboard:
                    if(!tv_mouseAndKeyboard.isSelected()) {
                        switchLayoutStateTo(1);
                        setCurrentPager(1);
                    }
                    break;
                case R.id.textView_install_software:
                    if(!tv_install.isSelected()) {
                        switchLayoutStateTo(2);
                    }
                    break;
                case R.id.textView_search_program:
                    if(!tv_digitSearch.isSelected()) {
                        switchLayoutStateTo(3);
                    }
                    break;
                case R.id.textView_toolbar_back:
                    vibrate();
                    mRemote.sendRemoteKey(KeyEvent.KEYCODE_BACK);
                    break;
                case R.id.textView_toolbar_home:
                    vibrate();
                    mRemote.sendRemoteKey(KeyEvent.KEYCODE_HOME);
                    break;
                case R.id.textView_toolbar_input:
                    if(mPhoneInput.getVisibility() == View.GONE) {
                        img_input.setImageResource(R.drawable.text_input_open_icon);
                        mPhoneInput.setVisibility(View.VISIBLE);
                    }
                    else {
                        img_input.setImageResource(R.drawable.text_input_icon);
                        mPhoneInput.setVisibility(View.GONE);
                    }
                    break;
                case R.id.textView_toolbar_keyboard:
                    if(mKeyboard.getKeyBoardVisibility()) {
                        img_keyboard.setImageResource(R.drawable.keyboard_icon);
                        mKeyboard.hideKeyBoard();
                    }
                    else {
                        img_keyboard.setImageResource(R.drawable.keyboard_open_icon);
                        mKeyboard.showKeyBoard();
                    }
                    break;
                case R.id.button_send_input:
                    // Text is sent only while the input panel is visible; the field is cleared as
                    // soon as the send is dispatched, without waiting for the socket reply.
                    if( mPhoneInput.getVisibility() != View.GONE ) {
                        String str = mPhoneInputText.getText().toString();
                        if(str != null) {
                            sendTextString(str);
                            mPhoneInputText.setText("");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    
    /**
     * Forwards each callback to the activity, so helpers never hold the activity type itself.
     */
    private VADBInterface mVADBInterface = new VADBInterface() {
        @Override
        public void sendTextString(String str) {
            VADB.this.sendTextString(str);
        }
        
        @Override
        public void vibrate() {
            VADB.this.vibrate();
        }
        
        @Override
        public void sendCmdString(String str) {
            VADB.this.sendCmdString(str);
        }

        @Override
        public void showDeviceOutOfConnectedWin() {
            // Dismisses any showing tips popup before showing it again with the unconnected text.
            dismissPopWindow();
            showPopTipsInfoWindow(null, R.string.device_unconnnected, Gravity.CENTER, -1);
        }

        @Override
        public void showVoiceRecordInfo(String resultStr, int resId, int color) {
            // 56 == Gravity.TOP | Gravity.CLIP_HORIZONTAL
            showPopTipsInfoWindow(resultStr, resId, 56, color);
        }
    };
    
    class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {}
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                default:
                    break;
            }
        }
    }
    
    /**
     * Works in two passes inside one transaction. The first adds the requested fragment with its
     * tag if it does not exist yet. The second shows it and hides every other fragment that
     * exists. Example: picking PAGE_MOUSE for the first time after the remote page adds the mouse
     * fragment, hides the remote one and commits once. Only the remote and mouse fragments get
     * mVADBInterface.
     */
    private void changePageContent(HelpType type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        switch (type) {
            case PAGE_REMOTE:
                if(mRemotePageFragment == null) {
                    mRemotePageFragment = new ViewContentFragment(HelpType.PAGE_REMOTE);
                    mRemotePageFragment.setVADBInterface(mVADBInterface);
                    fragmentTransaction.add(R.id.page_fragment, mRemotePageFragment, "remote");
                }
                break;
            case PAGE_MOUSE:
                if(mMousePageFragment == null) {
                    mMousePageFragment = new ViewContentFragment(HelpType.PAGE_MOUSE);
                    mMousePageFragment.setVADBInterface(mVADBInterface);
                    fragmentTransaction.add(R.id.page_fragment, mMousePageFragment, "mouse");
                }
                break;
            case PAGE_HELP:
                if(mHelpPageFragment == null) {
                    mHelpPageFragment = new ViewContentFragment(HelpType.PAGE_HELP);
                    fragmentTransaction.add(R.id.page_fragment, mHelpPageFragment, "help");
                }
                break;
            case PAGE_APPLICATION:
                if(mExtendedAdb == null) {
                    mExtendedAdb = new ExtendedAdb();
                    fragmentTransaction.add(R.id.page_fragment, mExtendedAdb, "application");
                }
                break;
            default:
                break;
        }
        
        // show or hide corresponding view
        switch (type) {
            case PAGE_REMOTE:
                if(mRemotePageFragment != null) fragmentTransaction.show(mRemotePageFragment);
                if(mMousePageFragment != null) fragmentTransaction.hide(mMousePageFragment);
                if(mHelpPageFragment != null) fragmentTransaction.hide(mHelpPageFragment);
                if(mExtendedAdb != null) fragmentTransaction.hide(mExtendedAdb);
                break;
            case PAGE_MOUSE:
                if(mRemotePageFragment != null) fragmentTransaction.hide(mRemotePageFragment);
                if(mMousePageFragment != null) fragmentTransaction.show(mMousePageFragment);
                if(mHelpPageFragment != null) fragmentTransaction.hide(mHelpPageFragment);
                if(mExtendedAdb != null) fragmentTransaction.hide(mExtendedAdb);
                break;
            case PAGE_HELP:
                if(mRemotePageFragment != null) fragmentTransaction.hide(mRemotePageFragment);
                if(mMousePageFragment != null) fragmentTransaction.hide(mMousePageFragment);
                if(mHelpPageFragment != null) fragmentTransaction.show(mHelpPageFragment);
                if(mExtendedAdb != null) fragmentTransaction.hide(mExtendedAdb);
                break;
            case PAGE_APPLICATION:
                if(mRemotePageFragment != null) fragmentTransaction.hide(mRemotePageFragment);
                if(mMousePageFragment != null) fragmentTransaction.hide(mMousePageFragment);
                if(mHelpPageFragment != null) fragmentTransaction.hide(mHelpPageFragment);
                if(mExtendedAdb != null) fragmentTransaction.show(mExtendedAdb);
                break;
            default:
                break;
        }
        // A single commit applies the add and the show and hide steps together.
        fragmentTransaction.commit();
    }
}
