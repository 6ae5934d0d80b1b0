/*
 * Links VoiceAssistantView's voiceTips field to the ListView with id lv_voice_tips inside a source
 * view, and fails if that view is missing or has another type. unbind clears the field again and
 * can succeed only once.
 */
package com.pelvara.app.oa.chat.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Voice助手界面的绑定
 */

public class VoiceAssistantView_ViewBinding implements Unbinder {
    private VoiceAssistantView target;

    @UiThread
    public VoiceAssistantView_ViewBinding(VoiceAssistantView target, View source) {
        this.target = target;
        target.voiceTips = Utils.findRequiredViewAsType(source, R.id.lv_voice_tips, "field 'voiceTips'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceAssistantView target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.voiceTips = null;
    }
}
