/*
 * Keeps an in-memory calendar of schedules for a date range, backed by ScheduleDao and the
 * "schedule" REST endpoints. Each server response is handled in parseNetworkResponse: the
 * schedules are written to storage and indexed by id into singleSchedules or repeatSchedules as
 * per-day copies. rebuildDayIndex then flattens both maps into dayScheduleMap, expanding repeating
 * schedules into dated occurrences between rangeStart and rangeEnd. Views read through
 * getDaySchedules, which widens the range and fetches a further page when asked for a day outside
 * it. refreshViews notifies RefreshListeners, the ScheduleListener and AlarmScheduler, and
 * syncState is posted on EventBus and stops fetches from overlapping. Changes to the maps run
 * under this instance's monitor, through synchronized methods or blocks.
 */
package com.pelvara.app.oa.calendar.manager;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.calendar.db.ScheduleDao;
import com.pelvara.app.oa.calendar.event.IntHolder;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleHoliday;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

public class ScheduleCache {
    public static final String TAG = ScheduleCache.class.getSimpleName();

    /**
     * Both bounds stay zero until syncSchedules sets them; while either is zero getDaySchedules
     * returns null and never starts a page fetch.
     */
    private long rangeStart = 0L; // 起始日期
    private long rangeEnd = 0L; // 结束日期

    /**
     * Non-repeating schedules by id, each mapping a dayKey to the copy shown on that day. A
     * multi-day schedule has one entry per day, in day order, whose dayType marks the first (1),
     * middle (3) or last (2) day; a one-day schedule has a single entry with dayType 0.
     */
    private Map<String, LinkedHashMap<String, ScheduleData>> singleSchedules = new HashMap<>();
    /**
     * Repeating schedules in the same shape, but holding only the days of the first occurrence;
     * expandRepeats turns them into dated occurrences each time rebuildDayIndex runs.
     */
    private Map<String, LinkedHashMap<String, ScheduleData>> repeatSchedules = new HashMap<>();

    /**
     * Fully derived from the two maps above and cleared on every rebuildDayIndex, so anything put
     * here directly is lost on the next rebuild; getDaySchedules hands out these lists and sorts
     * them in place.
     */
    private Map<String, List<ScheduleData>> dayScheduleMap = new HashMap<>(); // 日程按天缓存
    private List<RefreshListener> refreshCallbacks = new ArrayList<>(); // 日历视图刷新回调列表
    /**
     * 0 before any fetch, 1 while a fetch runs, 2 after success, 3 after failure or a response
     * without data. Each change is posted as an IntHolder except the 3 set inside
     * parseNetworkResponse.
     */
    private AtomicInteger syncState = new AtomicInteger(0);

    /**
     * Single receiver of today's schedules from refreshViews; setListener replaces it and reset
     * clears it.
     */
    private ScheduleListener listener;

    /**
     * Holder class: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static ScheduleCache instance = new ScheduleCache();
    }

    private ScheduleCache() {
    }

    public static ScheduleCache getInstance() {
        return ScheduleCache.InstanceHolder.instance;
    }

    /**
     * Starts a full sync: marks state 1, fixes the range, shows stored schedules first, then
     * fetches the whole range from the server. Returns at once when schedules are disabled for the
     * product or a fetch is already running.
     */
    public void syncSchedules(){
        if (ProductVersionConfig.isScheduleDisable()) return;
        if (1 == syncState.get()) return;
        syncState.set(1);
        EventBus.getDefault().post(new IntHolder(1));
        // Index 0 is the start and index 1 the end; these bounds decide which repeat occurrences
        // expandRepeats produces and which days getDaySchedules serves without paging.
        long[] syncRange = CalendarUtil.calSyncStartAndEnd();
        rangeStart = syncRange[0];
        rangeEnd = syncRange[1];
        final HashMap<String,String> params = new HashMap<>();
        params.put("startAt",String.valueOf(rangeStart));
        params.put("endAt",String.valueOf(rangeEnd));
        // The stored schedules are loaded in the background first, so views can show cached data
        // before the network response arrives. The continuation then runs on the executor passed
        // as Task.UI_THREAD_EXECUTOR.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                reloadFromStore();
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Runs while syncState is still 1, so the getDaySchedules call inside refreshViews
                // cannot start a page fetch.
                refreshViews();
                loadAllSchedules(params);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 加载所有日程
     */
    public void loadAllSchedules(HashMap<String, String> params) {
        // The cache work happens in parseNetworkResponse, so the maps are rebuilt before onSuccess
        // refreshes the views; onSuccess and onError then publish state 2 or 3.
        PelvaraRestClient.getWithListener(TAG, "schedule", params, new ResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
            @Override
            public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
                WbgResponse<WbgListModel<ScheduleData>> result = super.parseNetworkResponse(response);
                // A response without data sets state 3 and stores nothing; the existing maps and
                // stored rows are kept.
                if (result.data == null) {
                    syncState.set(3);
                    return null;
                } else {
                    long startMs = System.currentTimeMillis();
                    List<ScheduleData> schedules = result.data.items;
                    for (ScheduleData data : schedules) {
                        ScheduleData.buildData(data);
                    }
                    // Clearing and refilling happen under the same monitor as getDaySchedules, so
                    // a reader never sees the maps empty between the two steps.
                    synchronized (ScheduleCache.this) {
                        singleSchedules.clear();
                        repeatSchedules.clear();
                        dayScheduleMap.clear();
                        // replaceAllSchedules also wipes ScheduleDao before inserting, so
                        // schedules missing from this response disappear from storage as well.
                        replaceAllSchedules(schedules);
                    }
                    long endMs = System.currentTimeMillis();
                    // The counts are of schedule ids in each map, not of days or occurrences.
                    Logger.log(TAG,String.format(Locale.getDefault(),"[日程缓存]全量构建%d条单条日程,%d条重复日程缓存，耗时%d(ms)!",singleSchedules.size(),repeatSchedules.size(),endMs-startMs));
                    return result;
                }
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> response) {
                // refreshViews runs before the state becomes 2, so its getDaySchedules call cannot
                // trigger paging from inside this callback.
                refreshViews();
                syncState.set(2);
                EventBus.getDefault().post(new IntHolder(syncState.get()));
                Logger.log(TAG, "[日程同步]全量同步成功");
            }

            @Override
            public void onError(String status, String description) {
                syncState.set(3);
                EventBus.getDefault().post(new IntHolder(syncState.get()));
                Logger.log(TAG, "[日程同步]全量同步失败:" + description);
            }
        });
    }

    /**
     * 加载日程到Layer
     */
    public void loadLayerData(final ListLayer listLayer,String startAt,String endAt) {
        // Fetches schedules for a layer's window without touching this cache; nothing from the
        // response is stored here, and onFinish only asks the layer to refresh itself.
        HashMap<String, String> param = new HashMap<>();
        param.put("startAt", startAt);
        param.put("endAt", endAt);

        PelvaraRestClient.getWithJsonCallback(AppHelper.application, "schedule", param, new ResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {

            @Override
            public void onFinish() {
                listLayer.refreshData();
            }
        });
    }

    /**
     * 创建日程
     */
    public void createSchedule(ScheduleData data,final ScheduleCallback callback){
        // A null schedule sends nothing, and the callback is never called.
        if (data != null) {
            PelvaraRestClient.postWithJsonCallback(AppHelper.application, "schedule", null, ScheduleData.buildCreateString(data), new ResponseCallback<WbgResponse<ScheduleData>>() {

                @Override
                public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                    long startMs = System.currentTimeMillis();
                    WbgResponse<ScheduleData> data = super.parseNetworkResponse(response);
                    // buildData may return null, in which case the cache is left as it was;
                    // otherwise the invite status is set to 1, the same value updateSchedule sets,
                    // before the schedule is saved and indexed.
                    ScheduleData schedule = ScheduleData.buildData(data.data);
                    if(schedule != null){
                        schedule.setInviteStatus(1);
                        updateCachedSchedule(schedule);
                    }
                    long endMs = System.currentTimeMillis();
                    Logger.log(TAG, String.format(Locale.getDefault(), "[日程缓存]添加1条日程，耗时%d(ms)!", endMs - startMs));
                    return data;
                }

                @Override
                public void onSuccess(WbgResponse<ScheduleData> response) {
                    // The views refresh before the caller hears of success, so the caller's
                    // callback already finds the new schedule in the cache.
                    refreshViews();
                    callback.onScheduleSuccess(response.data);
                }

                @Override
                public void onError(String status, String description) {
                    callback.onScheduleError(status,description);
                }
            });
        }
    }

    /**
     * 收到推送，新建、更新、删除、拒绝后重新加载
     */
    public void handlePush(final String scheduleId){
        // Refetches the one schedule named by a push and mirrors the server's answer in the cache;
        // an empty id is only logged.
        Logger.log(TAG,"[日程推送]推送到来 ---- "+scheduleId);
        if (!TextUtils.isEmpty(scheduleId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("direct", "true");
            PelvaraRestClient.getWithJsonCallback(AppHelper.application, "schedule/" + scheduleId, params, new ResponseCallback<WbgResponse<ScheduleData>>() {
                @Override
                public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                    long startMs = System.currentTimeMillis();
                    WbgResponse<ScheduleData> data = super.parseNetworkResponse(response);
                    // Status 40012 removes the cached schedule. Status 0 with invite status 2 also
                    // removes it; status 0 otherwise saves and reindexes the returned schedule.
                    // Any other status leaves the cache alone.
                    int statusCode = StringUtils.toInt(data.status);
                    //删除
                    if (statusCode == 40012) {
                        deleteCachedSchedule(scheduleId);
                        long endMs = System.currentTimeMillis();
                        Logger.log(TAG,String.format(Locale.getDefault(), "[日程推送]删除一条日程,id:%s,耗时%d(ms)", scheduleId, endMs - startMs));
                    } else if (statusCode == 0) {
                        ScheduleData schedule = ScheduleData.buildData(data.data);
                        if (schedule != null) {
                            //拒绝
                            if (schedule.getInviteStatus() == 2) {
                                deleteCachedSchedule(scheduleId);
                                long endMs = System.currentTimeMillis();
                                Logger.log(TAG,String.format(Locale.getDefault(), "[日程推送]拒绝一条日程,id:%s,耗时%d(ms)", scheduleId, endMs - startMs));
                            } else {
                                //新建、更新
                                updateCachedSchedule(schedule);
                                long endMs = System.currentTimeMillis();
                                Logger.log(TAG,String.format(Locale.getDefault(), "[日程推送]推送一条日程,id:%s,耗时%d(ms)", scheduleId, endMs - startMs));
                            }
                        }
                    }
                    return data;
                }
                @Override
                public void onFinish() {
                    // onFinish refreshes whatever the outcome, so delete, refusal and update paths
                    // all reach the views.
                    refreshViews();
                }
            });
        }
    }

    /**
     * 修改日程
     */
    public void updateSchedule(final ScheduleData schedule,final long startTime,final int operateType,final ScheduleCallback callback){
        // operateType and startTime choose which occurrences of a repeating schedule the edit
        // covers; updateOccurrence applies the same choice to the cache.
        if (schedule != null) {
            String postString = ScheduleData.buildUpdatePostString(schedule, startTime, operateType);
            PelvaraRestClient.putWithJsonCallback(AppHelper.application, "schedule/" + schedule.getId(), null, postString, new ResponseCallback<WbgResponse<ScheduleData>>() {
                @Override
                public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                    long startMs = System.currentTimeMillis();
                    WbgResponse<ScheduleData> data = super.parseNetworkResponse(response);
                    ScheduleData scheduleData = ScheduleData.buildData(data.data);
                    if (scheduleData != null) {
                        scheduleData.setInviteStatus(1);
                        // The cache is looked up by the id of the schedule the caller edited, not
                        // by the returned one; updateOccurrence uses it to find the cached entry
                        // to cut back or replace.
                        updateOccurrence(schedule.getId(), startTime, operateType, scheduleData);
                    }
                    long endMs = System.currentTimeMillis();
                    Logger.log(TAG, String.format(Locale.getDefault(), "[日程缓存]更新1条日程，耗时%d(ms)!", endMs - startMs));
                    return data;
                }

                @Override
                public void onSuccess(WbgResponse<ScheduleData> response) {
                    refreshViews();
                    callback.onScheduleSuccess(response.data);
                }

                @Override
                public void onError(String status, String description) {
                    callback.onScheduleError(status,description);
                }
            });
        }
    }

    /**
     * 删除日程
     */
    public void deleteSchedule(final int operateType,final long startTime,final boolean act,final ScheduleData schedule,final ScheduleCallback callback){
        if (schedule != null) {
            String postString = ScheduleData.buildDeletePostString(operateType, startTime, act);
            // The cache changes only when the response status is "0"; removeOccurrence then drops
            // this occurrence or the following ones according to operateType.
            PelvaraRestClient.deleteWithJsonCallback(AppHelper.application, "schedule/" + schedule.getId(), null, postString, new ResponseCallback<WbgResponse<Boolean>>() {
                @Override
                public WbgResponse<Boolean> parseNetworkResponse(Response response) throws Exception {
                    long startMs = System.currentTimeMillis();
                    WbgResponse<Boolean> data = super.parseNetworkResponse(response);
                    if ("0".equals(data.status)) {
                        removeOccurrence(startTime, operateType, schedule.getId());
                    }
                    long endMs = System.currentTimeMillis();
                    Logger.log(TAG, String.format(Locale.getDefault(), "[日程缓存]删除1条日程，耗时%d(ms)!", endMs - startMs));
                    return data;
                }

                @Override
                public void onSuccess(WbgResponse<Boolean> response) {
                    refreshViews();
                    // Success reports the schedule the caller passed in, since this response body
                    // is only a Boolean.
                    callback.onScheduleSuccess(schedule);
                }

                @Override
                public void onError(String status, String description) {
                    callback.onScheduleError(status,description);
                }
            });
        }
    }

    /**
     * 接受邀请
     */
    public void acceptInvite(final String scheduleId,final int operateType,final long startTime,final ScheduleCallback callback){
        // The schedule returned by the server replaces any cached copy in full; operateType and
        // startTime shape only the request body here.
        PelvaraRestClient.putBuilder(String.format("schedule/%s/invite/accept", scheduleId)).tag(AppHelper.application)
                .jsonBody(ScheduleData.buildAcceptPostString(operateType, startTime)).execute(new ResponseCallback<WbgResponse<ScheduleData>>() {
            @Override
            public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                long startMs = System.currentTimeMillis();
                WbgResponse<ScheduleData> data = super.parseNetworkResponse(response);
                ScheduleData schedule = ScheduleData.buildData(data.data);
                if(schedule != null) {
                    updateCachedSchedule(schedule);
                }
                long endMs = System.currentTimeMillis();
                Logger.log(TAG, String.format(Locale.getDefault(), "[日程缓存]接受1条日程，耗时%d(ms)!", endMs - startMs));
                return data;
            }
            @Override
            public void onSuccess(WbgResponse<ScheduleData> response) {
                refreshViews();
                callback.onScheduleSuccess(response.data);
            }

            @Override
            public void onError(String status, String description) {
                callback.onScheduleError(status,description);
            }
        });
    }

    /**
     * 拒绝邀请
     */
    public void refuseInvite(final String scheduleId,final int operateType,final long startTime,final ScheduleCallback callback){
        // Refusing drops from the cache only the occurrences chosen by operateType and startTime,
        // under the id given here; the returned body just has to build to a non-null schedule.
        PelvaraRestClient.putBuilder(String.format("schedule/%s/invite/refuse", scheduleId)).tag(AppHelper.application)
                .jsonBody(ScheduleData.buildRefusePostString(operateType, startTime)).execute(new ResponseCallback<WbgResponse<ScheduleData>>() {
            @Override
            public WbgResponse<ScheduleData> parseNetworkResponse(Response response) throws Exception {
                long startMs = System.currentTimeMillis();
                WbgResponse<ScheduleData> data = super.parseNetworkResponse(response);
                ScheduleData schedule = ScheduleData.buildData(data.data);
                if(schedule != null){
                    removeOccurrence(startTime, operateType, scheduleId);
                }
                long endMs = System.currentTimeMillis();
                Logger.log(TAG, String.format(Locale.getDefault(), "[日程缓存]拒绝1条日程，耗时%d(ms)!", endMs - startMs));
                return data;
            }

            @Override
            public void onSuccess(WbgResponse<ScheduleData> response) {
                refreshViews();
                callback.onScheduleSuccess(response.data);
            }

            @Override
            public void onError(String status, String description) {
                callback.onScheduleError(status,description);
            }
        });
    }

    /**
     * 获取日历上显示的假期的数据
     */
    public void loadHolidays() {
        // Holidays are fetched with the response cache key schedule_holiday, and each item
        // completes itself through fillData; nothing is kept in this class.
        PelvaraRestClient.getBuilder("schedule/holiday").tag(AppHelper.application).cacheKey("schedule_holiday")
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ScheduleHoliday>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ScheduleHoliday>> response) {
                        if (response.data != null) {
                            for (ScheduleHoliday holiday : response.data.items) {
                                holiday.fillData();
                            }
                        }
                    }
                });
    }

    //从存储区重新加载所有日程
    private synchronized void reloadFromStore(){
        // Indexes every stored row on top of whatever the maps already hold, then rebuilds the day
        // index. It runs on a background thread from syncSchedules, and the monitor orders it
        // against UI reads.
        indexSchedules(ScheduleDao.getInstance().getAllSchedules());
        rebuildDayIndex();
    }

    //全量更新日程
    private synchronized void replaceAllSchedules(List<ScheduleData> schedules){
        // Storage is cleared first so the table holds exactly this list; the caller clears the
        // in-memory maps.
        ScheduleDao.getInstance().clearAll();
        ScheduleDao.getInstance().insertAll(schedules);
        indexSchedules(schedules);
        rebuildDayIndex();
    }

    //分页获取更新
    private synchronized void addSchedules(List<ScheduleData> schedules){
        // Merges one page: saveAll writes the rows and indexSchedule overwrites per-day entries by
        // id, so schedules outside this page stay cached.
        ScheduleDao.getInstance().saveAll(schedules);
        indexSchedules(schedules);
        rebuildDayIndex();
    }

    /**
     * The id is removed from both maps before reindexing because an edit can turn a single
     * schedule into a repeating one or shorten it; indexSchedule on its own only adds or
     * overwrites days, so old days would remain.
     */
    private synchronized void updateCachedSchedule(ScheduleData schedule){
        ScheduleDao.getInstance().save(schedule);
        String scheduleId = schedule.getId();
        if(singleSchedules.containsKey(scheduleId)){
            singleSchedules.remove(scheduleId);
        }
        if(repeatSchedules.containsKey(scheduleId)){
            repeatSchedules.remove(scheduleId);
        }
        indexSchedule(schedule);
        rebuildDayIndex();
    }

    private synchronized void deleteCachedSchedule(String scheduleId){
        // Removes the row and both map entries; an id that is not cached changes nothing in
        // memory.
        ScheduleDao.getInstance().deleteById(scheduleId);
        if(singleSchedules.containsKey(scheduleId)){
            singleSchedules.remove(scheduleId);
        }
        if(repeatSchedules.containsKey(scheduleId)){
            repeatSchedules.remove(scheduleId);
        }
        rebuildDayIndex();
    }

    //operateType 1-此次 2-以后
    private synchronized void removeOccurrence(long startTime,int operateType,String scheduleId){
        // A non-repeating schedule is removed whole whatever operateType says. For a repeating
        // one, the stored row is read back, changed and reindexed. An id found in neither map
        // changes nothing.
        if(singleSchedules.containsKey(scheduleId)){ //单一日程
            ScheduleDao.getInstance().deleteById(scheduleId);
            singleSchedules.remove(scheduleId);
            rebuildDayIndex();
        }else if(repeatSchedules.containsKey(scheduleId)){ //重复日程
            // The id is dropped before reindexing so indexSchedule rebuilds its days from the
            // edited row instead of merging into the old ones.
            repeatSchedules.remove(scheduleId);
            ScheduleData repeatSchedule = ScheduleDao.getInstance().findById(scheduleId);
            switch (operateType){
                case 1: //此次
                    // For "this occurrence" the start of the day is stored, as in
                    // updateOccurrence.
                    repeatSchedule.addRepeatExcludeTime(DateUtils.startOfDay(startTime));
                    ScheduleDao.getInstance().update(repeatSchedule);
                    indexSchedule(repeatSchedule);
                    rebuildDayIndex();
                    break;
                case 2: //以后
                    repeatSchedule.setRepeatEndAt(startTime); //重置结束时间，相当于删除以后的重复日程
                    ScheduleDao.getInstance().update(repeatSchedule);
                    indexSchedule(repeatSchedule);
                    rebuildDayIndex();
                    break;
            }
        }
    }

    /**
     * For a single schedule the new version replaces the old one. For a repeating one the original
     * keeps its id and is cut back, while the new version is saved and indexed next to it: option
     * 1 excludes the edited day and option 2 ends the series at the start of startTime's day.
     */
    private synchronized void updateOccurrence(String scheduleId,long startTime,int operateType,ScheduleData updateSchedule){
        if(singleSchedules.containsKey(scheduleId)){ //单一日程
            ScheduleDao.getInstance().save(updateSchedule);
            // The old id is removed before indexing the new version, so days it no longer covers
            // disappear.
            singleSchedules.remove(scheduleId);
            indexSchedule(updateSchedule);
            rebuildDayIndex();
        }else if(repeatSchedules.containsKey(scheduleId)){ //重复日程
            repeatSchedules.remove(scheduleId);
            ScheduleData repeatSchedule = ScheduleDao.getInstance().findById(scheduleId);
            switch (operateType){
                case 1: //此次
                    repeatSchedule.addRepeatExcludeTime(DateUtils.startOfDay(startTime));
                    ScheduleDao.getInstance().update(repeatSchedule);
                    ScheduleDao.getInstance().save(updateSchedule);
                    indexSchedule(repeatSchedule);
                    indexSchedule(updateSchedule);
                    rebuildDayIndex();
                    break;
                case 2: //以后
                    repeatSchedule.setRepeatEndAt(DateUtils.startOfDay(startTime)); //更新结束时间
                    ScheduleDao.getInstance().update(repeatSchedule);
                    ScheduleDao.getInstance().save(updateSchedule);
                    indexSchedule(repeatSchedule);
                    indexSchedule(updateSchedule);
                    rebuildDayIndex();
                    break;
            }

        }else{
            //日程未缓存
            updateCachedSchedule(updateSchedule);
        }
    }

    private synchronized void indexSchedules(List<ScheduleData> schedules){
        // A null or empty list leaves the maps untouched.
        if(schedules == null || schedules.isEmpty()) return;
        for(ScheduleData data : schedules){
            indexSchedule(data);
        }
    }

    private synchronized void indexSchedule(ScheduleData schedule){
        // Splits one schedule into per-day copies. calendar is moved to the last millisecond of
        // the start day, and an end before that instant makes it a one-day schedule.
        if(schedule == null || schedule.getId() == null || TextUtils.isEmpty(schedule.getId())) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(schedule.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        int[] ymdArray = toYmdArray(calendar);
        // Edge case: an end of exactly 23:59:59.999 on the start day is not smaller, so it takes
        // the multi-day branch; the loop never runs, and the last-day copy overwrites the first,
        // leaving one entry with dayType 2.
        if (schedule.getEndAt() < calendar.getTimeInMillis()) {//单日日程
            ScheduleData single = ScheduleData.builder(schedule);
            single.setDayType(0);
            putIndexed(single,ymdArray);
        } else {//多日日程，每天一个实例，但dayType不同
            ScheduleData first = ScheduleData.builder(schedule);
            first.setDayType(1);
            putIndexed(first,ymdArray);
            // Example: start Monday 10:00, end Wednesday 12:00. calendar goes Monday 23:59 to
            // Tuesday 23:59 (middle copy) and then to Wednesday 23:59 (middle copy), where 12:00
            // is no longer later, so the loop ends on Wednesday.
            while(schedule.getEndAt() > calendar.getTimeInMillis()){
                calendar.add(Calendar.DATE, 1);
                int[] array = toYmdArray(calendar);
                ScheduleData middle = ScheduleData.builder(schedule);
                middle.setDayType(3);
                putIndexed(middle,array);
            }
            // The last-day copy goes on calendar's final day, overwriting the middle copy the loop
            // placed there; LinkedHashMap keeps the key's first position, so the days stay in
            // order: 1, 3, …, 2.
            int[] lastArray = toYmdArray(calendar);
            ScheduleData last = ScheduleData.builder(schedule);
            last.setDayType(2);
            putIndexed(last,lastArray);
        }
    }

    /**
     * Not synchronized itself; every caller holds the monitor. The repeat flag chooses the map,
     * and an inner map is created with its first day.
     */
    private void putIndexed(ScheduleData schedule,int[] ymdArray){
        if (schedule.isRepeatSchedule()) {
            LinkedHashMap<String, ScheduleData> innerMap = repeatSchedules.get(schedule.getId());
            if(innerMap == null){
                innerMap = new LinkedHashMap<>();
                repeatSchedules.put(schedule.getId(),innerMap);
            }
            innerMap.put(dayKey(ymdArray[0], ymdArray[1], ymdArray[2]), schedule);
        } else { //无重复日程
            LinkedHashMap<String, ScheduleData> innerMap = singleSchedules.get(schedule.getId());
            if(innerMap == null){
                innerMap = new LinkedHashMap<>();
                singleSchedules.put(schedule.getId(),innerMap);
            }
            innerMap.put(dayKey(ymdArray[0], ymdArray[1], ymdArray[2]), schedule);
        }
    }

    /**
     * Recomputes dayScheduleMap from scratch: single-schedule copies go under their own day keys,
     * and repeating ones are expanded over the current range. Every change to the cache calls
     * this, so its cost grows with the number of schedules and occurrences in range.
     */
    private synchronized void rebuildDayIndex(){
        dayScheduleMap.clear();
        for(HashMap<String, ScheduleData> dayMap : singleSchedules.values()){
             for(String key : dayMap.keySet()){ //1970_9_20
                 addToDay(key,dayMap.get(key));
             }
        }
        for(HashMap<String, ScheduleData> dayMap : repeatSchedules.values()){
            // An exception from the checks in expandRepeats ends the rebuild here with
            // dayScheduleMap only partly filled.
            expandRepeats(dayMap);
        }
    }

    private void addToDay(String key,ScheduleData data){
        List<ScheduleData> daySchedules = dayScheduleMap.get(key);
        if(daySchedules == null){
            daySchedules = new ArrayList<>();
            dayScheduleMap.put(key,daySchedules);
        }
        daySchedules.add(data);
    }

    private void expandRepeats(Map<String, ScheduleData> dayMap){
        // dayMap always holds at least one entry, because putIndexed creates it together with its
        // first put, so next() has a value. The start day's copy carries the repeat rules used
        // below.
        ScheduleData holder = dayMap.values().iterator().next();
        if (holder.getRepeatFrequency() <= 0) {
            throw new IllegalArgumentException("repeatFrequency can not be a negative number or zero");
        } else if (holder.getRepeatEndType() == 2 && holder.getRepeatMaxNums() < 0) {
            throw new IllegalArgumentException("repeatMaxNums can not be a negative number");
        } else if (holder.getRepeatEndType() == 1 && holder.getRepeatEndTime() <= 0) {
            throw new IllegalArgumentException("repeatEndTime can not be a negative number");
        }
        // occurrence is the start time being considered; currentN counts steps from
        // firstOccurrence and becomes each copy's currentN.
        long occurrence = holder.getStartAt();
        long firstOccurrence = holder.getStartAt();
        int repeatType = holder.getRepeatType();
        int repeatFrequency = holder.getRepeatFrequency();
        // The last start allowed keeps a whole occurrence inside the repeat end: with a repeat end
        // at 18:00 and a one-hour duration, starts up to 17:00:01 still count.
        long repeatEndTime = holder.getRepeatEndAt() - holder.getScheduleDuration() + 1000L;
        int currentN = 0;
        List<Integer> weekRepeatDays = holder.getRepeatStartTimeNums();
        // For weekly repeats, a first start that is not one of the times in
        // getRepeatStartTimeMills gets special handling. It is emitted on its own with currentN 0
        // only when it lies after rangeStart, and in both cases occurrence then moves on through
        // addWeeksOnDaysFrom.
        if (repeatType == 2) {
            List<Long> startTimeMills = holder.getRepeatStartTimeMills();
            if (!startTimeMills.contains(occurrence)){
                if(occurrence <= rangeStart){
                    occurrence = DateUtils.addWeeksOnDaysFrom(repeatFrequency,occurrence,weekRepeatDays);
                }else{ //起始时间晚于区间起点,需先存储首次日程
                    int dayOffset = 0;
                    for(ScheduleData data : dayMap.values()){
                        ScheduleData firstWeek = ScheduleData.builder(data);
                        firstWeek.setCurrentN(0);
                        firstWeek.setStartAt(occurrence);
                        firstWeek.setEndAt(data.getScheduleDuration()+occurrence);
                        firstWeek.setNoticedAt(data.getNoticedAt()+occurrence-data.getStartAt());
                        addToDay(dayKeyOf(DateUtils.addDays(firstWeek.getStartAt(), dayOffset++)),firstWeek);
                    }
                    occurrence = DateUtils.addWeeksOnDaysFrom(repeatFrequency,occurrence,weekRepeatDays);
                }
            }
        }
        //跳转至刷新区间的第一个日程
        while(occurrence <= rangeStart){
            // Skipped occurrences still advance currentN, so the first one emitted keeps its index
            // counted from the first occurrence.
            occurrence = nextRepeatTime(repeatType,currentN,repeatFrequency,firstOccurrence,occurrence,weekRepeatDays);
            currentN++;
        }
        //当前的occurrence在刷新区间内，处理当前的日程，然后occurrence再进行迭代直到超出区间
        while(occurrence <= rangeEnd && occurrence <= repeatEndTime){
            // The exclusion is looked up by CalendarUtil.getTimeOfZeroInMillis of the occurrence,
            // while exclusions are written with DateUtils.startOfDay; both must give the same
            // value for a day for it to match. An excluded occurrence still uses up an index.
            if(holder.isRepeatExclude(CalendarUtil.getTimeOfZeroInMillis(occurrence))){
                //已被排除
                occurrence = nextRepeatTime(repeatType,currentN,repeatFrequency,firstOccurrence,occurrence,weekRepeatDays);
                currentN++;
                continue;
            }
            // A multi-day repeating schedule has one entry per day in dayMap, in day order. Each
            // is placed on its own day by its offset from the occurrence start.
            int dayOffset = 0;
            // Every day-copy gets the same start, the occurrence; dayOffset alone places the copy
            // on its day.
            for(ScheduleData data : dayMap.values()){
                ScheduleData repeat = ScheduleData.builder(data);
                repeat.setCurrentN(currentN);
                repeat.setStartAt(occurrence);
                repeat.setEndAt(data.getScheduleDuration()+occurrence);
                // The reminder keeps its offset from the start: an original start at 09:00 with a
                // reminder at 08:45 gives 08:45 on the occurrence's day.
                repeat.setNoticedAt(data.getNoticedAt()+occurrence-data.getStartAt());
                addToDay(dayKeyOf(DateUtils.addDays(repeat.getStartAt(), dayOffset++)),repeat);
            }
            occurrence = nextRepeatTime(repeatType,currentN,repeatFrequency,firstOccurrence,occurrence,weekRepeatDays);
            currentN++;
        }
    }

    // repeatType: 1 按天, 2 按周, 3 按月, 4 按年
    private long nextRepeatTime(int repeatType,int currentN,int repeatFrequency,long firstOccurrence,long occurrence,List<Integer> weekRepeatDays){
        // Daily, monthly and yearly steps are counted from firstOccurrence with n+1 intervals, so
        // each result depends only on currentN; weekly steps move on from the current occurrence
        // across weekRepeatDays. Example, daily with frequency 2, first occurrence on day D at
        // 09:00, currentN 1: D plus 4 days at 09:00.
        if (repeatType == 1) {
            return DateUtils.addDays(firstOccurrence, (currentN + 1) * repeatFrequency);
        } else if (repeatType == 2) {
            return DateUtils.addWeeksOnDays(repeatFrequency,occurrence,weekRepeatDays);
        } else if (repeatType == 3) {
            return DateUtils.addMonths(firstOccurrence, (currentN + 1) * repeatFrequency);
        } else if (repeatType == 4) {
            return DateUtils.addYears(firstOccurrence, (currentN + 1) * repeatFrequency);
        }
        return 0;
    }

    //刷新日程视图
    public synchronized void refreshViews(){
        long start = System.currentTimeMillis();
        for(int i = 0;i < refreshCallbacks.size();i++){
            refreshCallbacks.get(i).refresh();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Month comes from Calendar.MONTH, as getDaySchedules expects. When today lies outside the
        // range this call may start a page fetch and returns null, and the listener then receives
        // null.
        List<ScheduleData> list = getDaySchedules(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
        if(listener != null){
            listener.onSchedulesChanged(list);
        }
        AlarmScheduler.getInstance().rebuildAsync();
        long end = System.currentTimeMillis();
        Logger.log(TAG,String.format(Locale.getDefault(),"[日程刷新]刷新%d天日程，耗时%d(ms)!",dayScheduleMap.size(),end-start));
    }

    /**
     * 获取指定日期的日程，超出缓存区间时加载相邻月份的日程
     * return 当天的日程数据
     */
    public synchronized List<ScheduleData> getDaySchedules(int year, int month, int day) {
        List<ScheduleData> list = null;
        if(rangeEnd != 0 && rangeStart != 0){
            int compareResult = compareToRange(year, month, day);
            if(compareResult == 0){
                list = dayScheduleMap.get(dayKey(year, month, day));
                if (list != null && list.size() > 0){
                    Collections.sort(list,list.get(0));
                }
            }else if(compareResult > 0 && 1 != syncState.get()){
                long lastMonthEndTime = rangeEnd;
                Calendar cal = Calendar.getInstance();
                cal.set(year,month,day);
                // rangeEnd is widened before the fetch, and only when no sync is running, so the
                // stretch is fetched by loadNextPage.
                rangeEnd = CalendarUtil.getCurrentMonthEndDay(cal.getTimeInMillis()); //更新当前日历结束时间
                // The whole gap from the old rangeEnd to the new bound is fetched in one request,
                // so months skipped over are included.
                loadNextPage(lastMonthEndTime,rangeEnd);
            }else if(compareResult < 0 && 1 != syncState.get()){
                long lastMonthStartTime = rangeStart;
                Calendar cal = Calendar.getInstance();
                cal.set(year,month,day);
                // Widening rangeStart before the fetch also lets the rebuildDayIndex in
                // addSchedules expand repeating schedules into the new stretch, since
                // expandRepeats is bounded by rangeStart and rangeEnd.
                rangeStart = CalendarUtil.getCurrentMonthStartDay(cal.getTimeInMillis());
                loadPreviousPage(rangeStart,lastMonthStartTime);
            }
        }
        return list;
    }

    private int compareToRange(int year,int month,int day){
        // Returns 1 for a day after the range, -1 for a day before it, and 0 for a day inside it.
        long currentMillis = CalendarUtil.getTimeInMillisByYMD(year,month,day);
        // rangeStart is the first day's midnight, inside the range; rangeEnd its last millisecond.
        return currentMillis >= rangeEnd ? 1 : currentMillis < rangeStart ? -1 : 0;
    }

    //跳转到下一个月的日程
    private void loadNextPage(long startAt,long endAt){
        // Same flow as loadAllSchedules, but the result is merged through addSchedules instead of
        // replacing the cache, so months already loaded stay cached; refreshViews again runs
        // before the state leaves 1.
        if (1 == syncState.get()) return;
        syncState.set(1);
        EventBus.getDefault().post(new IntHolder(1));
        HashMap<String, String> params = new HashMap<>();
        params.put("startAt", String.valueOf(startAt));
        params.put("endAt", String.valueOf(endAt));
        PelvaraRestClient.getWithListener(TAG, "schedule", params, new ResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
            @Override
            public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
                WbgResponse<WbgListModel<ScheduleData>> result = super.parseNetworkResponse(response);
                if (result.data == null) {
                    syncState.set(3);
                    return null;
                } else {
                    long startMs = System.currentTimeMillis();
                    List<ScheduleData> schedules = result.data.items;
                    for (ScheduleData data : schedules) {
                        ScheduleData.buildData(data);
                    }
                    addSchedules(schedules);
                    long endMs = System.currentTimeMillis();
                    Logger.log(TAG, String.format(Locale.getDefault(), "[日程同步]获取下一页%d条日程，耗时%d(ms)!", schedules.size(), endMs - startMs));
                    return result;
                }
            }
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> response) {
                refreshViews();
                syncState.set(2);
                EventBus.getDefault().post(new IntHolder(syncState.get()));
                Logger.log(TAG, "[日程同步] 获取下一页成功");
            }

            @Override
            public void onError(String status, String description) {
                syncState.set(3);
                EventBus.getDefault().post(new IntHolder(syncState.get()));
                Logger.log(TAG, "[日程同步] 获取下一页失败 --> " + description);
            }
        });
    }

    //跳转到上一个月的日程
    private void loadPreviousPage(long startAt,long endAt){
        // Mirror of loadNextPage for the stretch before rangeStart.
        if (1 == syncState.get()) return;
        syncState.set(1);
        EventBus.getDefault().post(new IntHolder(1));
        HashMap<String, String> params = new HashMap<>();
        params.put("startAt", String.valueOf(startAt));
        params.put("endAt", String.valueOf(endAt));
        PelvaraRestClient.getWithListener(TAG, "schedule", params, new ResponseCallback<WbgResponse<WbgListModel<ScheduleData>>>() {
            @Override
            public WbgResponse<WbgListModel<ScheduleData>> parseNetworkResponse(Response response) throws Exception {
                WbgResponse<WbgListModel<ScheduleData>> result = super.parseNetworkResponse(response);
                if (result.data == null) {
                    syncState.set(3);
                    return null;
                } else {
                    long startMs = System.currentTimeMillis();
                    List<ScheduleData> schedules = result.data.items;
                    for (ScheduleData data : schedules) {
                        ScheduleData.buildData(data);
                    }
                    addSchedules(schedules);
                    long endMs = System.currentTimeMillis();
                    Logger.log(TAG, String.format(Locale.getDefault(), "[日程同步]获取上一页%d条日程，耗时%d(ms)!", schedules.size(), endMs - startMs));
                    return result;
                }
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ScheduleData>> response) {
                refreshViews();
                syncState.set(2);
                EventBus.getDefault().post(new IntHolder(syncState.get()));
                Logger.log(TAG, "[日程同步] 获取上一页成功!");
            }

            @Override
            public void onError(String status, String description) {
                syncState.set(3);
                EventBus.getDefault().post(new IntHolder(syncState.get()));
                Logger.log(TAG, "[日程同步] 获取上一页失败 --> " + description);
            }
        });
    }

    /**
     * Clears the maps, callbacks and listener without taking the monitor. rangeStart, rangeEnd,
     * syncState and the stored rows stay as they are, so getDaySchedules still treats the old
     * range as loaded until syncSchedules sets a new one.
     */
    public void reset(){
        singleSchedules.clear();
        repeatSchedules.clear();
        dayScheduleMap.clear();
        refreshCallbacks.clear();
        listener = null;
    }

    /**
     * Drops only the RefreshListeners; the ScheduleListener stays.
     */
    public void clearCallbacks(){
        refreshCallbacks.clear();
    }

    /**
     * Keys use the zero-based Calendar.MONTH, so the 5th of January in year Y is Y_0_5.
     */
    private static String dayKey(int year,int month,int day){
        return year + "_" + month + "_" + day;
    }

    /**
     * Uses the default time zone, like indexSchedule, so day keys from both agree.
     */
    private static String dayKeyOf(long thatMillis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(thatMillis);
        return dayKey(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
    }

    /**
     * See the syncState values: 0 none yet, 1 running, 2 done, 3 failed.
     */
    public int getSyncState(){
        return syncState.get();
    }

    /**
     * Returns the live map rather than a copy; it is cleared and refilled under this object's
     * monitor.
     */
    public Map<String, List<ScheduleData>> getDayMap(){
        return dayScheduleMap;
    }

    /**
     * Duplicates by equals are ignored; listeners are only removed by clearCallbacks or reset.
     */
    public void addRefreshCallback(RefreshListener callback) {
        if(!refreshCallbacks.contains(callback)){
            refreshCallbacks.add(callback);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(ScheduleListener listener){
        this.listener = listener;
    }

    /**
     * Same year, zero-based month and day fields that dayKey uses.
     */
    private int[] toYmdArray(Calendar calendar) {
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)};
    }

    /**
     * Result of create, update, delete, accept and refuse requests; success comes after the cache
     * is updated and the views refreshed.
     */
    public interface ScheduleCallback{
        void onScheduleSuccess(ScheduleData data);
        void onScheduleError(String code,String msg);
    }

    /**
     * Receives today's schedules from refreshViews, or null when there are none or today is
     * outside the range.
     */
    public interface ScheduleListener{
        void onSchedulesChanged(List<ScheduleData> list);
    }

    /**
     * Called first in each refreshViews, before the listener and the alarm rebuild.
     */
    public interface RefreshListener{
        void refresh();
    }

}
