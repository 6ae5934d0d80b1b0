package com.pelvara.lib.sdk.audio;

import android.app.Activity;
import android.widget.SeekBar;

/**
 * The audio player of the voice messages.
 */
public class VoicePlayer extends AudioPlayer {

    public VoicePlayer(Activity activity, SeekBar seekBar) {
        super(activity, seekBar);
    }
}
