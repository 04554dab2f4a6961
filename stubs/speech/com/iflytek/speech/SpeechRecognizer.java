/*
 * Stand-in for the iFlytek speech service's client API (a separate speech-service app, not
 * rebuilt here): only the members the app calls. It "hears" the text of the system property
 * "speech.heard": startListening reports the beginning of speech, stopListening its end and then
 * the text as the service's JSON result, or error 10118 (no data) when nothing is heard.
 * Callbacks arrive in order on another thread, as binder callbacks do.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechRecognizer implements ISpeechModule {
    public static final int ERROR_NO_DATA = 10118;

    private final HashMap<String, String> mParameters = new HashMap<String, String>();
    private boolean mListening;

    public SpeechRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(this, 0);
        }
    }

    public boolean setParameter(String key, String value) {
        mParameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return mParameters.get(key);
    }

    public int startListening(final RecognizerListener listener) {
        mListening = true;
        deliver(new Callback() {
            public void run() throws RemoteException {
                listener.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public int stopListening(final RecognizerListener listener) {
        if (!mListening) {
            return 0;
        }
        mListening = false;
        final String heard = System.getProperty("speech.heard", "");
        deliver(new Callback() {
            public void run() throws RemoteException, JSONException {
                listener.onEndOfSpeech();
                if (heard.length() == 0) {
                    listener.onError(ERROR_NO_DATA);
                } else {
                    JSONObject word = new JSONObject().put("sc", 0).put("w", heard);
                    JSONObject slot = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
                    JSONObject result = new JSONObject().put("sn", 1).put("ls", true)
                            .put("ws", new JSONArray().put(slot));
                    listener.onResult(new RecognizerResult(result.toString()), true);
                }
            }
        });
        return 0;
    }

    private interface Callback {
        void run() throws Exception;
    }

    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor();

    private static void deliver(final Callback callback) {
        SERVICE.execute(new Runnable() {
            public void run() {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
