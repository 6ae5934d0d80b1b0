/*
 * A centred dialog, 80% of the screen wide, whose cancel button only closes it. Its confirm button
 * closes it and then starts the download through CustomerModeSwitch. It reports nothing back to
 * its caller.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * Shown when card scanning needs the card app, which is not installed, and the phone is not on
 * WiFi: the user decides whether to download the app now.
 */
public class ScanTipDialog extends Dialog {

    public ScanTipDialog(RootActivity activity) {
        super(activity, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_scan_tip);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismissing comes first so the dialog is gone before the download step starts.
                // The download call takes no arguments, so it gets no context from this dialog.
                dismiss();
                CustomerModeSwitch.downloadCamCard();
            }
        });
    }
}
