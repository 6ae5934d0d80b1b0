/*
 * Static entry points the app calls to record statistics, routed to the ActivityStatistic and
 * FragmentStatistic singletons. Activities and fragments are identified by their class's simple
 * name, which must match a name in the statistic config to be recorded. Direct events skip the
 * config and save the given string as the event id. Uploads go through ActivityStatistic, but the
 * file and buffer are shared, so events from both singletons are sent together.
 */
package com.pelvara.lib.statistic;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pelvara.lib.sdk.log.Logger;

/**
 * 实现页面埋点统计功能.
 */
public class StatisticFacade {

    public static void trackActivity(Context context) {
        trackActivityCreate(context);
    }

    public static void trackActivityCreate(Context context) {
        if (context == null) {
            Logger.w("_statistic", "unexpected error: Context is NULL");
            return;
        }
        // Contexts that are not an Activity, such as the application context, are ignored without
        // a log.
        if (context instanceof Activity) {
            ActivityStatistic.getInstance()
                    .onActivityCreate(context.getClass()
                            .getSimpleName());
        }
    }

    public static void trackFragment(Object obj) {
        if (obj == null) {
            Logger.w("_statistic", "unexpected error: Fragment is null");
            return;
        }
        // Accepts both support-library and framework fragments. Other objects are ignored.
        if (obj instanceof Fragment || obj instanceof android.app.Fragment) {
            FragmentStatistic.getInstance()
                    .onFragmentCreate(obj.getClass()
                            .getSimpleName());
        }
    }

    public static void trackEvent(String event) {
        Logger.e("_statistic", event);
        // Saved without a config lookup. An empty string records nothing.
        ActivityStatistic.getInstance()
                .saveEvent(event, System.currentTimeMillis());
    }

    public static void onDialogEvent(String event) {
        ActivityStatistic.getInstance()
                .saveEvent(event, System.currentTimeMillis());
    }

    public static void trackActivityResume(Context c) {
        if (c == null) {
            Logger.w("_statistic", "unexpected error: Context is NULL");
            return;
        }

        if (c instanceof Activity) {
            ActivityStatistic.getInstance()
                    .onActivityResume(c.getClass()
                            .getSimpleName());
        }
    }

    public static void trackActivityPause(Context c) {
        if (c == null) {
            Logger.w("_statistic", "unexpected error: Context is NULL");
            return;
        }
        if (c instanceof Activity) {
            ActivityStatistic.getInstance()
                    .onActivityPause(c.getClass()
                            .getSimpleName());
        }
    }

    public static void uploadCachedData(Context context, boolean isDeleteOnError) {
        ActivityStatistic.getInstance()
                .sendCachedData(context, isDeleteOnError);
    }

    public static void trackCustomEvent(String event) {
        Logger.e("_statistic", event);
        ActivityStatistic.getInstance()
                .saveEvent(event, System.currentTimeMillis());
    }

    public static void trackTextChange(View v, final String event) {
        ((EditText) v).addTextChangedListener(new TextChangeWatcher(new TextChangeWatcher.Listener() {
            @Override
            public void onChanged() {
                StatisticFacade.trackCustomEvent(event);
            }
        }));
    }

    public static void trackWebEvent(String event) {
        // The URL is reduced to authority plus path and matched against the "wap" list.
        ActivityStatistic.getInstance()
                .onWebEvent(event);
    }
}
