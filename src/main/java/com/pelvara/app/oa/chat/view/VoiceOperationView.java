/*
 * Builds a vertical voice-input panel from a layout, containing an input image, a wave view and a
 * status text, and hands user actions to one caller-set listener. The panel-switch and help icons
 * report clicks, and the input image reports raw touch events. Field binding happens when the view
 * is attached. Each update method looks its view up by id if binding has not run yet, so callers
 * can update the panel before it is attached. dismiss detaches the panel from its parent.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.pelvara.app.oa.R;

public class VoiceOperationView extends LinearLayout {

    /**
     * Accepted values for updateVoiceInputState; any other value leaves the input image's enabled
     * state unchanged.
     */
    public static final int TYPE_VIEW_ABLE = 1;
    public static final int TYPE_VIEW_UNABLE = 2;

    @BindView(R.id.iv_voice_input)
    ImageView voiceInputView;
    @BindView(R.id.view_voice_wave)
    VoiceWaveView voiceWaveView;
    @BindView(R.id.tv_voice_listening_status)
    TextView listeningStatusView;

    /**
     * Null until setOnVoiceOperationClickListener is called; every handler checks it, so events
     * before that are dropped.
     */
    private OperationClickListener onOperationClickListener;

    public VoiceOperationView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Attaching to root puts the layout's children straight into this LinearLayout, which the
        // vertical orientation set next then stacks.
        LayoutInflater.from(getContext()).inflate(R.layout.voice_operation, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(R.color.voice_bg));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding runs on each attach rather than in the constructor, so the bound fields are null
        // before the first attach.
        ButterKnife.bind(this);
    }

    /**
     * Precondition: the view must currently sit in a ViewGroup, because the parent is cast and
     * used with no null check.
     */
    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }

    public void updateListeningStatusView(String text, int textColor) {
        // Fallback for calls made before onAttachedToWindow has bound the fields.
        if (listeningStatusView == null) {
            listeningStatusView = (TextView) findViewById(R.id.tv_voice_listening_status);
        }
        listeningStatusView.setText(text);
        listeningStatusView.setTextColor(textColor);
    }

    public void updateVoiceInputBackground(int drawableId) {
        if (voiceInputView == null) {
            voiceInputView = (ImageView) findViewById(R.id.iv_voice_input);
        }
        voiceInputView.setBackgroundDrawable(getResources().getDrawable(drawableId));
    }

    public void updateVoiceInputState(int state) {
        if (voiceInputView == null) {
            voiceInputView = (ImageView) findViewById(R.id.iv_voice_input);
        }
        // Only the two TYPE_VIEW_ constants have an effect; for example, passing 0 changes
        // nothing.
        if (state == TYPE_VIEW_ABLE) {
            voiceInputView.setEnabled(true);
        } else if (state == TYPE_VIEW_UNABLE) {
            voiceInputView.setEnabled(false);
        }
    }

    @OnClick(R.id.iv_voice_panel_switch)
    public void inputPanelSwitch() {
        if (onOperationClickListener != null) {
            onOperationClickListener.inputPanelSwitch();
        }
    }

    @OnTouch(R.id.iv_voice_input)
    public boolean voiceInputTouch(MotionEvent event) {
        if (onOperationClickListener != null) {
            onOperationClickListener.voiceInputTouch(event);
        }
        // Returning true even without a listener consumes the touch, so the input image keeps
        // getting the later move and up events of the gesture.
        return true;
    }

    @OnClick(R.id.iv_voice_help)
    public void voiceHelpClick() {
        if (onOperationClickListener != null) {
            onOperationClickListener.voiceHelpClick();
        }
    }

    public void setOnVoiceOperationClickListener(OperationClickListener listener) {
        this.onOperationClickListener = listener;
    }

    public interface OperationClickListener {
        void inputPanelSwitch();
        void voiceInputTouch(MotionEvent event);
        void voiceHelpClick();
    }
}
