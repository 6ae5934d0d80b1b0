package com.iflytek.util;

/**
 * Told by {@link IflyAudioPlay} how far playback has got.
 */
public interface IflyAudioPlayListener {
    void onCurPlayPos(int position);
}
