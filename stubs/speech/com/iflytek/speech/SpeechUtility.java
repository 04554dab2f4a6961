/*
 * Stand-in for the iFlytek speech service's client API (a separate speech-service app, not
 * rebuilt here): only the members the app calls. See SpeechRecognizer for what it hears.
 */
package com.iflytek.speech;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {
    /** The speech service's package: it is installed or not, like any app. */
    public static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";

    private final Context mContext;
    private String mAppid;

    private SpeechUtility(Context context) {
        mContext = context;
    }

    public static SpeechUtility getUtility(Context context) {
        return new SpeechUtility(context);
    }

    /** The engines of the installed speech service; empty when it is not installed. */
    public String[] queryAvailableEngines() {
        try {
            mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return new String[] {"asr"};
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    /** Where the service's APK is offered: the system property "speech.component.url". */
    public String getComponentUrl() {
        return System.getProperty("speech.component.url", "");
    }

    public boolean setAppid(String appid) {
        mAppid = appid;
        return true;
    }
}
