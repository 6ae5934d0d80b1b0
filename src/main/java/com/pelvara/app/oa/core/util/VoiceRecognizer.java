/*
 * One recognizer and one text buffer are shared by every session. startRecording clears the buffer
 * and starts listening. Each result is parsed and appended, and the last one hands the whole text
 * on. The callback set by the latest startRecording or finishVoiceListening is the one called,
 * first through callDismissDialog and then with the text or the error. stopVoice cancels the
 * recognizer and clears the buffer.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.SpeechResultParser;

/**
 * Dictation through the speech recognizer: startRecording listens, finishVoiceListening ends the
 * speech and hands the whole recognised text to the result callback, stopVoice drops it.
 */
public class VoiceRecognizer {

    public abstract static class ResultCallback {
        /** Called once a session has ended, before its result or error. */
        public void callDismissDialog() {
        }

        public abstract void onFinalString(String text);

        public abstract void onError(SpeechError error);
    }

    public interface VolumeListener {
        void onVolume(int level);
    }

    private final SpeechRecognizer recognizer;
    private final StringBuilder text = new StringBuilder();
    private ResultCallback resultCallback;
    private VolumeListener volumeListener;

    public VoiceRecognizer(Context context) {
        // The utility is created with the app id before any recognizer is made.
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.voice_app_id));
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        // Clearing params first resets any earlier settings before the two limits are set.
        recognizer.setParameter("params", null);
        recognizer.setParameter("vad_bos", "5000");
        recognizer.setParameter("vad_eos", "5000");
    }

    public void setVolumeListener(VolumeListener listener) {
        this.volumeListener = listener;
    }

    public void startRecording() {
        // Cleared so text from a previous session does not prefix this one.
        text.setLength(0);
        recognizer.startListening(listener);
    }

    public void startRecording(ResultCallback callback) {
        resultCallback = callback;
        startRecording();
    }

    /** Ends the speech; the result goes to the callback given before. */
    public void finishVoiceListening() {
        recognizer.stopListening();
    }

    public void finishVoiceListening(ResultCallback callback) {
        resultCallback = callback;
        finishVoiceListening();
    }

    /** Drops the session; no result is delivered. */
    public void stopVoice() {
        recognizer.cancel();
        text.setLength(0);
    }

    private final RecognizerListener listener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (volumeListener != null) {
                volumeListener.onVolume(volume);
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // For example, a result "hello" followed by a last result " world" gives "hello world"
            // to onFinalString.
            text.append(SpeechResultParser.parseResult(result.getResultString()));
            // Without a callback the text is still collected but never handed on.
            if (isLast && resultCallback != null) {
                resultCallback.callDismissDialog();
                resultCallback.onFinalString(text.toString());
            }
        }

        @Override
        public void onError(SpeechError error) {
            // The error also ends the session, so the dialog callback runs before onError.
            if (resultCallback != null) {
                resultCallback.callDismissDialog();
                resultCallback.onError(error);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
}
