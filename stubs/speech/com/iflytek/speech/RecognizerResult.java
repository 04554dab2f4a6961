/*
 * Stand-in for the iFlytek speech service's client API (a separate speech-service app, not
 * rebuilt here): only the members the app calls. See SpeechRecognizer for what it hears.
 */
package com.iflytek.speech;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    /** The result in the service's JSON form: {"ws":[{"cw":[{"w":"..."}]}], ...}. */
    public String getResultString() {
        return mResult;
    }
}
