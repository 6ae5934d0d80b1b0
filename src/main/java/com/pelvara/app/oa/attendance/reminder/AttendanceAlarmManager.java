/*
 * Schedules attendance reminder alarms from server data. When needSync allows it, fetchLogin
 * starts a chain of three cached requests: login, then reminder settings, then attendance
 * intervals. Each step reads the previous result back from NetCacheStore by its cache key. When
 * the interval request succeeds, the span is cached and the alarms are rebuilt, and both steps run
 * in order on one background thread. A rebuild cancels every alarm in the saved record, schedules
 * new ones and saves their times and request codes so the next cancel can find them; cancel and
 * rebuild share the class lock.
 */
package com.pelvara.app.oa.attendance.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.attendance.activity.AttendanceAlertActivity;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceAlertSetting;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.utils.AppConfig;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 负责考勤提醒的设置
 * <p/>
 * 需要进行同步的场景
 * 1. 本地没有记录同步时间
 * 2. 距上次同步已跨天
 * 3. 距上次同步超过了6小时
 */
public class AttendanceAlarmManager {

    /**
     * Double-checked locking in getInstance relies on this field being volatile, so other threads
     * see a fully built instance.
     */
    private static volatile AttendanceAlarmManager instance;
    public static final String TAG = AttendanceAlarmManager.class.getSimpleName();

    /**
     * Uses the application context, so the singleton holds no activity; every PendingIntent and
     * alarm is created against it.
     */
    private Context mContext = AppHelper.application;
    private AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    /**
     * One worker thread runs the cacheSpan, rebuild and cancel tasks in submission order, so a
     * span cached just before rebuildAlarms is already stored when the rebuild reads it.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used only for log lines, formatting epoch millis with date, time and weekday; it is called
     * from executor tasks under the class lock.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());

    public static AttendanceAlarmManager getInstance() {
        if (null == instance) {
            synchronized (AttendanceAlarmManager.class) {
                if (null == instance) {
                    instance = new AttendanceAlarmManager();
                }
            }
        }
        return instance;
    }

    private AttendanceAlarmManager() {
    }

    /**
     * Returns true when a sync is due, and in that case stores the current time as the new sync
     * time before returning, so the stamp marks the attempt rather than a successful response.
     * Three cases trigger a sync: no stored time, more than six hours since it, or different day
     * strings from DateUtils.formatDateIso for the two times.
     */
    private boolean needSync() {
        //如果发现本地数据过了"凌晨0点", 就需要需要更新一遍
        if (TextUtils.isEmpty(AppConfig.getString("cachekey_sync_time"))) {
            AppConfig.putString("cachekey_sync_time", String.valueOf(System.currentTimeMillis()));
            return true;
        } else {
            long lastTime = StringUtils.toLong(AppConfig.getString("cachekey_sync_time"));
            String lastTimeDay = DateUtils.formatDateIso(String.valueOf(lastTime));
            long nowTime = System.currentTimeMillis();
            String nowTimeDay = DateUtils.formatDateIso(String.valueOf(nowTime));
            //缓存时间最长为 6 * 60 * 60 * 1000 的缓存, 6小时
            if (nowTime - lastTime > 21600000L) {
                AppConfig.putString("cachekey_sync_time", String.valueOf(nowTime));
                return true;
            } else if (!TextUtils.isEmpty(lastTimeDay) && !TextUtils.equals(lastTimeDay, nowTimeDay)) {
                //如果超过了昨天, 需要进行同步
                AppConfig.putString("cachekey_sync_time", String.valueOf(nowTime));
                return true;
            }
        }
        return false;
    }

    /**
     * 拉取服务器的最新登录
     */
    public void fetchLogin() {
        // While needSync is false nothing is sent. Otherwise the success handler continues the
        // chain with fetchAlertSetting(true).
        if (needSync()) {
            PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/portal/wbg_app")
                    .tag(TAG)
                    .params("access_token", Account.getInstance().getAccessToken())
                    .cacheKey("cachekey_login")
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .execute(new ResponseCallback<WbgResponse<AttendanceLogin>>() {
                        @Override
                        public void onSuccess(WbgResponse<AttendanceLogin> response) {
                            fetchAlertSetting(true);
                        }
                    });
        }
    }

    /**
     * 拉取考勤配置
     */
    public void fetchAlertSetting(final boolean thenFetchInterval) {
        // Reads the login back from the cache key that the login request writes. With no cached
        // login, no request is made and the chain stops here.
        AttendanceLogin login = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        if (null != login) {
            // The token and company id come from the cached login response, not from Account.
            RequestBuilder builder = PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/user/getremind")
                    .tag(TAG)
                    .params("access_token", login.getAccess_token())
                    .params("company_id", login.getCompany_id())
                    .cacheKey("cachekey_alertsetting")
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
            builder.execute(new ResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                @Override
                public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                    // fetchLogin passes true so the interval request follows; false refreshes the
                    // settings alone.
                    if (thenFetchInterval) {
                        fetchIntervalInfo();
                    }
                }
            });
        }
    }

    /**
     * 拉取考勤时间
     */
    public void fetchIntervalInfo() {
        AttendanceLogin login = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        AttendanceAlertSetting setting = (AttendanceAlertSetting) NetCacheStore.getInstance().getData("cachekey_alertsetting");
        // Both earlier responses must be in the cache. If either is missing, no request is made
        // and the existing alarms stay as they are.
        if (null != login && null != setting) {
            PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/interval/info_ex")
                    .tag(TAG)
                    .params("access_token", login.getAccess_token())
                    .params("company_id", login.getCompany_id())
                    .params("version", "1.0.1")
                    .params("timezone", DateUtils.getTimeZoneOffsetString())
                    .cacheKey("cachekey_span")
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .execute(new ResponseCallback<WbgResponse<AttendanceSpan>>() {
                        @Override
                        public void onSuccess(WbgResponse<AttendanceSpan> response) {
                            // cacheSpan and rebuildAlarms both queue on the single executor, so
                            // response.data is stored under cachekey_span before the rebuild task
                            // reads it.
                            cacheSpan(response.data);
                            rebuildAlarms();
                        }
                    });
        }
    }

    /**
     * 将考勤时间缓存到本地
     *
     * @param span 考勤时间
     */
    public void cacheSpan(final AttendanceSpan span) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                NetCacheStore.getInstance().putData("cachekey_span", span);
            }
        });
    }

    /**
     * 重新构建闹钟
     */
    public void rebuildAlarms() {
        mExecutor.submit(new RebuildAlarmsTask());
    }

    /**
     * 取消所有闹钟
     */
    public void cancelAlarms() {
        // Only cancels the recorded alarms; the saved record and the cached responses are left as
        // they are.
        mExecutor.submit(new CancelAlarmsTask());
    }

    /**
     * 取消所有旧的提醒
     */
    private void cancelPendingIntents() {
        // Shares the class lock with RebuildAlarmsTask, so a cancel cannot interleave with a
        // rebuild that is setting alarms.
        synchronized (AttendanceAlarmManager.class) {
            Logger.log(TAG, "[考勤提醒]开始取消");
            // A PendingIntent is matched by its target and request code, not its extras. So this
            // one intent with isStart true also finds the alarms that were created for end-of-work
            // reminders.
            Intent intent = new Intent(mContext, AttendanceAlertActivity.class);
            intent.putExtra("isStart", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Map<Long, Integer> requestCodes = loadAlarmRecords();
            // No record, because alarms were never built or the load returned null, means there is
            // nothing to cancel.
            if (null != requestCodes && requestCodes.size() != 0) {
                for (Map.Entry<Long, Integer> entry : requestCodes.entrySet()) {
                    Integer requestCode = entry.getValue();
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mAlarmManager.cancel(pendingIntent);
                    Logger.log(TAG, "[考勤提醒]取消 " +
                            mDateFormat.format(entry.getKey()) + " requestCode:" +
                            requestCode);
                }
            }
        }
    }

    /**
     * 保存考勤时间
     *
     * @param requestCodes 时间戳与提醒id
     */
    private void saveAlarmRecords(Map<Long, Integer> requestCodes) {
        // Overwrites the whole record under attendance_alert_data. The map keys are reminder times
        // in epoch millis, and the values are their request codes.
        CacheEntity cacheEntity = new CacheEntity();
        cacheEntity.setKey("attendance_alert_data");
        cacheEntity.setResponseHeaders(new HttpHeaders());
        cacheEntity.setLocalExpire(-1);
        cacheEntity.setData(requestCodes);
        NetCacheStore.getInstance().saveEntity("attendance_alert_data", cacheEntity);
    }

    /**
     * Returns null when no record has ever been saved.
     */
    private Map<Long, Integer> loadAlarmRecords() {
        CacheEntity<Map<Long, Integer>> cacheEntity =
                NetCacheStore.getInstance().findByKey("attendance_alert_data");
        return cacheEntity != null ? cacheEntity.getData() : null;
    }


    /**
     * First cancels the previously recorded alarms, then schedules new ones from the cached
     * settings and span. If either cache entry is missing, the task stops after cancelling and the
     * old record stays saved.
     */
    private class RebuildAlarmsTask implements Runnable {
        @Override
        public void run() {
            synchronized (AttendanceAlarmManager.class) {
                long startMills = System.currentTimeMillis();
                Logger.log(TAG, "[考勤提醒]本地构建------------------------");
                cancelPendingIntents();//取消下
                AttendanceAlertSetting setting = (AttendanceAlertSetting) NetCacheStore.getInstance().getData("cachekey_alertsetting");
                AttendanceSpan span = (AttendanceSpan) NetCacheStore.getInstance().getData("cachekey_span");

                if (null != setting && null != span) {
                    //需要移除的提醒时间放到ablist中
                    List<AttendanceTimeInfo> time_info = span.time_info;
                    // ablist holds reminder times to skip. For each span entry whose start punch
                    // is not -1 it holds the start reminder time, and likewise the stop reminder
                    // time for the stop punch, computed with the same formulas as below so the
                    // values match exactly.
                    List<Long> ablist = new ArrayList<>();
                    if (null != time_info && time_info.size() > 0) {
                        for (AttendanceTimeInfo info : time_info) {
                            if (info.getStart_punch() != -1) {
                                // Example: a start of 09:00 with before_work 600000 gives a
                                // reminder at 08:50. The values are millis, as the comparison with
                                // currentTimeMillis below requires.
                                long rTime = info.getStart() - setting.getBefore_work();
                                ablist.add(rTime);
                                Logger.log(TAG, "[考勤上班提醒]构建移除 " + mDateFormat.format(new Date(rTime)));
                            }
                            if (info.getStop_punch() != -1) {
                                long rTime = info.getStop() + setting.getAfter_work();
                                ablist.add(rTime);
                                Logger.log(TAG, "[考勤下班提醒]构建移除 " + mDateFormat.format(new Date(rTime)));
                            }
                        }
                    }
                    //提醒时间与请求码
                    TreeMap<Long, Integer> record = new TreeMap<>();
                    //然后每天添加
                    List<AttendanceTimeInfo> list = setting.getInterval_list();
                    // One Intent is reused, with isStart and the flags set again before each
                    // getActivity, so each alarm opens the alert screen with its own kind.
                    Intent intent = new Intent(mContext, AttendanceAlertActivity.class);
                    for (AttendanceTimeInfo info : list) {
                        //当前上班提醒
                        if (setting.isBeforeWorkRemind()) {
                            long rTime = info.getStart() - setting.getBefore_work();
                            // Only reminders still in the future that are not in ablist are
                            // scheduled.
                            if (rTime > System.currentTimeMillis() && !ablist.contains(rTime)) {
                                // & binds tighter than |, so the low 28 bits of the time are kept
                                // and bit 28 is set. For example, a low int of 0xA1B2C3D4 gives
                                // 0x01B2C3D4 and then 0x11B2C3D4. Every code falls between
                                // 0x10000000 and 0x1FFFFFFF and is positive.
                                Integer requestCode = ((int) rTime) & 0x0FFFFFFF | 0x10000000;
                                intent.putExtra("isStart", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                record.put(rTime, requestCode);
                                // RTC_WAKEUP takes wall-clock millis and wakes the device at
                                // rTime.
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, rTime, pendingIntent);
                                Logger.log(TAG, "[考勤上班提醒]添加 " +
                                        mDateFormat.format(rTime) + " requestCode:" +
                                        requestCode);
                            }
                        }
                        //当前下班提醒
                        if (setting.isAfterWorkRemind()) {
                            long rTime = info.getStop() + setting.getAfter_work();
                            if (rTime > System.currentTimeMillis() && !ablist.contains(rTime)) {
                                // Uses the same code formula as the start reminder, so a start and
                                // a stop reminder at the same millisecond share one code and one
                                // record entry.
                                Integer requestCode = ((int) rTime) & 0x0FFFFFFF | 0x10000000;
                                intent.putExtra("isStart", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                record.put(rTime, requestCode);
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, rTime, pendingIntent);
                                Logger.log(TAG, "[考勤下班提醒]添加 " +
                                        mDateFormat.format(rTime) + " requestCode:" +
                                        requestCode);
                            }
                        }
                    }
                    // Saved even when empty, replacing the record whose alarms were cancelled at
                    // the start of the task.
                    saveAlarmRecords(record);//保存起来
                    long endMills = System.currentTimeMillis();
                    Logger.log(TAG, "[考勤提醒]构建耗时:" + (endMills - startMills) + "(ms)------------------------");
                }
            }
        }
    }

    private class CancelAlarmsTask implements Runnable {
        @Override
        public void run() {
            cancelPendingIntents();
        }
    }
}
