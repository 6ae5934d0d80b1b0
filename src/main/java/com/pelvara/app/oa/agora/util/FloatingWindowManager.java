/*
 * Shows one floating call window over other apps, or sends the user to grant overlay permission.
 * init stores the context and reads the session type once, and it must come before show, which
 * uses both. While the window is showing, handler refreshes its text every second. Tapping the
 * window or calling dismiss stops the refresh and hides the window.
 */
package com.pelvara.app.oa.agora.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.activity.FloatingPermissionAlertActivity;
import com.pelvara.app.oa.agora.view.FloatingWindowView;
import com.pelvara.app.oa.core.views.BaseFloatingWindow;

import java.lang.reflect.Field;

public class FloatingWindowManager {

    private static FloatingWindowManager instance;
    private Context context;
    private FloatingWindowView floatingView;
    private int mode;

    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The mode is read only here, so a later change of session type needs another init.
        mode = AgoraCallManager.getInstance().getSessionType();
    }


    public void show() {
        if (OverlayPermission.canDrawOverlays(context)) {
            // A second show while a window exists does nothing, so only one window and one refresh
            // loop run.
            if (!isShowing()) {
                floatingView = new FloatingWindowView(context, mode);
                floatingView.show();
                floatingView.setListener(new BaseFloatingWindow.FloatingWindowListener() {
                    @Override
                    public void onDragStart() {
                    }

                    @Override
                    public void onDragEnd() {
                    }

                    @Override
                    public void onClick(View view) {
                        // Any tap closes the window; drags are ignored.
                        dismiss();
                    }
                });
                handler.sendEmptyMessage(1);
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // The settings action name is read from Settings by reflection, and the page
                    // is opened for this package.
                    Field declaredField = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                    Intent intent = new Intent(declaredField.get(null).toString());
                    // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context
                    // that is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Below Android 6.0 an in-app alert activity is shown instead.
                FloatingPermissionAlertActivity.navFloatingPermissionAlertActivity(context);
            }
        }
    }

    public void dismiss() {
        // Removing message 1 stops the loop, which would otherwise repost itself every second.
        if (handler != null)
            handler.removeMessages(1);
        if (floatingView != null) {
            floatingView.hide();
            floatingView = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (floatingView != null) {
                    String durationText = "";
                    // An empty or zero duration shows the waiting text in place of a time.
                    if ("".equals(durationText) || "00:00:00".equals(durationText)) {
                        floatingView.showText("等待对方接听");
                    } else {
                        floatingView.showText(durationText);
                    }
                }
                // The next tick is scheduled even when the view is gone; only dismiss removes it.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    private boolean isShowing() {
        return floatingView != null;
    }

}
