/*
 * Stand-in for the iFlytek speech service's client API (a separate speech-service app, not
 * rebuilt here): only the members the app calls. See SpeechRecognizer for what it hears.
 */
package com.iflytek.speech;

public interface ISpeechModule {
}
