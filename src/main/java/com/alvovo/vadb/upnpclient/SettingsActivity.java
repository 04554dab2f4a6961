/*
 * Presents a preference screen for a DLNA media server: turning server discovery on or off,
 * renaming the server, and choosing for video, music and pictures whether nothing, everything or a
 * custom selection is shared. onCreate fills the three share lists and selects each one from the
 * values stored through DLNAinfo, then setCustomSharePref sets their summaries and enables the
 * matching custom-share entry. onPreferenceChange writes each edit back to DLNAinfo and refreshes
 * the same summaries, and for the server toggle and rename it also sends a broadcast. The receiver
 * for the shared exit action is registered in onCreate and unregistered in onDestroy, and it
 * finishes the activity when the exit menu item fires that action.
 */
package com.alvovo.vadb.upnpclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alvovo.vadb.R;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private static final String TAG = "@@@@@@@@@@ SettinsActivity";
	/**
	 * Each KEY_ constant is passed to findPreference, so it must equal a key in
	 * upnpclient_settings_preference; otherwise findPreference returns null and the cast or the
	 * call after it throws.
	 */
	private static final String KEY_DLNA_SERVER = "dlna server";
	private static final String KEY_DLNA_SHARE = "dlna server share";
	private static final String KEY_DLNA_CUSTOME_SHARE_VIDEO = "server custom share video";
	private static final String KEY_DLNA_CUSTOME_SHARE_MUSIC = "server custom share music";
	private static final String KEY_DLNA_CUSTOME_SHARE_PICTURE = "server custom share picture";
	private static final String KEY_DLNA_SHARE_VIDEO = "dlna server share video";
	private static final String KEY_DLNA_SHARE_MUSIC = "dlna server share music";
	private static final String KEY_DLNA_SHARE_PICTURE = "dlna server share picture";
	private static final String KEY_DLNA_SERVER_NAME = "dlna server name";
	/**
	 * Action sent by the exit menu item; any receiver registered for it, including this activity's
	 * own, finishes its activity.
	 */
	public static final String ACTION_EXIT_ALL_ACITVITY = "com.alvovo.vadb.broadcast";
	/**
	 * The same instance is passed to both registerReceiver and unregisterReceiver, so it must not
	 * be replaced while the activity is alive.
	 */
	public ExitAllBroadCast exitAllBroadCast = new ExitAllBroadCast();

	private CheckBoxPreference mEnableDlnaServer;
	private EditTextPreference mDlnaServerName;

	private PreferenceScreen mDlnaShareSetting;
	private Preference mVideoCustomShare;
	private Preference mMusicCustomShare;
	private Preference mPictureCustomShare;

	private ListPreference mDlnaShareVideo; // 视频的共享结果
	private ListPreference mDlnaShareMusic; // 音频的共享结果
	private ListPreference mDlnaSharePicture; // 图片的共享结果

	// 缓存Entry和Entry的值的数据,方便运行时比较用户设置的值在哪个Entry中,及取值范围
	private String[] mVideoEntries;
	private String[] mVideoEntryValues;
	private String[] mMusicEntries;
	private String[] mMusicEntryValues;
	private String[] mPictureEntries;
	private String[] mPictureEntryValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate...");

		// Slides in on open; onKeyDown plays the mirrored animation when Back closes the screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// Must run before any findPreference call below, because those lookups only find
		// preferences once the XML hierarchy is loaded.
		addPreferencesFromResource(R.xml.upnpclient_settings_preference);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_EXIT_ALL_ACITVITY);
		registerReceiver(exitAllBroadCast, filter);

		mDlnaServerName = (EditTextPreference) findPreference(KEY_DLNA_SERVER_NAME);
		mDlnaServerName.setOnPreferenceChangeListener(this);
		// Null when no name has been stored yet, in which case a fixed example name is shown as
		// the summary instead.
		String serverName = DLNAinfo.getParaStr(KEY_DLNA_SERVER_NAME);
		if (serverName != null)
			mDlnaServerName.setSummary(serverName);
		else
			mDlnaServerName.setSummary("Example MediaServer");

		mDlnaShareSetting = (PreferenceScreen) findPreference(KEY_DLNA_SHARE);
		mDlnaShareSetting.setOnPreferenceChangeListener(this);

		// initial Video selections' list entries and values
		mVideoCustomShare = findPreference(KEY_DLNA_CUSTOME_SHARE_VIDEO);
		mDlnaShareVideo = (ListPreference) findPreference(KEY_DLNA_SHARE_VIDEO);
		mDlnaShareVideo.setOnPreferenceChangeListener(this);
		// Labels are built in code in the order none, all, custom, so positions 0, 1 and 2 must
		// line up with the same positions in server_video_share_values.
		mVideoEntries = new String[3];
		mVideoEntries[0] = getResources().getString(R.string.entry_video_no_share);
		mVideoEntries[1] = getResources().getString(R.string.entry_video_all_share);
		mVideoEntries[2] = getResources().getString(R.string.entry_video_custom_share);
		mDlnaShareVideo.setEntries(mVideoEntries);
		mVideoEntryValues = getResources().getStringArray(R.array.server_video_share_values);
		String video_entry_value = DLNAinfo.getParaStr("video share value");
		// Position of the stored value in the values array; a null or unmatched value gives 0, the
		// no-share entry, so the list always has a selection.
		int i = findIndexOfEntry(video_entry_value, mVideoEntryValues);
		mDlnaShareVideo.setValueIndex(i);

		// initial Music selections' list entries and values
		mMusicCustomShare = findPreference(KEY_DLNA_CUSTOME_SHARE_MUSIC);
		mDlnaShareMusic = (ListPreference) findPreference(KEY_DLNA_SHARE_MUSIC);
		mDlnaShareMusic.setOnPreferenceChangeListener(this);
		mMusicEntries = new String[3];
		mMusicEntries[0] = getResources().getString(R.string.entry_music_no_share);
		mMusicEntries[1] = getResources().getString(R.string.entry_music_all_share);
		mMusicEntries[2] = getResources().getString(R.string.entry_music_custom_share);
		mDlnaShareMusic.setEntries(mMusicEntries);
		mMusicEntryValues = getResources().getStringArray(R.array.server_music_share_values);
		String music_entry_value = DLNAinfo.getParaStr("music share value");
		// Same lookup as for video, so a missing music value also selects position 0.
		int j = findIndexOfEntry(music_entry_value, mMusicEntryValues);
		mDlnaShareMusic.setValueIndex(j);

		// initial Picture selections' list entries and values
		mPictureCustomShare = findPreference(KEY_DLNA_CUSTOME_SHARE_PICTURE);
		mDlnaSharePicture = (ListPreference) findPreference(KEY_DLNA_SHARE_PICTURE);
		mDlnaSharePicture.setOnPreferenceChangeListener(this);
		mPictureEntries = new String[3];
		mPictureEntries[0] = getResources().getString(R.string.entry_picture_no_share);
		mPictureEntries[1] = getResources().getString(R.string.entry_picture_all_share);
		mPictureEntries[2] = getResources().getString(R.string.entry_picture_custom_share);
		mDlnaSharePicture.setEntries(mPictureEntries);
		mPictureEntryValues = getResources().getStringArray(R.array.server_picture_share_values);
		String picture_entry_value = DLNAinfo.getParaStr("picture share value");
		// Same lookup again; with no stored picture value the no-share entry is selected.
		int k = findIndexOfEntry(picture_entry_value, mPictureEntryValues);
		mDlnaSharePicture.setValueIndex(k);

		mEnableDlnaServer = (CheckBoxPreference) findPreference(KEY_DLNA_SERVER);
		mEnableDlnaServer.setOnPreferenceChangeListener(this);

		// The share sub-screen is only enabled while discovery is on, and onPreferenceChange keeps
		// it in step when the checkbox is toggled.
		boolean isDiscoverServer = DLNAinfo.getParaBoolean("discover server");
		if (isDiscoverServer) {
			mEnableDlnaServer.setChecked(true);
			mDlnaShareSetting.setEnabled(true);
		} else {
			mEnableDlnaServer.setChecked(false);
			mDlnaShareSetting.setEnabled(false);
		}
		// Runs last, after all three lists and their custom-share entries have been looked up,
		// because it writes to every one of them.
		setCustomSharePref();
	}

	@SuppressWarnings("deprecation")
	private void setCustomSharePref() {
		// Reads the stored values again rather than the list state; position 2 is the only case
		// that enables the custom-share entry, while positions 0 and 1 disable it.
		String video_entry_value = DLNAinfo.getParaStr("video share value");
		int i = findIndexOfEntry(video_entry_value, mVideoEntryValues);

		if (i == 0) {
			mDlnaShareVideo.setSummary(R.string.entry_video_no_share);
			mVideoCustomShare.setEnabled(false);
		} else if (i == 1) {
			mDlnaShareVideo.setSummary(R.string.entry_video_all_share);
			mVideoCustomShare.setEnabled(false);
		} else if (i == 2) {
			mDlnaShareVideo.setSummary(R.string.entry_video_custom_share);
			mVideoCustomShare.setEnabled(true);
		}

		String music_entry_value = DLNAinfo.getParaStr("music share value");
		int j = findIndexOfEntry(music_entry_value, mMusicEntryValues);

		if (j == 0) {
			mDlnaShareMusic.setSummary(R.string.entry_music_no_share);
			mMusicCustomShare.setEnabled(false);
		} else if (j == 1) {
			mDlnaShareMusic.setSummary(R.string.entry_music_all_share);
			mMusicCustomShare.setEnabled(false);
		} else if (j == 2) {
			mDlnaShareMusic.setSummary(R.string.entry_music_custom_share);
			mMusicCustomShare.setEnabled(true);
		}

		String picture_entry_value = DLNAinfo.getParaStr("picture share value");
		int k = findIndexOfEntry(picture_entry_value, mPictureEntryValues);

		if (k == 0) {
			mDlnaSharePicture.setSummary(R.string.entry_picture_no_share);
			mPictureCustomShare.setEnabled(false);
		} else if (k == 1) {
			mDlnaSharePicture.setSummary(R.string.entry_picture_all_share);
			mPictureCustomShare.setEnabled(false);
		} else if (k == 2) {
			mDlnaSharePicture.setSummary(R.string.entry_picture_custom_share);
			mPictureCustomShare.setEnabled(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the exit item is handled here; its broadcast also reaches this activity's own
		// receiver, so this screen finishes along with the others.
		switch (item.getItemId()) {
		case R.id.menu_exit:
			Intent intent = new Intent();
			intent.setAction(ACTION_EXIT_ALL_ACITVITY);
			sendBroadcast(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity itself, and overridePendingTransition must come right after
		// finish so the reverse slide applies to this exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy...");
		// Pairs with the registration in onCreate.
		unregisterReceiver(exitAllBroadCast);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Log.e(TAG, "click preference:" + preference.getKey());
		String key = preference.getKey();
		// The share screen needs nothing extra here and falls through to the superclass call at
		// the end.
		if (KEY_DLNA_SHARE.equals(key)) {

		} else if (KEY_DLNA_CUSTOME_SHARE_MUSIC.equals(key)) {
			// The "media" extra tells CustomShareMediaActivity which kind of media to list:
			// "music", "video" or "picture".
			Intent intent = new Intent(this, CustomShareMediaActivity.class);
			intent.putExtra("media", "music");
			startActivity(intent);
		} else if (KEY_DLNA_CUSTOME_SHARE_VIDEO.equals(key)) {
			Intent intent = new Intent(this, CustomShareMediaActivity.class);
			intent.putExtra("media", "video");
			startActivity(intent);
		} else if (KEY_DLNA_CUSTOME_SHARE_PICTURE.equals(key)) {
			Intent intent = new Intent(this, CustomShareMediaActivity.class);
			intent.putExtra("media", "picture");
			startActivity(intent);
		}
		// Every branch, including keys not listed, still reaches the superclass handling.
		return super
				.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.e(TAG, "preference change " + preference.getKey() + " new value:"
				+ newValue.toString());
		String key = preference.getKey();
		Intent intent = new Intent();
		if (KEY_DLNA_SERVER.equals(key)) {
			// The checkbox passes its new state as a Boolean, which toString and parseBoolean turn
			// back into a boolean.
			boolean enable = Boolean.parseBoolean(newValue.toString());
			DLNAinfo.putParaBoolean("discover server", enable);
			if (!enable) {
				mDlnaShareSetting.setEnabled(false);
				// Discovery is stopped or started by broadcast, and the flag is already saved to
				// DLNAinfo before either action is sent.
				intent.setAction("com.alvovo.vadb.UNDISCOVER_DLNASERVER");
				sendBroadcast(intent);
			} else {
				mDlnaShareSetting.setEnabled(true);
				intent.setAction("ccom.alvovo.vadb.DISCOVER_DLNASERVER");
				sendBroadcast(intent);
			}
		} else if (KEY_DLNA_SERVER_NAME.equals(key)) {
			// The name is stored before the rename broadcast goes out, so it is already saved when
			// that broadcast is sent.
			DLNAinfo.putParaStr(KEY_DLNA_SERVER_NAME,
					newValue.toString());
			mDlnaServerName.setSummary(newValue.toString());
			intent.setAction("com.alvovo.vadb.RENAME_DLNASERVER");
			sendBroadcast(intent);
		} else if (KEY_DLNA_SHARE_VIDEO.equals(key)) {
			// A ListPreference passes the selected entry value as a String, and that value is
			// stored unchanged.
			DLNAinfo.putParaStr("video share value",
					(String) newValue);
			// The value is parsed and compared against 0 to 2 as if it were the entry position, so
			// this agrees with setCustomSharePref only when each value in the array is its own
			// index as text, for example "2" at position 2. A non-numeric value throws
			// NumberFormatException.
			int i = Integer.parseInt((String) newValue);
			if (i == 0) {
				mDlnaShareVideo.setSummary(R.string.entry_video_no_share);
				mVideoCustomShare.setEnabled(false);
			} else if (i == 1) {
				mDlnaShareVideo.setSummary(R.string.entry_video_all_share);
				mVideoCustomShare.setEnabled(false);
			} else if (i == 2) {
				mDlnaShareVideo.setSummary(R.string.entry_video_custom_share);
				mVideoCustomShare.setEnabled(true);
			}
		} else if (KEY_DLNA_SHARE_MUSIC.equals(key)) {
			DLNAinfo.putParaStr("music share value",
					(String) newValue);
			int i = Integer.parseInt((String) newValue);
			if (i == 0) {
				mDlnaShareMusic.setSummary(R.string.entry_music_no_share);
				mMusicCustomShare.setEnabled(false);
			} else if (i == 1) {
				mDlnaShareMusic.setSummary(R.string.entry_music_all_share);
				mMusicCustomShare.setEnabled(false);
			} else if (i == 2) {
				mDlnaShareMusic.setSummary(R.string.entry_music_custom_share);
				mMusicCustomShare.setEnabled(true);
			}
		} else if (KEY_DLNA_SHARE_PICTURE.equals(key)) {
			DLNAinfo.putParaStr("picture share value",
					(String) newValue);
			int i = Integer.parseInt((String) newValue);
			if (i == 0) {
				mDlnaSharePicture.setSummary(R.string.entry_picture_no_share);
				mPictureCustomShare.setEnabled(false);
			} else if (i == 1) {
				mDlnaSharePicture.setSummary(R.string.entry_picture_all_share);
				mPictureCustomShare.setEnabled(false);
			} else if (i == 2) {
				mDlnaSharePicture.setSummary(R.string.entry_picture_custom_share);
				mPictureCustomShare.setEnabled(true);
			}
		}
		// Returning true accepts every change, so each preference also keeps its new value.
		return true;
	}

	/**
	 * Scans from the last element down and stops at the first match, so the highest matching
	 * position wins; null input or no match returns 0. For example, with values {"0","1","2"}, "2"
	 * gives 2 and "7" gives 0.
	 */
	private int findIndexOfEntry(String value, String[] entry) {
		int index = 0;
		if (value == null || entry == null) {
			return index;
		}
		int i = entry.length - 1;
		while (i >= 0) {
			if (entry[i].equals(value)) {
				index = i;
				break;
			}
			i--;
		}
		return index;
	}

	/**
	 * Finishes on every intent it gets, so the filter passed to registerReceiver is what limits it
	 * to the exit action.
	 */
	class ExitAllBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("----------", "receive :" + intent.getAction());
			finish();
		}
	}
}
