/*
 * Shows a fixed upgrade notice as an alert dialog whose only button, the positive one, closes it.
 */
package com.lanritor.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UpgradeDialog extends AlertDialog {
    public UpgradeDialog(Context context) {
        super(context);
        setTitle("升级提示");
        setMessage("亲爱的用户，开通示例办公专业版即可使用全部功能，" +
                "体验一体化移动办公的新感受。欢迎拨打客户热线：400-000-0000 " +
                "我们将安排专人为你服务。");
        setButton(AlertDialog.BUTTON_POSITIVE, "我知道了", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses this dialog directly; the dialog argument refers to the same window
                // here.
                dismiss();
            }
        });
    }
}
