package com.alvovo.vadb.keyboard;

import android.graphics.drawable.Drawable;

/**
 * Pairs a key code with its on-key and popup icons.
 */
class KeyIconRecord {
    /**
     * the icon supposed to be used on the key.
     */
    Drawable icon;

    /**
     * the icon supposed to be use on preive popup window.
     */
    Drawable iconPopup;

    /**
     * the key code.
     */
    int keyCode;
}
