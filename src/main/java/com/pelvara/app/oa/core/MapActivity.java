/*
 * Acts as a trampoline for map-based pages. Static launchers start MapActivity with a page_type
 * extra and optional caller extras. onCreate shows a dialog, builds and destroys a throwaway
 * MapView on a worker thread with its own Looper to warm up AMap, then on the UI thread starts the
 * page chosen by page_type and finishes. For-result launches set FLAG_ACTIVITY_FORWARD_RESULT so
 * the target's result reaches the original caller, since this activity closes at once.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.amap.api.maps.MapView;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.ODShowLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.SelectChatLocationActivity;
import com.pelvara.design.app.BaseActivity;
import com.qiyu.wbg.AnimUtils;

public class MapActivity extends BaseActivity {

    /**
     * 打开选择地址页面
     *
     * @param context
     * @param bundle
     */
    public static void runSelectLocationActivity(@NonNull Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        // page_type routes in startTargetPage: 1 select, 2 attendance, 3 chat select, 4 field, 5
        // outdoor show.
        intent.putExtra("page_type", 1);
        // putExtras runs after putExtra, so a bundle holding its own page_type replaces the value
        // set above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 打开选择地址页面, 返回结果到 Activity 界面
     *
     * @param context     运行在Activity 页面
     * @param bundle      参数
     * @param requestCode requestCode
     */
    public static void runSelectLocationActivityForResult(@NonNull Activity context, @Nullable Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 1);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开打卡地点界面
     *
     * @param context
     * @param bundle
     */
    public static void runOutdoorLocationActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 5);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 打开实地考察
     *
     * @param context
     * @param bundle
     */
    public static void runFieldLocationActivity(@NonNull Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 4);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * DeepLinkDispatch calls this to build the intent for that URI, so it returns the intent
     * instead of starting it.
     */
    @DeepLink("qywzk://kaoqin/sign")
    public static Intent runAttendanceActivity(@NonNull Context context) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 2);
        return intent;
    }

    /**
     * 打开聊天选择地址页面
     *
     * @param context
     */
    public static void runChatSelectLocationActivity(@NonNull Context context) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 3);
        context.startActivity(intent);
    }

    public static void runChatSelectLocationActivityForResult(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("page_type", 3);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started through the fragment so the result lands in its onActivityResult; the fragment must
     * be attached for getActivity to give a context.
     */
    public static void runChatSelectLocationActivityForResult(@NonNull Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
        intent.putExtra("page_type", 3);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dismissed in startTargetPage after a target page is started.
        showDialog();

        /**
         * 预先加载高德地图初始化相关内容
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper for the MapView created on it; loop() below
                // keeps the thread alive until the UI-thread handoff quits it.
                Looper.prepare();
                final Looper looper = Looper.myLooper();

                //初始化一个MapView
                MapView mapView = new MapView(MapActivity.this);
                //必须调用相关的生命周期函数完成对象的初始化
                mapView.onCreate(null);
                // Pausing and destroying at once discards the view; only the initialization it
                // triggered is kept.
                mapView.onPause();
                mapView.onDestroy();

                // Forwarding runs on the UI thread, and quitting the looper there lets Looper.loop
                // return so the worker thread ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        forwardAndFinish();
                        looper.quit();
                    }
                });

                // Keeps the worker thread's loop running until the handoff quits it.
                Looper.loop();
            }
        }).start();
    }

    /**
     * Finishes even when startTargetPage found no target, so an unknown page_type just closes this
     * page.
     */
    private void forwardAndFinish() {

        startTargetPage();

        finish();
    }

    private void startTargetPage() {
        // Defaults to 0 when the extra is missing, which matches no branch and starts nothing.
        int pageType = getIntent().getIntExtra("page_type", 0);

        Intent intent = null;
        if (pageType == 1) {
            intent = new Intent(this, ODSelectLocationActivity.class);
        } else if (pageType == 2) {
            intent = new Intent(this, AttendanceActivity.class);
        } else if (pageType == 3) {
            intent = new Intent(this, SelectChatLocationActivity.class);
        } else if (pageType == 4) {
            intent = new Intent(this, ODFieldLocationActivity.class);
        } else if (pageType == 5) {
            intent = new Intent(this, ODShowLocationActivity.class);
        }

        if (intent != null) {
            // getCallingActivity is non-null only for a for-result launch; forwarding hands the
            // reply duty to the target.
            if (getCallingActivity() != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            // Copies every caller extra, page_type included, to the target page.
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);

            dismissDialog();
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one in forwardAndFinish, plays this transition.
        super.finish();
        overridePendingTransition(AnimUtils.getIdentifier("push_left_in"),
                AnimUtils.getIdentifier("no_anim"));
    }

    @Override
    public void finishActivity(int requestCode) {
        // Gives finishActivity the same transition as finish.
        super.finishActivity(requestCode);
        overridePendingTransition(AnimUtils.getIdentifier("push_left_in"),
                AnimUtils.getIdentifier("no_anim"));
    }
}
