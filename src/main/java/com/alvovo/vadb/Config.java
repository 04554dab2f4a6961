/*
 * Holds the names of update files and reads the installed version of the package named by
 * UPDATE_CLASS. Both helpers query PackageManager and log the NameNotFoundException instead of
 * throwing it, returning their initial value when that package is not installed.
 */
package com.alvovo.vadb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Config {
    public static final String UPDATE_SERVER = "http://update.example/android_update/client/";
    public static final String UPDATE_CLASS = "com.alvovo.vadb";
    public static final String UPDATE_APKNAME = "MoonsRemoteControl.apk";
    public static final String UPDATE_VOICE_APKNAME = "SpeechService.apk";
    public static final String UPDATE_SAVENAME = "MoonsRemoteControl.apk";
    public static final String UPDATE_VERJSON = "remotectl_update_version.json";
    public static final String UPDATE_MODIFY_RECORD = "remotectl_modify.txt";
    public static final String UPDATE_MODIFY_HISTORY_RECORD = "remotectl_history_modify.txt";

    private static final String TAG = "Config";

    public static int getVerCode(Context context)
    {
        // Returned as -1 when the package lookup fails.
        int verCode = -1;
        try{
            verCode = context.getPackageManager().getPackageInfo(UPDATE_CLASS, 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e){
            Log.e(TAG, e.getMessage());
        }

        return verCode;
    }

    public static String getVerName(Context context)
    {
        // Returned unchanged when the package lookup fails.
        String verName = "";
        try{
            verName = context.getPackageManager().getPackageInfo(UPDATE_CLASS, 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e){
            Log.e(TAG, e.getMessage());
        }

        return verName;
    }


}
