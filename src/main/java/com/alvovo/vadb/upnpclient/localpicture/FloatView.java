/*
 * Puts a view into a window above the activity through the given window manager and takes it out
 * again. Callers add a view once. Removal does nothing for a null view or one without a parent, so
 * removing twice, or before adding, is harmless.
 */
package com.alvovo.vadb.upnpclient.localpicture;

import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows a view (the picture viewer) in a window of its own over the activity that owns the given
 * window manager, and takes it away again.
 */
public class FloatView {
    private WindowManager mWindowManager;

    public FloatView(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    /** Adds the view full screen when no layout is given. */
    public void addFloatView(View view, WindowManager.LayoutParams params) {
        if (params == null) {
            // The default fills the screen both ways as an application window with no flags;
            // TRANSLUCENT lets transparent parts of the view show what lies beneath.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    0, PixelFormat.TRANSLUCENT);
        }
        mWindowManager.addView(view, params);
    }

    /** Nothing happens for a view that is not shown. */
    public void removeFloatView(View view) {
        if (view != null && view.getParent() != null) {
            mWindowManager.removeView(view);
        }
    }
}
