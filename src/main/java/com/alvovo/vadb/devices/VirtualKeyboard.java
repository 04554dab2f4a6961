/*
 * Builds the keyboard's button rows lazily on the first showKeyBoard and shows or hides the
 * R.id.device_keyboard container. All keys share one click listener. It decides what to send from
 * the button's text, calls VisualAdb, then vibrates through the VADB interface and reports a
 * positive result, when an interface has been set.
 */
package com.alvovo.vadb.devices;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvovo.vadb.R;
import com.alvovo.vadb.VADB;
import com.alvovo.vadb.VisualAdb;

/**
 * The on-screen keyboard of the remote screen (R.id.device_keyboard). A character key goes to the
 * box as that character, ".com" as text, and Del and Enter as key events; a positive answer from
 * the driver shows the out-of-connection window.
 */
public class VirtualKeyboard {
    /**
     * Each character of a row becomes one key, so each of these strings is also the text that key
     * sends.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};
    /**
     * The listener matches button text against these labels, so changing a label changes what its
     * key sends.
     */
    private static final String SPACE = "Space", DEL = "Del", ENTER = "Enter", DOT_COM = ".com";

    private Activity mActivity;
    private LinearLayout mKeyboard;
    private String mHostIp = "null";
    private VADB.VADBInterface mVADBInterface;

    private View.OnClickListener onKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((Button) v).getText().toString();
            int ret;
            // The special labels are checked before the length test. ".com", four characters long,
            // falls through to sendText, and every single letter or digit goes to sendChar.
            if (DEL.equals(key)) {
                ret = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            } else if (ENTER.equals(key)) {
                ret = VisualAdb.sendKeyEvent(KeyEvent.KEYCODE_ENTER);
            } else if (SPACE.equals(key)) {
                // Space is sent as a character, not as a key event.
                ret = VisualAdb.sendChar(' ');
            } else if (key.length() == 1) {
                ret = VisualAdb.sendChar(key.charAt(0));
            } else {
                ret = VisualAdb.sendText(key);
            }
            // Without an interface set, the key is still sent, but it gives no vibration and no
            // out-of-connection window.
            if (mVADBInterface != null) {
                mVADBInterface.vibrate();
                // Any positive return from VisualAdb is taken as a lost connection; zero or a
                // negative value shows nothing.
                if (ret > 0) {
                    mVADBInterface.showDeviceOutOfConnectedWin();
                }
            }
        }
    };

    public VirtualKeyboard(Activity activity) {
        mActivity = activity;
        mKeyboard = (LinearLayout) activity.findViewById(R.id.device_keyboard);
    }

    public void setVADBInterface(VADB.VADBInterface inter) {
        mVADBInterface = inter;
    }

    public void setHostIp(String host) {
        mHostIp = host;
    }

    public boolean getKeyBoardVisibility() {
        return mKeyboard.getVisibility() == View.VISIBLE;
    }

    public void showKeyBoard() {
        // Rows are built only once; on later calls the existing children are reused instead of
        // appending duplicate rows.
        if (mKeyboard.getChildCount() == 0) {
            for (String row : ROWS) {
                String[] keys = new String[row.length()];
                for (int i = 0; i < keys.length; i++) {
                    // substring(i, i + 1) yields one-character labels, for example "q", "w" and so
                    // on for the second row.
                    keys[i] = row.substring(i, i + 1);
                }
                addRow(keys);
            }
            addRow(new String[] {DEL, SPACE, DOT_COM, ENTER});
        }
        mKeyboard.setVisibility(View.VISIBLE);
    }

    public void hideKeyBoard() {
        // GONE frees the layout space; getKeyBoardVisibility is false for both GONE and INVISIBLE.
        mKeyboard.setVisibility(View.GONE);
    }

    private void addRow(String[] keys) {
        LinearLayout row = new LinearLayout(mActivity);
        for (String key : keys) {
            Button button = new Button(mActivity);
            button.setText(key);
            // Shows the labels in the case they are written in; with caps on, letter keys would
            // display in upper case.
            button.setAllCaps(false);
            button.setOnClickListener(onKeyClickListener);
            // Width 0 and weight 1 split a row evenly: each of the 10 digit keys gets a tenth of
            // the width, and each of the 7 bottom-letter keys a seventh.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        mKeyboard.addView(row);
    }
}
