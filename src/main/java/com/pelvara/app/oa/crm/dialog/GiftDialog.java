/*
 * Shows a fixed message in a centred dialog that is 80% of the screen wide. Confirm only dismisses
 * it and returns nothing to the caller.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * Congratulates the user once an opportunity is won.
 */
public class GiftDialog extends Dialog {

    public GiftDialog(Activity activity) {
        super(activity, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_gift);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Truncated to whole pixels: a 720 px wide screen gives 576 px.
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }
}
