/*
 * Base activity that lets one broadcast close every screen built on it. Each instance registers a
 * receiver for ACTION_EXIT_ALL_ACITVITY in onCreate and drops it in onDestroy, so a matching
 * broadcast makes each live subclass instance call finish on itself.
 */
package com.alvovo.vadb.upnpclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity {
	
	public static final String ACTION_EXIT_ALL_ACITVITY = "com.alvovo.vadb.broadcast";
	public Activity aty;
	public ExitAllBroadCast exitAllBroadCast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the inner receiver can finish the enclosing activity.
		aty=BaseActivity.this;
		exitAllBroadCast = new ExitAllBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_EXIT_ALL_ACITVITY);
		registerReceiver(exitAllBroadCast, intentFilter);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitAllBroadCast);
	}
	
	/**
	 * 广播接收者
	 */
	class ExitAllBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("----------", "receive :" + intent.getAction());
			aty.finish();
		}
	}
}
