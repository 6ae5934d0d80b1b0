/*
 * Shows a floating, non-dismissable-by-outside-touch voice-input dialog whose image reflects the
 * input volume; setVolumeLevel swaps the image on each call while the dialog is showing.
 */
package com.pelvara.app.oa.report.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvara.app.oa.R;

public class VoiceInputDialog extends Dialog {

    private ImageView volumeImage;

    public VoiceInputDialog(Context context) {
        super(context, R.style.Theme_at_her);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // A fully transparent window background, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0,0,0,0)));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_voice_input_dialog);
        volumeImage = (ImageView) findViewById(R.id.mVolumeImage);
    }

    public void setVolumeLevel(int level) {
        // Returns without effect before onCreate has found the image or while the dialog is
        // hidden.
        if (!isShowing() || volumeImage == null) return;
        int resId;
        // Level buckets: 0 is silent, 1–10 low, 11–20 center, above 20 high; a negative level
        // falls into low because it is ≤ 10.
        if (level == 0) {
            resId = R.drawable.od_voice_volume_0;
        } else if (level <= 10) {
            resId = R.drawable.od_voice_volume_low;
        } else if (level <= 20) {
            resId = R.drawable.od_voice_volume_center;
        } else {
            resId = R.drawable.od_voice_volume_high;
        }
        volumeImage.setImageResource(resId);
    }
}
