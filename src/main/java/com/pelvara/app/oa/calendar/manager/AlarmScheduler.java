/*
 * Keeps one set of system alarms that open ScheduleAlertActivity when cached schedules are due.
 * rebuildAsync and cancelAsync only queue work on one background thread. A rebuild first cancels
 * every alarm it registered last time. It then groups the schedules in ScheduleCache by notice
 * time and registers one RTC_WAKEUP alarm for each time in the next two weeks that still has
 * schedules to show. The list of registered PendingIntents is the state shared between rebuild and
 * cancel, and both touch it only while holding the AlarmScheduler class lock.
 */
package com.pelvara.app.oa.calendar.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.calendar.activity.ScheduleAlertActivity;
import com.pelvara.app.oa.calendar.db.ScheduleAlertDao;
import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmScheduler {
    public static final String TAG = AlarmScheduler.class.getSimpleName();

    /**
     * Used only to print alert times in debug log lines.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());
    /**
     * These fields are set when the singleton is first built, so AppHelper.application must already
     * be non-null by then, or getSystemService fails.
     */
    private Context context = AppHelper.application;
    private AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    /**
     * A single worker thread, so cancel and rebuild tasks run one at a time, in the order they
     * were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The PendingIntents registered by the last rebuild; cancelAlarms walks this list, so anything
     * not recorded here cannot be cancelled later.
     */
    private List<PendingIntent> pendingIntents = new ArrayList<>();

    private AlarmScheduler() {
    }

    public static AlarmScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void logBuildPush(String action) {
        Logger.debug(TAG, "[日程提醒]推送构建--------------------");
    }

    /**
     * Returns at once; the cancellation runs later on the executor thread.
     */
    public void cancelAsync() {
        executor.submit(new CancelTask());
    }

    private class CancelTask implements Runnable {
        @Override
        public void run() {
            cancelAlarms();
        }
    }

    private void cancelAlarms() {
        // The same monitor is taken by RebuildTask, which calls this method while already holding
        // it; Java monitors are reentrant, so the nested call does not block.
        synchronized (AlarmScheduler.class) {
            Logger.debug(TAG, "[日程提醒]开始取消");
            for (PendingIntent pi : pendingIntents) {
                alarmManager.cancel(pi);
                Logger.debug(TAG, "[日程提醒]取消 code:" + pi.hashCode());
            }
        }
    }

    public void rebuildAsync() {
        executor.submit(new RebuildTask());
    }

    private class RebuildTask implements Runnable {
        @Override
        public void run() {
            synchronized (AlarmScheduler.class) {
                long t1 = System.currentTimeMillis();
                Logger.debug(TAG, "[日程提醒]本地构建------------------------");
                // Old alarms are cancelled before the list is cleared below, otherwise their
                // PendingIntents would be forgotten while still set.
                cancelAlarms();

                // schedules grouped by their alert time, in ascending order
                TreeMap<Long, List<ScheduleData>> map = new TreeMap<>();
                // Every day list in the cache is read; a schedule over several days is listed
                // under each of them, and its reminder goes with the entry of its first day.
                for (List<ScheduleData> list : ScheduleCache.getInstance().getDayMap().values()) {
                    for (ScheduleData data : list) {
                        if (data.getDayType() == 2 || data.getDayType() == 3) {
                            continue;
                        }
                        long alertTime = data.getNoticedAt();
                        if (map.containsKey(alertTime)) {
                            map.get(alertTime).add(data);
                        } else {
                            List<ScheduleData> sameTime = new ArrayList<>();
                            sameTime.add(data);
                            map.put(alertTime, sameTime);
                        }
                    }
                }

                pendingIntents.clear();
                // only alerts within the next 14 days are scheduled
                long limitTime = System.currentTimeMillis() + 1209600000L;
                Intent intent = new Intent(context, ScheduleAlertActivity.class);
                for (Map.Entry<Long, List<ScheduleData>> entry : map.entrySet()) {
                    long alertTime = entry.getKey();
                    // The TreeMap iterates in ascending key order, so the first time past the
                    // limit means every later key is past it too, and the loop can stop.
                    if (alertTime > limitTime) {
                        break;
                    }
                    List<ScheduleData> schedules = entry.getValue();
                    ArrayList<ScheduleData> toAddSchedules = new ArrayList<>();
                    for (ScheduleData schedule : schedules) {
                        // An alert is identified by schedule id plus the local midnight of the
                        // schedule's start, so the DAO check is per schedule per day.
                        ScheduleAlert scheduleAlert = new ScheduleAlert(schedule.getId(), DateUtils.startOfDay(schedule.getStartAt()));
                        boolean exist = ScheduleAlertDao.getInstance().exists(scheduleAlert);
                        // A schedule is shown only if its alert flag is 1, it has not already been
                        // recorded for that day, its alert time is not in the past, and IsInvited
                        // is true.
                        if (schedule.getAlert() == 1 && !exist && alertTime >= System.currentTimeMillis() && schedule.IsInvited()) {
                            toAddSchedules.add(schedule);
                        }
                    }
                    // request code derived from the alert time
                    int code = (int) alertTime;
                    // The cast keeps the low 32 bits and the mask keeps the low 28, so the code is
                    // never negative; for example 0x123456789L becomes 0x23456789, then
                    // 0x03456789.
                    code = code & 0xfffffff;
                    intent.putExtra("schedule_data", toAddSchedules);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The Intent always targets the same activity, so the request code is what
                    // tells these PendingIntents apart; FLAG_UPDATE_CURRENT makes a matching
                    // existing one take the new extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (toAddSchedules.size() > 0) {
                        pendingIntents.add(pendingIntent);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                        Logger.debug(TAG, "[日程提醒]添加 " + timeFormat.format(alertTime) + " code:" + pendingIntent.hashCode());
                    } else {
                        // When no schedule qualifies at this time, any alarm already set under the
                        // same request code is cancelled and dropped from the tracked list.
                        pendingIntents.remove(pendingIntent);
                        alarmManager.cancel(pendingIntent);
                        Logger.debug(TAG, "[日程提醒]不添加 " + timeFormat.format(alertTime) + " code:" + pendingIntent.hashCode());
                    }
                }

                long t2 = System.currentTimeMillis();
                Logger.debug(TAG, "[日程提醒]构建耗时:" + (t2 - t1) + "(ms)------------------------");
            }
        }
    }

    /**
     * INSTANCE is built once, when the JVM first initialises this holder class, which getInstance
     * triggers on its first call.
     */
    public static class SingletonHolder {
        private static AlarmScheduler INSTANCE = new AlarmScheduler();
    }
}
