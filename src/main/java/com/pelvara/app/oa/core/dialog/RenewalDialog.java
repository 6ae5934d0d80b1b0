/*
 * Shows a centered message dialog, 70 percent of the screen wide, that only its confirm button can
 * close; the button also records a statistics event. onCreate sizes the window before inflating
 * the layout, then keeps the message view and the official_blue color in fields for later use.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;

public class RenewalDialog extends Dialog {

    TextView messageView;
    Button confirmButton;
    int officialBlue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.gravity = Gravity.CENTER;
        // The width scales with the screen, so a screen 1080 pixels wide gives 756.
        wl.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.7);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        setContentView(R.layout.dialog_renewal);
        // Together these two calls ignore back presses and outside touches, leaving the confirm
        // button as the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        messageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("M10595");
                dismiss();
            }
        });

        officialBlue = getContext().getResources().getColor(R.color.official_blue);
    }

    protected RenewalDialog() {
        super(null);
    }

    /**
     * Keeps the platform span's link styling but turns the underline off after the parent has set
     * it.
     */
    private class URLSpan extends android.text.style.URLSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
        protected URLSpan() {
            super((String) null);
        }
    }
}
