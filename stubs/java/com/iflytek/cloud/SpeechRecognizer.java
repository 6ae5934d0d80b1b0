// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechRecognizer), not served. There is no speech service on this host: every session ends in onError.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    /** The code a session fails with: the speech service cannot be reached. */
    private static final int ERROR_NO_SERVICE = 20001;

    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        return new SpeechRecognizer();
    }

    /**
     * Session parameters have no effect here: no session can run.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Starts a session; it fails at once (onError on the main thread) because no speech service
     * can be reached. Returns the error code.
     */
    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SpeechRecognizer.this.listener == listener && listener != null) {
                    SpeechRecognizer.this.listener = null;
                    listener.onError(new SpeechError(ERROR_NO_SERVICE, "no speech service on this host"));
                }
            }
        });
        return ERROR_NO_SERVICE;
    }

    /**
     * Audio for the running session; there is none to take it.
     */
    public int writeAudio(byte[] buffer, int offset, int length) {
        return ERROR_NO_SERVICE;
    }

    public void stopListening() {
    }

    /**
     * Ends the session without any further callback.
     */
    public void cancel() {
        listener = null;
    }
}
