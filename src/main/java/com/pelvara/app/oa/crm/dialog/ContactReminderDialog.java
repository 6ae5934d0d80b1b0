/*
 * Shows a fixed notice in a centred dialog that is 80% of the screen wide. Its confirm button only
 * closes it, and nothing is reported back to the caller.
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
 * Tells the user that no clue contacts are left to open: a clue that was never called costs one.
 */
public class ContactReminderDialog extends Dialog {

    public ContactReminderDialog(Activity activity) {
        super(activity, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_contact_reminder);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The product is truncated to whole pixels: a 1080 px wide screen gives 864 px.
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);
        // Confirm is the way out of the dialog and carries no result.
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }
}
