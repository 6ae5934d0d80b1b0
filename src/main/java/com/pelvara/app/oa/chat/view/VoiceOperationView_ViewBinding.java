/*
 * Connects VoiceOperationView's fields to views in a source hierarchy and wires listeners that
 * call the view's handler methods. The constructor fills the three fields, then attaches a touch
 * listener to the input image and click listeners to the switch and help icons. It keeps each
 * listened view so that unbind can remove its listener and clear the target's fields. Unbind is
 * allowed once per instance.
 */
package com.pelvara.app.oa.chat.view;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class VoiceOperationView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null marks this binding as already cleared.
   */
  private VoiceOperationView target;

  private View viewVoiceInput;

  private View viewPanelSwitch;

  private View viewVoiceHelp;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VoiceOperationView_ViewBinding(final VoiceOperationView target, View source) {
    this.target = target;

    View view;
    // The description string appears in the library's error message if the id is missing from
    // source.
    view = Utils.findRequiredView(source, R.id.iv_voice_input, "field 'voiceInputView' and method 'voiceInputTouch'");
    target.voiceInputView = Utils.castView(view, R.id.iv_voice_input, "field 'voiceInputView'", ImageView.class);
    // Kept only so unbind can remove the touch listener later.
    viewVoiceInput = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The target's return value decides whether the touch is consumed;
        // VoiceOperationView.voiceInputTouch always returns true.
        return target.voiceInputTouch(event);
      }
    });
    target.voiceWaveView = Utils.findRequiredViewAsType(source, R.id.view_voice_wave, "field 'voiceWaveView'", VoiceWaveView.class);
    target.listeningStatusView = Utils.findRequiredViewAsType(source, R.id.tv_voice_listening_status, "field 'listeningStatusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_voice_panel_switch, "method 'inputPanelSwitch'");
    viewPanelSwitch = view;
    // The debouncing base class ignores a click that comes right after another handled click, so a
    // quick double tap does not switch panels twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputPanelSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_voice_help, "method 'voiceHelpClick'");
    viewVoiceHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voiceHelpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceOperationView target = this.target;
    // A second unbind hits this check and throws, because the line below has already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voiceInputView = null;
    target.voiceWaveView = null;
    target.listeningStatusView = null;

    // Listeners are removed so the views no longer call back into the target after unbind.
    viewVoiceInput.setOnTouchListener(null);
    viewVoiceInput = null;
    viewPanelSwitch.setOnClickListener(null);
    viewPanelSwitch = null;
    viewVoiceHelp.setOnClickListener(null);
    viewVoiceHelp = null;
  }
}
