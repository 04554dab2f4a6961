/*
 * A TextView subclass that only forwards its three constructors, so it can be built in code,
 * inflated from a layout, or inflated with a default style attribute.
 */
package com.alvovo.vadb.upnpclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view used for every label of the app's screens; it draws with the system typeface.
 */
public class TypeFaceTextView extends TextView {

    public TypeFaceTextView(Context context) {
        super(context);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
