/*
 * A ViewFlipper that catches the IllegalArgumentException thrown while leaving the window and
 * stops flipping instead, so a failed detach cannot crash the page.
 */
package com.alvovo.vadb.upnpclient.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of the local media folder pages (folder list, then the chosen folder's files).
 * Leaving the window can throw from ViewFlipper on some platform versions when its receiver is
 * already gone; that is caught and flipping stopped.
 */
public class MyViewFlipper extends ViewFlipper {

    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // Stops the automatic flipping, so the flipper does not keep running after detaching
            // failed.
            stopFlipping();
        }
    }
}
