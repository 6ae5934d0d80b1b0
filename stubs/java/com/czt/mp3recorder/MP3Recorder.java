// Stand-in for AndroidMP3Recorder (com.czt.mp3recorder.MP3Recorder), not served (native LAME encoder). Plain device stand-in: the device has no microphone, so a recording is silence, written as the library writes it (MP3, 44.1 kHz mono, 32 kbit/s) for as long as it ran.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    /** The library's defaults: 44100 Hz, mono, 32 kbit/s; an MPEG-1 Layer III frame holds 1152 samples. */
    private static final int SAMPLING_RATE = 44100;
    private static final int BIT_RATE = 32000;
    private static final int SAMPLES_PER_FRAME = 1152;
    private static final int FRAME_BYTES = 144 * BIT_RATE / SAMPLING_RATE;
    /** Frame header: MPEG-1, Layer III, no CRC, 32 kbit/s, 44.1 kHz, no padding, mono, original. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC4};

    private final File recordFile;

    private boolean isRecording = false;

    private long startTime;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    /**
     * Starts a recording into the file (created empty, replacing what was there).
     */
    public void start() throws IOException {
        if (isRecording) {
            return;
        }
        File parent = recordFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        new FileOutputStream(recordFile).close();
        startTime = System.currentTimeMillis();
        isRecording = true;
    }

    /**
     * The input volume, 0 to 2000: always 0, as no microphone is heard here.
     */
    public int getVolume() {
        return 0;
    }

    /**
     * Ends the recording: the file holds the silent frames of the time it ran (at least one, as
     * the encoder's flush gives).
     */
    public void stop() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        long millis = Math.max(0, System.currentTimeMillis() - startTime);
        long frames = Math.max(1, (millis * SAMPLING_RATE / 1000 + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME);
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try (FileOutputStream out = new FileOutputStream(recordFile, true)) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }
}
