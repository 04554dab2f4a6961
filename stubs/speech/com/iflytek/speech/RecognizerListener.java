/*
 * Stand-in for the iFlytek speech service's client API (a separate speech-service app, not
 * rebuilt here): only the members the app calls. See SpeechRecognizer for what it hears.
 */
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecognizerListener extends IInterface {
    void onVolumeChanged(int volume) throws RemoteException;

    void onBeginOfSpeech() throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onResult(RecognizerResult result, boolean isLast) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements RecognizerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
