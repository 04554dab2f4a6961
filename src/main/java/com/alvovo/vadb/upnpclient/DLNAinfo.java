/*
 * Static access to one private SharedPreferences file named "device_info", which holds app
 * settings and the per-object share flags. init must run before any other method, because each of
 * them reads the static sp. Writes commit synchronously and return the commit result.
 */
package com.alvovo.vadb.upnpclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DLNAinfo {

    private static final String TAG = "@@@@@@@@@@ DLNAinfo";
    private static SharedPreferences sp;

    private static final String DEVICE_INFO = "device_info";

    public static final String KEYNAME_ALLOW_DISCOVER_SERVER = "discover server";

    public static final String KEYNAME_ALLOW_ACCESS_VIDEO = "access videos";
    public static final String KEYNAME_ALLOW_ACCESS_AUDIO = "access audio";
    public static final String KEYNAME_ALLOW_ACCESS_PHOTO = "access photos ";
    public static final String KEYNAME_ALLOW_ACCESS_ALL_MEDIA = "access all media";

    public static final String KEYNAME_VIDEO_SHARE_VALUE = "video share value";
    public static final String KEYNAME_MUSIC_SHARE_VALUE = "music share value";
    public static final String KEYNAME_PICTURE_SHARE_VALUE = "picture share value";

    public static final String KEYNAME_SERVER_NAME = "dlna server name";

    public static void init(Context context) {

        Log.d(TAG, "SharedPrefererces init...");
        // Only the first call opens the file, so later calls with another context keep the first
        // instance.
        if (sp == null) {
            sp = context.getSharedPreferences(DEVICE_INFO,
                    Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences getSharedPreferences() {
        return sp;
    }

    /**
     * commit() blocks until the value is written and returns false if the write fails.
     */
    public static synchronized boolean putParaStr(String keyname, String para) {
        boolean ret = false;
        ret = sp.edit().putString(keyname, para).commit();
        return ret;
    }

    public static synchronized boolean putParaBoolean(String keyname,
            boolean para) {
        boolean ret = false;
        ret = sp.edit().putBoolean(keyname, para).commit();
        return ret;

    }

    /**
     * Keys that are absent read as false, so any object id never stored counts as not shared.
     */
    public static synchronized boolean getParaBoolean(String keyname) {
        boolean ret = false;
        ret = sp.getBoolean(keyname, false);
        return ret;

    }

    /**
     * Returns null when the key has never been stored.
     */
    public static synchronized String getParaStr(String keyname) {
        String ret = null;
        ret = sp.getString(keyname, null);
        return ret;
    }

    /**
     * Tells an absent key apart from one stored as false, which getParaBoolean cannot do.
     */
    public static boolean containsKeyName(String keyname) {
        return sp.contains(keyname);
    }
}
