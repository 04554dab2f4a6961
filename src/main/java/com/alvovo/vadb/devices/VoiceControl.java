/*
 * Turns push-to-talk speech into key presses or command strings for a connected device. Pressing
 * the voice image starts the iFlytek SpeechRecognizer and releasing it stops listening; recognizer
 * callbacks report progress through showResult and showTip, which post to the UI thread. Each
 * result is parsed to text and stripped of full-width punctuation, then compared exactly against a
 * keyword table built once in the constructor from string-array resources. A match sends an
 * Android key code through VirtualRemote, and any other text is passed to the VADB interface as a
 * command. When no speech engine is installed, a press shows a dialog instead; confirming it
 * probes an update server on a background thread before creating an Update.
 */
package com.alvovo.vadb.devices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUtility;
import com.alvovo.vadb.R;
import com.alvovo.vadb.Update;
import com.alvovo.vadb.VADB;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VoiceControl {
    private static final String TAG = "VoiceControl";
    /**
     * Created in the constructor and shared by the touch listener and startRecognizerListener,
     * which start and stop the same session with the same listener.
     */
    private SpeechRecognizer mIat;
    /**
     * One Toast is reused so that rapid volume tips replace its text instead of queuing a new
     * toast per callback.
     */
    private Toast mToast;
    private Activity mContext;
    private VirtualRemote mRemote;
    private ImageView mVoiceControl;
    /**
     * Stays null until setVADBInterface is called; every use checks for null, so status and
     * commands produced before then are dropped without error.
     */
    private VADB.VADBInterface mVADBInterface;

    /**
     * Assigned on the background thread started by processInstall, not on the UI thread.
     */
    private Update mUpdate;
    /**
     * Recognizer error codes that onError handles by name; MSP_ERROR_UNKNOWN is matched only so
     * that it is ignored without any message.
     */
    private static final int MSP_ERROR_TIME_OUT      = 10114;
    private static final int MSP_ERROR_NO_DATA       = 10118;
    private static final int MSP_ERROR_UNKNOWN       = 20001;
    
    /**
     * Abstract buttons that voice keywords map to; sendVoiceRemoteKey turns each into a KeyEvent
     * code.
     */
    private enum KeyType {
        BACK,
        HOME,
        MENU,
        RECENT,
        UP,
        DOWN,
        LEFT,
        RIGHT,
        OK,
        VOLUME_UP,
        VOLUME_DOWN
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (mVADBInterface != null) {
            }
            return false;
        }
    };

    // Push-to-talk: listening starts on press and stops on release
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionevent) {
            // Only ACTION_DOWN and ACTION_UP are acted on; MOVE and any other action fall through
            // with no effect.
            int action = motionevent.getAction();
            if (motionevent.ACTION_UP == action) {
                mIat.stopListening(mRecognizerListener);
            } else if (motionevent.ACTION_DOWN == action) {
                startRecognizerListener();
            }
            // Returning false leaves the event unconsumed, so the view's click and long-click
            // handling still receive it.
            return false;
        }

    };

    /**
     * Callbacks arrive through a binder stub and may run off the UI thread, which is why every UI
     * update below goes through runOnUiThread, directly or via showTip and showResult.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener.Stub() {

        @Override
        public void onVolumeChanged(int volume) throws RemoteException {
            showTip(mContext.getResources().getString(R.string.voice_volume) + "：" + volume);
        }

        @Override
        public void onResult(final RecognizerResult result, boolean islast)
                throws RemoteException {
            // Parsing, matching and sending all run on the UI thread. islast is not checked, so
            // each result delivered here is processed in full.
            mContext.runOnUiThread(new Runnable() {
                
                public void run() {
                    if(result != null) {
                        Log.e(TAG, "recognizer result：" + result.getResultString());
                        // JsonParser extracts the recognised words from the raw JSON string before
                        // any matching.
                        String text = JsonParser.parseIatResult(result.getResultString());
                        text = filterPunctuation(text);
                        
                        // showResult takes either literal text with -1 as the resource id, or null
                        // text with a string resource id; here the recognised text is shown
                        // directly.
                        showResult(text, -1, Color.YELLOW);

                        // Keyword matching wins; only text that matches no keyword is forwarded as
                        // a command string.
                        if (!processResultWithRemote(text)) {
                            processResultWithCmd(text);
                        }
                       
                    } else {
                        Log.e(TAG, "recognizer result : null");
                        // A null result shows the unrecognised-result message instead of sending
                        // anything.
                        showResult(null, R.string.voice_record_unreconize_result, -1);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            Log.e(TAG, "onError Code :" + errorCode);
            switch (errorCode) {
                case MSP_ERROR_TIME_OUT:
                    showResult(null, R.string.voice_timeout, Color.RED);
                    break;
                case MSP_ERROR_NO_DATA:
                    showResult(null, R.string.voice_nodata, Color.RED);
                    break;
                case MSP_ERROR_UNKNOWN:
                    break;
                default:
                    // Unlisted codes are shown as the generic error string with the numeric code
                    // appended.
                    showResult(mContext.getResources().getString(R.string.voice_error) + errorCode, -1, Color.RED);
            }
        }

        @Override
        public void onEndOfSpeech() throws RemoteException {
            showResult(null, R.string.voice_record_end, -1);
        }

        @Override
        public void onBeginOfSpeech() throws RemoteException {
            showResult(null, R.string.voice_record_start, -1);
        }
    };

    /**
     * Each entry holds a String under "keyword" and a KeyType under "keytype". Entries keep
     * resource order, and matching stops at the first hit, so a phrase listed under two arrays
     * maps to the earlier one.
     */
    private List<HashMap<String, Object>> mKeywordList = new ArrayList<HashMap<String, Object>>();

    /**
     * The activity must already have set its content view, because the push-to-talk image is
     * looked up by id here and a null lookup fails on the next line.
     */
    public VoiceControl(Activity act, VirtualRemote remote) {
        mContext = act;
        mRemote = remote;

        mVoiceControl = (ImageView) mContext.findViewById(R.id.textView_voice);
        mVoiceControl.setOnClickListener(onClickListener);
        mVoiceControl.setOnLongClickListener(onLongClickListener);
        mVoiceControl.setOnTouchListener(onTouchListener);

        // mInitListener is a field initializer and is therefore set before this constructor body
        // runs; initialisation completes asynchronously and is only logged.
        mIat = new SpeechRecognizer(mContext, mInitListener);
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);

        initKeywords();
    }

    public void setVADBInterface(VADB.VADBInterface inter) {
        mVADBInterface = inter;
    }

    /**
     * Receives the asynchronous result of recognizer initialisation; the code is logged and no
     * other state changes.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(ISpeechModule module, int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
        }

    };

    private void startRecognizerListener() {
        // A null or empty engine list means no speech service is available, so the install dialog
        // is shown instead of starting a session.
        if (SpeechUtility.getUtility(mContext).queryAvailableEngines() == null
                || SpeechUtility.getUtility(mContext).queryAvailableEngines().length <= 0) {
            // if SpeechService is not installed
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setMessage(mContext.getString(R.string.download_confirm_msg));
            dialog.setNegativeButton(R.string.dialog_cancel_button, null);
            dialog.setPositiveButton(mContext.getString(R.string.dialog_confirm_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String componentUrl = SpeechUtility.getUtility(mContext)
                                    .getComponentUrl();
                            String assetsApk = "SpeechService.apk";
                            // Runs on the UI thread from the dialog button; the network work
                            // happens in the thread that processInstall starts.
                            processInstall(mContext, componentUrl, assetsApk);
                        }
                    });
            dialog.show();
            // Returning here keeps startListening from being called when there is no engine to
            // serve it.
            return;
        }

        // to add APPID
        SpeechUtility.getUtility(mContext).setAppid("YOUR_APP_ID");

        // Parameters are set again on every press, before startListening, so each session starts
        // with the same configuration.
        mIat.setParameter("params", "asr_ptt=0");
        mIat.setParameter("engine_type", "sms");
        mIat.setParameter("sample_rate", "rate16k");
        
        // The logged values are diagnostics only and do not change recognizer state.
        Log.e(TAG, "SpeechConstant.ACCENT = " + mIat.getParameter("accent"));
        Log.e(TAG, "SpeechConstant.ACTION_SPEECH_RECOGNIZER = " + mIat.getParameter("com.iflytek.component.speechrecognizer"));
        Log.e(TAG, "SpeechConstant.ACTION_SPEECH_SYNTHESIZER = " + mIat.getParameter("com.iflytek.component.speechsynthesizer"));
        Log.e(TAG, "SpeechConstant.ACTION_SPEECH_UNDERSTANDER = " + mIat.getParameter("com.iflytek.component.speechunderstander"));
        Log.e(TAG, "SpeechConstant.DOMAIN = " + mIat.getParameter("domain"));
        Log.e(TAG, "SpeechConstant.ENG_ASR = " + mIat.getParameter("asr"));
        Log.e(TAG, "SpeechConstant.ENG_NLU = " + mIat.getParameter("nlu"));
        Log.e(TAG, "SpeechConstant.ENG_TTS = " + mIat.getParameter("tts"));
        Log.e(TAG, "SpeechConstant.ENGINE_TYPE = " + mIat.getParameter("engine_type"));
        Log.e(TAG, "SpeechConstant.KEY_CALLER_APPID = " + mIat.getParameter("caller.appid"));
        Log.e(TAG, "SpeechConstant.LANGUAGE = " + mIat.getParameter("language"));
        Log.e(TAG, "SpeechConstant.SAMPLE_RATE = " + mIat.getParameter("sample_rate"));
        Log.e(TAG, "SpeechConstant.PARAMS = " + mIat.getParameter("params"));
        
        Log.e(TAG, "SpeechConstant.VAD_EOS = " + mIat.getParameter("vad_eos"));
        Log.e(TAG, "SpeechConstant.VAD_BOS = " + mIat.getParameter("vad_bos"));
        
        Log.e(TAG, "SpeechConstant.METADATA_KEY_ENGINE_TYPE = " + mIat.getParameter("enginetype"));

        mIat.startListening(mRecognizerListener);
    }

    private String filterPunctuation(String text) {
        // Removes only full-width punctuation characters, so a recognised phrase that ends in a
        // full-width period can still equal a keyword exactly. ASCII punctuation is left in place.
        String regex = "[，。、／！？《》；：‘“（）]";
        if(text != null) {
            return text.replaceAll(regex, "");
        }
        
        // Null passes through unchanged; both callers handle a null string.
        return text;
    }

    /**
     * Returns true only when the whole filtered text equals a keyword and a key was sent. Case,
     * spacing and partial phrases are not normalised, so "up please" does not match "up".
     */
    private boolean processResultWithRemote(String text) {
        boolean normalText = false;
        if(text != null) {
            Iterator<HashMap<String, Object>> itr = mKeywordList.iterator();
            while (itr.hasNext()) {
                HashMap<String, Object> keywordItem = itr.next();
                String keyword = (String) keywordItem.get("keyword");
                if(text.equals(keyword)) {
                    KeyType type = (KeyType) keywordItem.get("keytype");
                    sendVoiceRemoteKey(type);
                    normalText = true;
                    break;
                }
            }
        }

        return normalText;
    }

    private void sendVoiceRemoteKey(KeyType type) {
        switch (type) {
            case BACK:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_BACK);
                break;
            case HOME:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_HOME);
                break;
            case MENU:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_MENU);
                break;
            case RECENT:
                // RECENT is sent as the app-switch key, which opens the recent-apps view.
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_APP_SWITCH);
                break;
            case UP:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case DOWN:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case LEFT:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case RIGHT:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case OK:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_DPAD_CENTER);
                break;
            case VOLUME_UP:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case VOLUME_DOWN:
                mRemote.sendRemoteKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            default:
                break;
        }
    }

    /**
     * Loads eleven keyword arrays, one for each KeyType, in a fixed order that sets match
     * precedence. A word that appears twice creates two entries, but only the first can ever
     * match.
     */
    private void initKeywords() {
        String[] keywordsHome = mContext.getResources().getStringArray(R.array.voice_control_keywords_home);
        for(String keyword: keywordsHome) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.HOME);
            mKeywordList.add(item);
        }

        String[] keywordsBack = mContext.getResources().getStringArray(R.array.voice_control_keywords_back);
        for(String keyword: keywordsBack) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.BACK);
            mKeywordList.add(item);
        }

        String[] keywordsMenu = mContext.getResources().getStringArray(R.array.voice_control_keywords_menu);
        for(String keyword: keywordsMenu) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.MENU);
            mKeywordList.add(item);
        }

        String[] keywordsRecent = mContext.getResources().getStringArray(R.array.voice_control_keywords_recent);
        for(String keyword: keywordsRecent) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.RECENT);
            mKeywordList.add(item);
        }

        String[] keywordsUp = mContext.getResources().getStringArray(R.array.voice_control_keywords_up);
        for(String keyword: keywordsUp) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.UP);
            mKeywordList.add(item);
        }

        String[] keywordsDown = mContext.getResources().getStringArray(R.array.voice_control_keywords_down);
        for(String keyword: keywordsDown) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.DOWN);
            mKeywordList.add(item);
        }

        String[] keywordsLeft = mContext.getResources().getStringArray(R.array.voice_control_keywords_left);
        for(String keyword: keywordsLeft) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.LEFT);
            mKeywordList.add(item);
        }

        String[] keywordsRight = mContext.getResources().getStringArray(R.array.voice_control_keywords_right);
        for(String keyword: keywordsRight) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.RIGHT);
            mKeywordList.add(item);
        }

        String[] keywordsOk = mContext.getResources().getStringArray(R.array.voice_control_keywords_ok);
        for(String keyword: keywordsOk) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.OK);
            mKeywordList.add(item);
        }

        String[] keywordsVolumeUp = mContext.getResources().getStringArray(R.array.voice_control_keywords_volume_up);
        for(String keyword: keywordsVolumeUp) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.VOLUME_UP);
            mKeywordList.add(item);
        }

        String[] keywordsVolumeDown = mContext.getResources().getStringArray(R.array.voice_control_keywords_volume_down);
        for(String keyword: keywordsVolumeDown) {
            Log.e(TAG, "keyword:" + keyword);
            HashMap<String, Object>item = new HashMap<String, Object>();
            item.put("keyword", keyword);
            item.put("keytype", KeyType.VOLUME_DOWN);
            mKeywordList.add(item);
        }
    }

    /**
     * Sends the entire filtered utterance as one string. The method returns true whether or not an
     * interface was set to receive it.
     */
    private boolean processResultWithCmd(String cmd) {
        if (mVADBInterface != null) {
            mVADBInterface.sendCmdString(cmd);
        }
        return true;
    }
    
    private void processInstall(final Context context, final String url, final String assetsApk) {
    	// The reachability check opens an HTTP connection, and Android forbids network I/O on the
    	// main thread, so the check runs in a new thread.
    	new Thread(){
            public void run() {
            	if(isUpdateAPKReachable())
    			{
    				Log.e("VoiceControl","update apk reachable...");
    				// prepare gives this worker thread a message queue so that Update can be
    				// created here. loop() then blocks this thread from that point on.
    				Looper.prepare();
    				mUpdate = new Update(mContext, 1); 
    				Looper.loop();
    			}else{
    				Log.e("VoiceControl","update apk unreachable...");
    			}
            }
        }.start();
    }
    
    /**
     * Returns true only when a network is active and the server answers HTTP 200; a missing
     * network, a bad URL or any I/O failure gives false. It blocks, so callers must run it off the
     * UI thread.
     */
    public boolean isUpdateAPKReachable(){
		ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		Log.e("VoiceControl networkInfo------",""+networkInfo);
		if( networkInfo != null){
			String url_update_ = "http://update.example/android_update/";
			try {
				URL url  = new URL(url_update_);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// The 5000 ms limit bounds only establishing the connection.
				conn.setConnectTimeout(5000);
				// The first getResponseCode call sends the request; the call in the if statement
				// reads the same stored response code.
				Log.e("VoiceControlconn------conn.getResponseCode()",""+conn.getResponseCode());
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					return true;
				}
			} catch (MalformedURLException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}


    private void showTip(final String str) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                // Gravity is reapplied on each show: bottom-centred, raised 100 pixels from the
                // bottom edge.
                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                mToast.show();
            }
        });
    }

    /**
     * Posts to the UI thread so that binder callbacks can report status safely. Nothing is shown
     * while mVADBInterface is null.
     */
    private void showResult(final String str, final int strResId, final int color) {   	
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mVADBInterface != null) {
                    mVADBInterface.showVoiceRecordInfo(str, strResId, color);
                }
            }
        });
    }


}
