// Stand-in for AndroidMP3Recorder (com.czt.mp3recorder.MP3Recorder), not served (native LAME encoder). Plain device stand-in: a recording writes an empty file and hears nothing.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final File recordFile;

    private boolean isRecording = false;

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
        isRecording = true;
    }

    /**
     * The input volume, 0 to 2000: always 0, as no microphone is heard here.
     */
    public int getVolume() {
        return 0;
    }

    public void stop() {
        isRecording = false;
    }

    public boolean isRecording() {
        return isRecording;
    }
}
