/*
 * Builds the small floating call window. The constructor inflates a layout, picks a voice or video
 * background from the type code and attaches the view through BaseFloatingWindow; showText then
 * updates its label.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.BaseFloatingWindow;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class FloatingWindowView extends BaseFloatingWindow {
    private Context context;
    private int type;
    private TextView textView;

    public FloatingWindowView(Context context, int type) {
        super(context);
        // Keeps the application context, not the caller's, for inflation and screen measurement.
        this.context = context.getApplicationContext();
        this.type = type;
        updatePosition();
    }

    private void updatePosition() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.agora_floating_window, null);
        LinearLayout view = (LinearLayout) inflate.findViewById(R.id.layout_floating_background);
        textView = (TextView) inflate.findViewById(R.id.tv_floating_text);
        // Type 0 is a voice call, anything else a video call
        if (type == 0) {
            view.setBackgroundResource(R.drawable.agora_floating_voice);
        } else {
            view.setBackgroundResource(R.drawable.agora_floating_video);
        }
        // The window is attached at full screen width and one fifth of that width in height, so a
        // 1080 px wide screen gives 1080 by 216.
        attach(inflate, (int) AndroidUtils.getScreenWidth(context), (int) AndroidUtils.getScreenWidth(context) / 5);
    }

    /**
     * Null or empty text is ignored, so the previous label stays.
     */
    public void showText(String text) {
        if (textView != null && !TextUtils.isEmpty(text))
            textView.setText(text);
    }
}
