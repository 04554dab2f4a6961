/*
 * A Button subclass that adds no behaviour of its own; its two constructors let it be built in
 * code or inflated from a layout with attributes.
 */
package com.alvovo.vadb.upnpclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * An item of the remote's popup menu: an icon above its word. The selected item marks the page
 * shown now (VADB.setBottomItemState), and its background tells it apart.
 */
public class MenuImageButton extends Button {

    public MenuImageButton(Context context) {
        super(context);
    }

    public MenuImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
