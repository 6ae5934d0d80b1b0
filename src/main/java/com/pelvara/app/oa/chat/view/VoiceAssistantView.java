/*
 * A vertical panel for voice input. While it is listening it shows a "you can say" prompt with a
 * list of example phrases on a tinted background, and it goes back to a transparent background
 * when listening ends. ButterKnife fills the voiceTips field when the view is attached, so
 * showListeningView must run after attachment. updateTips must come after showListeningView,
 * because it notifies the adapter that call creates. dismiss removes the view from its parent.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.ChatPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音助手界面
 */

public class VoiceAssistantView extends LinearLayout {

    private Context mContext;
    @BindView(R.id.lv_voice_tips)
    ListView voiceTips;
    ArrayAdapter<String> adapter;

    public VoiceAssistantView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_assistant, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding on attach sets voiceTips, which stays null until then.
        ButterKnife.bind(this);
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    //显示"你可以这样说"，更换背景色
    public void showListeningView() {
        setBackgroundColor(getResources().getColor(R.color.voice_bg));
        showView(R.id.tv_voice_you_can_say);
        showView(R.id.lv_voice_tips);
        // The adapter takes the list returned by initTips, which updateTips later changes in
        // place.
        adapter = new ArrayAdapter<>(mContext, R.layout.voice_assistant_tips_item, R.id.tv_tips, initTips());
        voiceTips.setAdapter(adapter);
        // Disabled so the tips are only shown and do not react to taps.
        voiceTips.setEnabled(false);
    }

    //隐藏"你可以这样说"，取消更换背景色
    public void dismissListeningView() {
        dismissView(R.id.tv_voice_you_can_say);
        dismissView(R.id.lv_voice_tips);
        setBackgroundColor(getResources().getColor(R.color.voice_transparent_bg));
    }

    private void showView(int resId) {
        View view = findViewById(resId);
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    private void dismissView(int resId) {
        View view = findViewById(resId);
        // Only views that are currently visible get hidden.
        if (view != null && view.getVisibility() == VISIBLE) {
            view.setVisibility(GONE);
        }
    }

    List<String> tipList = new ArrayList<>();

    private List<String> initTips() {
        tipList.clear();
        tipList.add(getResources().getString(R.string.voice_send_approval));
        tipList.add(getResources().getString(R.string.voice_look_at_my_customer));
        tipList.add(getResources().getString(R.string.voice_calendar));
        tipList.add(getResources().getString(R.string.voice_call_someone));
        List<String> strings = ChatPreferences.loadVoiceTips();
        // A non-empty stored list replaces the four defaults entirely, and tipList then points to
        // that stored list, so updateTips edits it in place.
        if (strings.size() != 0) tipList = strings;
        return tipList;
    }

    public void updateTips(List<String> tips) {
        // Changes the list the ArrayAdapter holds, so notifyDataSetChanged shows the new tips
        // without a new adapter.
        tipList.clear();
        tipList.addAll(tips);
        adapter.notifyDataSetChanged();
    }
}
