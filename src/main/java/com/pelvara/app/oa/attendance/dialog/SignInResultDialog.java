/*
 * Builds the punch-result dialog from values given to the constructor and applies them in onCreate
 * once the layout exists. The state picks the message colour, and withButton picks how the dialog
 * closes: only through the confirm button, or by a tap outside or on the content.
 */
package com.pelvara.app.oa.attendance.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * The result of a punch: the time (empty for a refused punch), the message, coloured by state (0
 * recorded, 1 recorded with a notice, 2 refused). With a button the dialog stays until the button
 * is tapped; without one a tap anywhere closes it.
 */
public class SignInResultDialog extends Dialog {

    public static final int STATE_SUCCESS = 0;
    public static final int STATE_NOTICE = 1;
    public static final int STATE_FAILURE = 2;

    /**
     * Fields are final and are read only in onCreate, after the layout is inflated.
     */
    private final String title;
    private final String message;
    private final int state;
    private final boolean withButton;

    public SignInResultDialog(Activity activity, String title, String message, int state, boolean withButton) {
        super(activity, R.style.Attendance_Dialog);
        this.title = title;
        this.message = message;
        this.state = state;
        this.withButton = withButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in_result);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView messageView = (TextView) findViewById(R.id.tv_content);
        TextView button = (TextView) findViewById(R.id.tv_confirm);
        // An empty or null title hides the title view, so only the message shows.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        int color;
        // Any state other than STATE_SUCCESS or STATE_NOTICE, including values outside 0..2, gets
        // the third colour.
        if (state == STATE_SUCCESS) {
            color = R.color.kaoqin_green;
        } else if (state == STATE_NOTICE) {
            color = R.color.color_FF6432;
        } else {
            color = R.color.color_b3b3b3;
        }
        // The colour is a resource id here, so it is resolved to a colour value before use.
        messageView.setTextColor(getContext().getResources().getColor(color));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // With a button, touches outside are ignored; the back key still cancels because
        // setCancelable keeps its default.
        if (withButton) {
            setCanceledOnTouchOutside(false);
            button.setOnClickListener(close);
        } else {
            // Without a button, the dialog closes on a tap outside or on the content area, and the
            // hidden button cannot be tapped.
            setCanceledOnTouchOutside(true);
            button.setVisibility(View.GONE);
            findViewById(R.id.ll_content).setOnClickListener(close);
        }
    }
}
