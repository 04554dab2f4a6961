/*
 * Checks the update server and offers a download in a dialog. In mode 0 the constructor reads the
 * version JSON on the calling thread, compares it with the installed version, and only offers when
 * the server's is newer. The dialog is posted to the main looper. Accepting it starts a worker
 * thread that writes the APK into the app's external files directory and then starts the package
 * installer on that file.
 */
package com.alvovo.vadb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Offers an APK from the update server (Config.UPDATE_SERVER). Mode 0: this app, when the server's
 * version JSON names a verCode above Config.getVerCode; mode 1: the speech service. Built off the
 * main thread, since it reads the server; its dialog is shown on the main thread. Accepting it
 * downloads the APK and hands it to the package installer.
 */
public class Update {
    private static final String TAG = "Update";
    private Context mContext;
    /**
     * Bound to the main looper, so dialogs can be posted from the background thread that runs the
     * constructor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays -1 when the check fails; getServerVerCode then returns false, so no offer is made.
     */
    private int newVerCode = -1;
    private String newVerName = "";

    public Update(Context context, int mode) {
        mContext = context;
        if (mode == 1) {
            // For the speech service the server's APK name is also the local file name, and no
            // version check is made.
            offer(Config.UPDATE_VOICE_APKNAME, Config.UPDATE_VOICE_APKNAME,
                    context.getString(R.string.download_confirm_msg));
        } else if (getServerVerCode() && newVerCode > Config.getVerCode(context)) {
            offer(Config.UPDATE_APKNAME, Config.UPDATE_SAVENAME,
                    context.getString(R.string.now_vername) + Config.getVerName(context) + "\n"
                    + context.getString(R.string.find_new) + newVerName + "\n"
                    + context.getString(R.string.is_update));
        }
    }

    private boolean getServerVerCode() {
        try {
            // Only the first object of the server's array is used; an empty array returns false.
            JSONArray array = new JSONArray(NetworkTool.getContent(Config.UPDATE_SERVER + Config.UPDATE_VERJSON));
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                // verCode comes as a JSON string. A non-numeric value throws
                // NumberFormatException, which the catch below turns into false.
                newVerCode = Integer.parseInt(obj.getString("verCode"));
                newVerName = obj.getString("verName");
                return true;
            }
        } catch (Exception e) {
            // Network, JSON and parse failures all end here, so the constructor simply offers
            // nothing.
            Log.e(TAG, "version check failed: " + e);
        }
        return false;
    }

    private void offer(final String apkName, final String saveName, final String message) {
        // The constructor runs off the main thread, but the dialog must be built and shown on it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.update_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The click arrives on the main thread, so download moves the
                                // blocking transfer onto its own thread.
                                download(apkName, saveName);
                            }
                        })
                        .setNegativeButton(R.string.update_no, null)
                        .show();
            }
        });
    }

    private void download(final String apkName, final String saveName) {
        new Thread() {
            @Override
            public void run() {
                // FileOutputStream truncates, so each download overwrites the previous file of the
                // same name.
                File apk = new File(mContext.getExternalFilesDir(null), saveName);
                try {
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        NetworkTool.copy(Config.UPDATE_SERVER + apkName, out);
                    } finally {
                        // The stream is closed before the installer is started, so the installer
                        // reads a complete file.
                        out.close();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // Needed because mContext need not be an Activity, and an activity started
                    // from any other context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (IOException e) {
                    // The installer is started only after a complete copy; on failure nothing is
                    // installed and the partial file stays.
                    Log.e(TAG, "download failed: " + e);
                }
            }
        }.start();
    }
}
