/*
 * Runs an apk install through VisualAdb on its own thread and reports the outcome to the Handler
 * given at construction. The Message's arg1 is STATUS_SUCCESS for a zero result, STATUS_FAIL for a
 * nonzero one, and STATUS_UNKNOW when an exception is thrown. Each apkInstall call starts a new
 * thread.
 */
package com.alvovo.vadb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Install {

	private static final int DLG_UNKNOWN_APPS = 1;
	
	//install end status
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = -1;
	public static final int STATUS_UNKNOW = 2;
	
	public static final int END_OPERATION = 0;
	public static final int NEW_APK = 1;
	public static final int HANDLE_PKG_FAIL = 3;
	public static final int HANDLE_PKG_NEXT = 2;
	public static final String TAG = "apk_install";
	
	public Handler installhandler;
	public Install(Handler handler){
		installhandler = handler;
	}	
	
	
	public void apkInstall(String filefullname){
		Log.i(TAG,"apk installing " + filefullname);			
		InstallThread ithread = new InstallThread(filefullname);
		new Thread(ithread).start();			
		
	}
	
	class InstallThread extends Thread {
		private String mApkFilePath;

		public InstallThread(String filefullname) {
			mApkFilePath = filefullname;
		}

		@Override
		public void run() {
			try {
				// Blocks this thread until VisualAdb returns; zero is the only value treated as
				// success.
				int result = VisualAdb.installApk(mApkFilePath);
				if(result != 0)
				{
					// msg.what stays END_OPERATION; arg2 carries the nonzero result.
					Message msg = new Message();
					msg.arg1 = STATUS_FAIL;
					msg.arg2 = result;
					installhandler.sendMessage(msg);
				}
				else{
					Message msg = new Message();
					msg.arg1 = STATUS_SUCCESS;
					installhandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				// STATUS_UNKNOW, for any exception thrown by the install.
				msg.arg1 = STATUS_UNKNOW;
				installhandler.sendMessage(msg);
			}
		}

	}

	
    
}
