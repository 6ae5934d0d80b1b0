/*
 * Asks for confirmation before a customer's owner changes to the given name. Confirm dismisses the
 * dialog and hands the checkbox state to the listener. Cancel dismisses without calling it. The
 * listener is fixed at construction and may be null.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * Asks before a customer gets a new owner, and whether the old owner stays on as a joint
 * follow-up person.
 */
public class OwnerChangeDialog extends Dialog {
    private final String newOwnerName;
    private final OnOwnerChangeConfirmedListener listener;

    public OwnerChangeDialog(Activity activity, String newOwnerName, OnOwnerChangeConfirmedListener listener) {
        super(activity, R.style.CustomerDialog);
        this.newOwnerName = newOwnerName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_owner_change);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);

        ((TextView) findViewById(R.id.tv_message)).setText("确定将客户负责人变更为" + newOwnerName + "吗？");
        // Read only when confirm is tapped, so the value sent is the box's state at that moment.
        final CheckBox addToJoint = (CheckBox) findViewById(R.id.checkbox);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Cancel only closes the dialog, so the listener never hears of a cancelled
                // change.
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog closes before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onConfirmed(addToJoint.isChecked());
                }
            }
        });
    }

    public interface OnOwnerChangeConfirmedListener {
        /**
         * isChecked is the checkbox state when confirm was tapped: true when it was ticked.
         */
        void onConfirmed(boolean isChecked);
    }
}
