// Stand-in for iFlytek's voice activity detector (com.iflytek.inputmethod.asr.vad.VadEngine), not served: gives the volume (0-30) of 16-bit PCM chunks; it never reports an end of speech.
package com.iflytek.inputmethod.asr.vad;

public class VadEngine {

    private static VadEngine instance;

    private VadEngine() {
    }

    public static synchronized VadEngine getInstance() {
        if (instance == null) {
            instance = new VadEngine();
        }
        return instance;
    }

    public void reset() {
    }

    /**
     * The volume of the chunk (little-endian 16-bit samples), from 0 for silence to 30.
     */
    public int vadCheck(byte[] data, int length) {
        int samples = Math.min(length, data.length) / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        return (int) Math.round(Math.min(1.0, rms / Short.MAX_VALUE) * 30);
    }
}
