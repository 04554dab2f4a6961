/*
 * Empty activity with no layout or behaviour of its own.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;

public class LocalPhotoActivity extends Activity {
}
