package com.iflytek.util;

/**
 * Receives the recorded audio of {@link IflyRecorder}, one buffer at a time.
 */
public interface IflyRecorderListener {
    void OnReceiveBytes(byte[] buffer, int size);
}
