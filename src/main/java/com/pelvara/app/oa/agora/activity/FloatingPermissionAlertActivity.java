/*
 * Shows a dialog that cannot be dismissed by back or by an outside touch, telling the user that
 * the floating window permission is missing, so a minimized conference call will not work. It
 * offers a help page. The activity only hosts this dialog: onCreate sets window flags and shows
 * the dialog at once, and both buttons end by finishing the activity.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;

/**
 * 显示浮窗未授权提示框
 */
public class FloatingPermissionAlertActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags let the alert appear over the lock screen, wake the screen and keep it on
        // while it is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showPermissionDialog();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that are not an Activity, such as a service or the
     * application context, start this screen.
     */
    public static void navFloatingPermissionAlertActivity(Context context) {
        Intent intent = new Intent(context, FloatingPermissionAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("浮窗权限未获取");
        builder.content("你的手机没有授权奇鱼光谱获得浮窗权限，电话会议最小化不能正常使用。");
        builder.positiveText("查看开启方法");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                // The help page URL is built from the account's HTTPS base, the HZUID cookie
                // carries the stored uid, and FLAG_M_NONE gives the web page no menu.
                WebActivity.Params params = new WebActivity.Params(
                        Account.getInstance().getSslHttpUrl() + "web-static/module/floatWindowAuth.html");
                params.setMenuFlag(WebActivity.Params.FLAG_M_NONE).
                        addCookie("HZUID", SettingsStore.getInstance().getUid()).setTitle("浮窗权限帮助页面");
                WebActivity.runActivity(FloatingPermissionAlertActivity.this, params);
                finish();
            }
        });
        builder.negativeText("我知道了");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                dialog.dismiss();
                finish();
            }
        });
        // With both cancel paths turned off, the two buttons are the only way out, and each one
        // calls finish.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.build().show();
    }
}
