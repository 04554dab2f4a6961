/*
 * Maps the buttons of a remote-control layout to Android key codes and sends the code of a clicked
 * button through VisualAdb.sendKeyEvent. setContentView must be given the layout before any click
 * has an effect. It refills two index-aligned lists, buttons and key codes, and attaches one
 * shared click listener to every button. The listener looks up the clicked view's position in the
 * button list and sends the key at the same position. A positive result from sendKeyEvent makes
 * the registered VADBInterface, if any, show its device-out-of-connection window.
 */
package com.alvovo.vadb.devices;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alvovo.vadb.R;
import com.alvovo.vadb.VADB;
import com.alvovo.vadb.VisualAdb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VirtualRemote{
    
    private final String TAG = "VirtualRemote";
    private ExecutorService mPool = Executors.newFixedThreadPool(10);

    private ArrayList<Button> mButtons = new ArrayList<Button>();
    private ArrayList<Integer> mKeys = new ArrayList<Integer>();
    /**
     * Only stored here; sending keys does not read it.
     */
    private String mHostIp = "null";
    private VADB.VADBInterface mVADBInterface;
    
    View.OnClickListener tmButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // indexOf compares by equals, which is identity for views. A view that was never
            // registered gives -1 and is ignored. For example, a tap on up_btn finds index 10 and
            // sends KEYCODE_DPAD_UP.
            int index = mButtons.indexOf(view);
            if(index != -1) {
                Log.d(TAG, "button click --index:"+index);
                int key = mKeys.get(index).intValue();
                sendRemoteKey(key);
            }
        }
        
    };
    public void setContentView(View mainView) {
        registerBtnClickListener(mainView);
    }
    public void setHostIp(String host) {
        mHostIp = host;
    }
    // mButtons and mKeys are parallel lists: the button at index i maps to the key code at index i
    private void registerBtnClickListener(View parent){
        // Clearing first keeps a second setContentView call from leaving stale or duplicate
        // entries, which would shift the pairing or make indexOf match an older button.
        mButtons.clear();
        mKeys.clear();
        // Every id must exist in parent. A missing one makes findViewById return null and the
        // following setOnClickListener call throw.
        Button button1 = (Button)parent.findViewById(R.id.digit_one);
        button1.setOnClickListener(tmButtonClickListener);
        mButtons.add(button1);
        mKeys.add(new Integer(KeyEvent.KEYCODE_1));
        Button button2 = (Button)parent.findViewById(R.id.digit_two);
        button2.setOnClickListener(tmButtonClickListener);
        mButtons.add(button2);
        mKeys.add(new Integer(KeyEvent.KEYCODE_2));
        Button button3 = (Button)parent.findViewById(R.id.digit_three);
        button3.setOnClickListener(tmButtonClickListener);
        mButtons.add(button3);
        mKeys.add(new Integer(KeyEvent.KEYCODE_3));
        Button button4 = (Button)parent.findViewById(R.id.digit_four);
        button4.setOnClickListener(tmButtonClickListener);
        mButtons.add(button4);
        mKeys.add(new Integer(KeyEvent.KEYCODE_4));
        Button button5 = (Button)parent.findViewById(R.id.digit_five);
        button5.setOnClickListener(tmButtonClickListener);
        mButtons.add(button5);
        mKeys.add(new Integer(KeyEvent.KEYCODE_5));
        Button button6 = (Button)parent.findViewById(R.id.digit_six);
        button6.setOnClickListener(tmButtonClickListener);
        mButtons.add(button6);
        mKeys.add(new Integer(KeyEvent.KEYCODE_6));
        Button button7 = (Button)parent.findViewById(R.id.digit_seven);
        button7.setOnClickListener(tmButtonClickListener);
        mButtons.add(button7);
        mKeys.add(new Integer(KeyEvent.KEYCODE_7));
        Button button8 = (Button)parent.findViewById(R.id.digit_eight);
        button8.setOnClickListener(tmButtonClickListener);
        mButtons.add(button8);
        mKeys.add(new Integer(KeyEvent.KEYCODE_8));
        Button button9 = (Button)parent.findViewById(R.id.digit_nine);
        button9.setOnClickListener(tmButtonClickListener);
        mButtons.add(button9);
        mKeys.add(new Integer(KeyEvent.KEYCODE_9));
        // Zero is added after nine, so index 9 holds KEYCODE_0 and the digits 1 to 9 sit at
        // indices 0 to 8.
        Button button10 = (Button)parent.findViewById(R.id.digit_zero);
        button10.setOnClickListener(tmButtonClickListener);
        mButtons.add(button10);
        mKeys.add(new Integer(KeyEvent.KEYCODE_0));
        // The four D-pad directions take indices 10 to 13, and OK takes 14 as DPAD_CENTER.
        Button button11 = (Button)parent.findViewById(R.id.up_btn);
        button11.setOnClickListener(tmButtonClickListener);
        mButtons.add(button11);
        mKeys.add(new Integer(KeyEvent.KEYCODE_DPAD_UP));
        Button button12 = (Button)parent.findViewById(R.id.down_btn);
        button12.setOnClickListener(tmButtonClickListener);
        mButtons.add(button12);
        mKeys.add(new Integer(KeyEvent.KEYCODE_DPAD_DOWN));
        Button button13 = (Button)parent.findViewById(R.id.left_btn);
        button13.setOnClickListener(tmButtonClickListener);
        mButtons.add(button13);
        mKeys.add(new Integer(KeyEvent.KEYCODE_DPAD_LEFT));
        Button button14 = (Button)parent.findViewById(R.id.right_btn);
        button14.setOnClickListener(tmButtonClickListener);
        mButtons.add(button14);
        mKeys.add(new Integer(KeyEvent.KEYCODE_DPAD_RIGHT));
        Button button15 = (Button)parent.findViewById(R.id.ok_btn);
        button15.setOnClickListener(tmButtonClickListener);
        mButtons.add(button15);
        mKeys.add(new Integer(KeyEvent.KEYCODE_DPAD_CENTER));
        // Home, back and menu take indices 15, 16 and 17.
        Button button16 = (Button)parent.findViewById(R.id.home);
        button16.setOnClickListener(tmButtonClickListener);
        mButtons.add(button16);
        mKeys.add(new Integer(KeyEvent.KEYCODE_HOME));
        Button button17 = (Button)parent.findViewById(R.id.return_btn);
        button17.setOnClickListener(tmButtonClickListener);
        mButtons.add(button17);
        mKeys.add(new Integer(KeyEvent.KEYCODE_BACK));
        Button button18 = (Button)parent.findViewById(R.id.menu);
        button18.setOnClickListener(tmButtonClickListener);
        mButtons.add(button18);
        mKeys.add(new Integer(KeyEvent.KEYCODE_MENU));
        // mute_plus and mute_minus, at indices 18 and 19, send volume up and volume down.
        Button button19 = (Button)parent.findViewById(R.id.mute_plus);
        button19.setOnClickListener(tmButtonClickListener);
        mButtons.add(button19);
        mKeys.add(new Integer(KeyEvent.KEYCODE_VOLUME_UP));
        Button button20 = (Button)parent.findViewById(R.id.mute_minus);
        button20.setOnClickListener(tmButtonClickListener);
        mButtons.add(button20);
        mKeys.add(new Integer(KeyEvent.KEYCODE_VOLUME_DOWN));
        // play_pause sends MEDIA_PLAY and stop sends MEDIA_PAUSE, at indices 20 and 21.
        Button button21 = (Button)parent.findViewById(R.id.play_pause);
        button21.setOnClickListener(tmButtonClickListener);
        mButtons.add(button21);
        mKeys.add(new Integer(KeyEvent.KEYCODE_MEDIA_PLAY));
        Button button22 = (Button)parent.findViewById(R.id.stop);
        button22.setOnClickListener(tmButtonClickListener);
        mButtons.add(button22);
        mKeys.add(new Integer(KeyEvent.KEYCODE_MEDIA_PAUSE));
        Button button23 = (Button)parent.findViewById(R.id.next);
        button23.setOnClickListener(tmButtonClickListener);
        mButtons.add(button23);
        mKeys.add(new Integer(KeyEvent.KEYCODE_MEDIA_NEXT));
        Button button24 = (Button)parent.findViewById(R.id.previous);
        button24.setOnClickListener(tmButtonClickListener);
        mButtons.add(button24);
        mKeys.add(new Integer(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        // The last pair, index 24, sends APP_SWITCH, which brings the total to 25 button and key
        // pairs.
        Button button25 = (Button)parent.findViewById(R.id.info);
        button25.setOnClickListener(tmButtonClickListener);
        mButtons.add(button25);
        mKeys.add(new Integer(KeyEvent.KEYCODE_APP_SWITCH));
    }
    /**
     * Calls VisualAdb on the calling thread, so clicks send the key from the UI thread. Callers
     * may also pass any key code directly.
     */
    public void sendRemoteKey(final int keyCode) {
        int ret=0;
        ret = VisualAdb.sendKeyEvent(keyCode);
        if(ret > 0) {
            if(mVADBInterface != null) {
                mVADBInterface.showDeviceOutOfConnectedWin(); }
            }
    }
    /**
     * May be left null; sendRemoteKey checks it before use.
     */
    public void setVADBInterface(VADB.VADBInterface inter) {
        mVADBInterface = inter;
    }
}
