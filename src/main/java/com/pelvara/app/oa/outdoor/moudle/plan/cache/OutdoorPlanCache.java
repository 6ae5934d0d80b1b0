/*
 * Keeps an in-memory, per-day index of outdoor visit plans, backed by OdPlanDao for the user's own
 * plans, plus a second index, not written to the database, for plans fetched by a list of ids.
 * Plans arrive from the outdoorPlan/list endpoint through fetchPlans, whose type code picks
 * whether a cache is replaced or extended. Each plan gets one entry per calendar day it covers, in
 * a map keyed by plan id and then date key, and a date-keyed list index is rebuilt from it after
 * every change. getPlansOfDay reads that index; for a date outside the cached time window it
 * widens the window and fetches the gap, so callers get null first and the data after the next
 * refresh. startSync must run first to set the own-plan window, and add, update, delete and
 * attachRelates write through to the database and the own index before notifying RefreshListeners.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.cache;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.event.IntHolder;
import com.pelvara.app.oa.outdoor.db.OdPlanDao;
import com.pelvara.app.oa.outdoor.location.PlanTimeUtil;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.RequestResultModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ListUtils;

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

/**
 * One process-wide instance from getInstance. The helpers that build and read the indexes are
 * synchronized on this instance; the listener list and clearAll are not.
 */
public class OutdoorPlanCache {

    public static final String TAG = OutdoorPlanCache.class.getSimpleName();

    /**
     * Own-plan window in epoch millis. 0 means startSync has not set it yet, which makes
     * getPlansOfDay return null; getPlansOfDay moves max later or min earlier as requested dates
     * fall outside it.
     */
    private long minCacheTime = 0L;
    private long maxCacheTime = 0L;
    /**
     * Window for the id-based (selected) cache, set by loadMonth and widened by getPlansOfDay in
     * the same way.
     */
    private long minSelectedCacheTime = 0L;
    private long maxSelectedCacheTime = 0L;

    /**
     * Plan id to an insertion-ordered map of date key to that plan's entry for the day.
     * dayPlansByDate is rebuilt from this map, and removing an id here drops all of its days at
     * once.
     */
    private Map<String, LinkedHashMap<String, ODPlanModel>> planDaysById = new HashMap<>();
    /**
     * Same shape for plans fetched by an id list; filled only from network responses.
     */
    private Map<String, LinkedHashMap<String, ODPlanModel>> selectedPlanDaysById = new HashMap<>();

    /**
     * Date key to every day entry falling on that date. Derived data: rebuildDayIndex clears and
     * refills it after each change, so edits made directly here are lost on the next rebuild.
     */
    private Map<String, List<ODPlanModel>> dayPlansByDate = new HashMap<>();
    /**
     * Derived index for selectedPlanDaysById, rebuilt by rebuildSelectedDayIndex.
     */
    private Map<String, List<ODPlanModel>> selectedDayPlansByDate = new HashMap<>();

    /**
     * Notified by index in dispatchRefresh, in registration order.
     */
    private List<RefreshListener> listeners = new ArrayList<>();

    // 0: 未同步, 1: 同步中, 2: 同步成功, 3: 同步失败
    private AtomicInteger syncState = new AtomicInteger(0);

    /**
     * Receives today's own plans at the end of each dispatchRefresh when non-null; clearAll resets
     * it.
     */
    private PlansListener listener;

    /**
     * The instance is created when SingletonHolder is first loaded, which the JVM does once and
     * thread-safely, so no locking is needed here.
     */
    public static OutdoorPlanCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static OutdoorPlanCache INSTANCE = new OutdoorPlanCache();
    }

    private OutdoorPlanCache() {

    }

    /**
     * Gets the list computed in dispatchRefresh; it may be null when the own window is unset or
     * today lies outside it.
     */
    public interface PlansListener {
        void onPlansReady(List<ODPlanModel> plans);
    }

    /**
     * 开始同步拜访计划
     */
    public void startSync() {
        // 防止重复请求
        if (1 == syncState.get()) {
            return;
        }

        // State 1 is set before any work, so a second call while the first is in flight returns
        // early. Only fetchPlans moves it on to 2 or 3, and the IntHolder post lets subscribers
        // show progress.
        syncState.set(1);
        EventBus.getDefault().post(new IntHolder(syncState.get()));

        // Resets the own window to the range CalendarUtil computes, discarding any widening
        // getPlansOfDay did since the last sync.
        final long[] minAndMax = CalendarUtil.calPlanSyncStartAndEnd();

        minCacheTime = minAndMax[0];
        maxCacheTime = minAndMax[1];

        Logger.debug(TAG, "最小缓存时间:" + DateUtils.formatMillis(minCacheTime, DateUtils.datePattern));
        Logger.debug(TAG, "最大缓存时间:" + DateUtils.formatMillis(maxCacheTime, DateUtils.datePattern));

        // The request body is built now, so the later continuation uses the window as it was at
        // start.
        final String params = PlanTimeUtil.buildRequestForSelf(minCacheTime, maxCacheTime);
        // The database read runs on a background thread. continueWith then runs on the UI thread
        // whether or not the read failed: it first shows the stored plans, then requests fresh
        // ones with type 0, which replaces both the own cache and the database.
        bolts.Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loadFromStore();
                return null;
            }
        }).continueWith(new bolts.Continuation<Void, Object>() {
            @Override
            public Void then(bolts.Task<Void> task) throws Exception {
                dispatchRefresh(0);
                fetchPlans(params, 0, null);
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 获取拜访计划
     *
     * @param params   参数
     * @param type     类型
     * @param callback 回调
     */
    public void fetchPlans(String params, final int type, final RequestCallback callback) {
        // type selects the target: 0 replaces the own cache and database; 2, 3 and 6 merge into
        // them; 1 replaces the selected cache; 4 and 5 merge into it; other values only refresh.
        // An empty body returns without calling callback at all.
        if (TextUtils.isEmpty(params)) {
            return ;
        }

        PelvaraRestClient.postBuilder("outdoorPlan/list")
                .body(params)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                        super.onSuccess(response);
                        // A missing body sets state 3 without posting an IntHolder.
                        // callback.onSuccess is not called on this path or on the success path;
                        // only onFinish and onError are forwarded.
                        if (response == null || response.data == null) {
                             syncState.set(3);
                            return;
                        }
                        final long start = System.currentTimeMillis();
                        List<ODPlanModel> plans = response.data.items;
                        switch (type) {
                            case 0: // 全量同步拜访计划
                                // The own maps are cleared before replaceAll wipes and reloads the
                                // database, so day entries of plans deleted on the server do not
                                // survive a full sync.
                                planDaysById.clear();
                                dayPlansByDate.clear();
                                replaceAll(plans);
                                break;
                            case 2: // 缓存更大的时间范围，最大时间向后扩展
                            case 3: // 缓存更大的时间范围，最小时间向前扩展
                            case 6: // 图层加载自己的计划
                                // 缓存的时间范围扩展了，缓存到本地的范围也需要扩展
                                appendPlans(plans);
                                break;
                            case 1: // 切换月份，显示新切换月份的计划
                                selectedPlanDaysById.clear();
                                selectedDayPlansByDate.clear();
                                // After a month switch the selected cache holds only the newly
                                // requested month.
                                cacheSelectedPlans(plans);
                                break;
                            case 4:// 缓存更大的时间范围，最大时间向后扩展(单独显示某月)
                            case 5:// 缓存更大的时间范围，最小时间向前扩展(单独显示某月)
                                // Adds the fetched gap to the selected cache without clearing it,
                                // keeping the months already loaded.
                                replaceSelectedPlans(plans);
                                break;
                            default:
                                break;
                        }
                        long end = System.currentTimeMillis();
                        // The count is the number of distinct plan ids in the own cache, not of
                        // day entries, and the time covers only the cache update.
                        Logger.info(TAG, String.format(Locale.getDefault(), "[计划缓存]全量构建%d条单条拜访计划，耗时%d(ms)!", planDaysById.size(), (end - start)));
                        // Listeners hear before state 2 is posted, so UI that re-reads the cache
                        // in onDataChanged already sees the new data.
                        dispatchRefresh(type);
                        syncState.set(2);
                        EventBus.getDefault().post(new IntHolder(syncState.get()));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // The callback is told first, then state 3 is posted; the caches and time
                        // windows are left as they were.
                        super.onError(code, message);
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                        syncState.set(3);
                        EventBus.getDefault().post(new IntHolder(syncState.get()));
                        Logger.info(TAG, "[拜访计划同步]同步失败:" + message);
                    }
                });
    }

    public void loadMonth(List<Long> ids, long currentMonthTime, RequestCallback callback) {
        // Resets the selected window to the same range startSync uses, but requests only the month
        // containing currentMonthTime for the given ids. Type 1 replaces the selected cache with
        // that month when the response arrives.
        final long[] minAndMax = CalendarUtil.calPlanSyncStartAndEnd();
        this.minSelectedCacheTime = minAndMax[0];
        this.maxSelectedCacheTime = minAndMax[1];
        long start = CalendarUtil.getCurrentMonthStartDay(currentMonthTime);
        long end = CalendarUtil.getCurrentMonthEndDay(currentMonthTime);
        String params = PlanTimeUtil.buildRequest(ids, start, end);
        getInstance().fetchPlans(params, 1, callback);
        // Runs at once, before the asynchronous response, so listeners redraw from the previous
        // data; fetchPlans refreshes again on success.
        refresh();
    }

    /**
     * 获取指定日期计划。
     *
     * @param year  年
     * @param month 月
     * @param day   天
     * @param ids   ID列表
     * @return 当前日期拜访计划
     */
    public synchronized List<ODPlanModel> getPlansOfDay(int year, int month, int day, List<Long> ids) {
        // Reads the selected cache when ids is non-empty and the own cache otherwise. A date
        // inside the window returns that day's entries sorted. A date outside starts a fetch for
        // the missing span and returns null. month is zero-based, as calendar.set expects and as
        // dispatchRefresh passes Calendar.MONTH.
        List<ODPlanModel> plans = null;
        String params;
        if (ids != null && !ids.isEmpty()) {
            // Returns null until loadMonth has set the selected window.
            if (maxSelectedCacheTime == 0 || 0 == minSelectedCacheTime) {
                return null;
            }
            int src = compareWithSelectedRange(year, month, day);
            if (0 == src) { // 数据已缓存
                plans = selectedDayPlansByDate.get(PlanTimeUtil.dateKey(year, month, day));
                // The first element serves as the Comparator, so ODPlanModel must implement it.
                // The list is sorted in place inside the index and returned as the same object.
                if (plans != null && plans.size() > 0) {
                    Collections.sort(plans, plans.get(0));
                }
            } else if (src > 0) { // 缓存更大的时间范围，最大时间向后扩展
                // Forward widening: the span runs from the old max to getCurrentMonthEndDay of the
                // requested date, fetched with type 4. The field changes before the request goes
                // out, so a repeat call for that date reads the cache instead of fetching again.
                long selectedStartTime = maxSelectedCacheTime;
                final Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set; the time of day stays that of the current
                // moment.
                calendar.set(year, month, day);
                maxSelectedCacheTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());
                params = PlanTimeUtil.buildRequest(ids, selectedStartTime, maxSelectedCacheTime);
                fetchPlans(params, 4, null);
            } else if (src < 0) { // 缓存更大的时间范围，最小时间向前扩展
                // Backward widening: fetch from getCurrentMonthStartDay of the requested date up
                // to the old min, with type 5.
                long selectedEndTime = minSelectedCacheTime;
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                minSelectedCacheTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
                // The arguments are passed as (new minimum, old minimum), so the earlier time is
                // given as the start.
                params = PlanTimeUtil.buildRequest(ids, minSelectedCacheTime, selectedEndTime);
                fetchPlans(params, 5, null);
            }
        } else {
            // Returns null until startSync has set the own window.
            if (0 == maxCacheTime || 0 == minCacheTime) {
                return null;
            }
            // Unlike the selected check, a timestamp equal to maxCacheTime counts as outside and
            // triggers a forward fetch.
            int src = compareWithCacheRange(year, month, day);
            if (0 == src) { // 数据已缓存
                plans = dayPlansByDate.get(PlanTimeUtil.dateKey(year, month, day));
                if (plans != null && plans.size() > 0) {
                    Collections.sort(plans, plans.get(0));
                }
            } else if (src > 0) { // 缓存更大的时间范围，最大时间向后扩展
                // Forward widening for the own cache, fetched with type 2 so the result is also
                // saved to the database.
                long cacheStartTime = maxCacheTime;
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                maxCacheTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());
                params = PlanTimeUtil.buildRequestForSelf(cacheStartTime, maxCacheTime);
                fetchPlans(params, 2, null);
            } else if (src < 0) { // 缓存更大的时间范围，最小时间向前扩展
                // Backward widening for the own cache, fetched with type 3.
                long cacheEndTime = minCacheTime;
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                minCacheTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
                // As above, the new, earlier minimum is passed first and the old minimum second.
                params = PlanTimeUtil.buildRequestForSelf(minCacheTime, cacheEndTime);
                fetchPlans(params, 3, null);
            }
        }
        return plans;
    }

    /**
     * 加载图层数据
     *
     * @param listLayer layer
     * @param start     开始时间
     * @param end       结束时间
     * @param ids       ids
     */
    public void loadLayerPlans(final ListLayer listLayer, long start, long end, List<Long> ids) {
        // Type 6 (null or empty ids) merges the result into the own cache and database; type 7
        // merges it into the selected cache only. No window, syncState or dispatchRefresh is
        // touched; only the layer is redrawn.
        final int type = ids != null && !ids.isEmpty() ? 7 : 6;
        String params = PlanTimeUtil.buildRequest(ids, start, end);

        PelvaraRestClient.postBuilder("outdoorPlan/list")
                .body(params)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                super.onSuccess(response);
                if (response == null || response.data == null) {
                    return;
                }
                List<ODPlanModel> plans = response.data.items;
                if (plans == null) {
                    return;
                }
                if (type == 6) {
                    appendPlans(plans);
                } else {
                    replaceSelectedPlans(plans);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The layer reloads in onFinish rather than onSuccess, so the redraw does not
                // depend on the success path having stored anything.
                listLayer.refreshData();
            }
        });
    }


    /**
     * addPlan, updatePlan and deletePlan call it without null checks, so they need a non-null one;
     * fetchPlans checks for null.
     */
    public interface RequestCallback {
        void onSuccess(ODPlanModel plan);

        void onFinish();

        void onError(String errCode, String errMsg);
    }

    /**
     * 添加拜访计划
     *
     * @param plan             拜访计划
     * @param requestCallback callback
     */
    public void addPlan(ODPlanModel plan, final RequestCallback requestCallback) {
        // A null plan returns without any callback. The plan the server returns, not the argument,
        // is cached, so the cached entry carries whatever id the server gave it.
        if (plan == null) {
            return;
        }
        PelvaraRestClient.postBuilder("outdoorPlan")
                .body(buildParams(plan))
                .execute(new ResponseCallback<WbgResponse<ODPlanModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODPlanModel> response) {
                        super.onSuccess(response);
                        final long start = System.currentTimeMillis();
                        // A null response or body ends here without onSuccess or onError.
                        if (response == null || response.data == null) {
                            return;
                        }
                        ODPlanModel plan = response.data;
                        // Saves to the database and adds the day entries to the own cache; the
                        // selected cache is not updated.
                        cachePlan(plan);
                        final long end = System.currentTimeMillis();
                        Logger.info(TAG, String.format(Locale.getDefault(), "[拜访计划缓存]添加1条计划，耗时%d(ms)!", (end - start)));
                        refresh();
                        requestCallback.onSuccess(response.data);
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        requestCallback.onFinish();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        super.onError(code, desc);
                        requestCallback.onError(code, desc);
                    }
                });
    }

    /**
     * 更新拜访计划
     *
     * @param plan             拜访计划
     * @param requestCallback callback
     */
    public void updatePlan(ODPlanModel plan, final RequestCallback requestCallback) {
        // Sends a PUT to the plan's id path. The returned plan replaces the cached one through
        // updateCachedPlan, keyed by the returned id.
        if (plan == null) {
            return;
        }
        PelvaraRestClient.putBuilder("outdoorPlan/" + plan.getId())
                .body(buildParams(plan))
                .execute(new ResponseCallback<WbgResponse<ODPlanModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODPlanModel> response) {
                        super.onSuccess(response);
                        final long start = System.currentTimeMillis();
                        if (response == null) {
                            return;
                        }
                        ODPlanModel plan = response.data;
                        if(plan == null){
                            return;
                        }
                        updateCachedPlan(plan.getId(), plan);
                        refresh();
                        // The callback gets the server copy, not the argument.
                        requestCallback.onSuccess(plan);
                        final long end = System.currentTimeMillis();
                        Logger.info(TAG, String.format(Locale.getDefault(), "[拜访计划缓存]更新1条计划，耗时%d(ms)!", (end - start)));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        requestCallback.onFinish();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        super.onError(code, desc);
                        requestCallback.onError(code, desc);
                    }
                });
    }


    /**
     * 删除拜访计划
     *
     * @param plan             拜访计划
     * @param requestCallback callback
     */
    public void deletePlan(final ODPlanModel plan, final RequestCallback requestCallback) {
        // Deletion counts only when the body is present and its result flag is true; otherwise
        // neither the cache nor onSuccess is touched. onSuccess receives the plan passed in, since
        // the response holds only the result flag.
        if (plan == null) {
            return;
        }
        PelvaraRestClient.deleteBuilder("outdoorPlan/" + plan.getId())
                .execute(new ResponseCallback<WbgResponse<RequestResultModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RequestResultModel> response) {
                        super.onSuccess(response);
                        final long start = System.currentTimeMillis();
                        RequestResultModel resultModel = response.data;
                        if(resultModel == null){
                            return;
                        }
                        if(!resultModel.result){
                            return;
                        }
                        // On delete the plan is removed from the database and the in-memory
                        // cache.
                        removeCachedPlan(plan.getId());
                        refresh();
                        requestCallback.onSuccess(plan);
                        final long end = System.currentTimeMillis();
                        Logger.info(TAG, String.format(Locale.getDefault(), "[计划缓存]删除1条日程，耗时%d(ms)!", (end - start)));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        requestCallback.onFinish();
                    }

                    @Override
                    public void onError(String code, String desc) {
                        super.onError(code, desc);
                        requestCallback.onError(code, desc);
                    }
                });
    }

    /**
     * 更新单条计划方法。
     *
     * @param id   ID
     * @param plan 计划
     */
    private synchronized void updateCachedPlan(String id, ODPlanModel plan) {
        // For a known id the old day entries are dropped before the new dates are stored, so a
        // plan moved from Monday to Thursday no longer shows on Monday. An unknown id goes through
        // cachePlan, which does the same save and insert. Only the own cache changes.
        if (planDaysById.containsKey(id)) {
            OdPlanDao.getInstance().saveOrUpdate(plan);
            planDaysById.remove(id);
            storePlanDays(plan);
            rebuildDayIndex();
        } else {
            cachePlan(plan);
        }
    }

    private synchronized void removeCachedPlan(String id) {
        // Entries for the same id in the selected cache stay until that cache is next cleared by a
        // type 1 fetch.
        OdPlanDao.getInstance().deleteById(id);
        planDaysById.remove(id);
        rebuildDayIndex();
    }

    /**
     * 添加单条计划方法
     *
     * @param plan 计划
     */
    private synchronized void cachePlan(ODPlanModel plan) {
        // The database write comes first. Removing the id before storePlanDays rebuilds the plan's
        // day set from scratch instead of merging it with dates it no longer covers.
        OdPlanDao.getInstance().saveOrUpdate(plan);
        final String id = plan.getId();
        if (planDaysById.containsKey(id)) {
            planDaysById.remove(id);
        }
        storePlanDays(plan);
        rebuildDayIndex();
    }

    /**
     * 刷新UI
     */
    public void refresh() {
        // Used after each local add, update, delete or relate change.
        dispatchRefresh(0);
    }

    public void dispatchRefresh(int type) {
        // Listeners run first, then today's own plans go to listener. getPlansOfDay is called with
        // null ids, so it reads the own cache and, if today lies outside the own window, starts a
        // type 2 or 3 fetch itself.
        final long start = System.currentTimeMillis();

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDataChanged();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        List<ODPlanModel> plans = getPlansOfDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        if (listener != null) {
            listener.onPlansReady(plans);
        }

        final long end = System.currentTimeMillis();
        // Logs the number of distinct dates in the own index.
        Logger.info(TAG, String.format(Locale.getDefault(), "[计划刷新]刷新%d天计划，耗时%d(ms)!", dayPlansByDate.size(), (end - start)));
    }

    public synchronized void attachRelates(List<Long> planIds, List<AssociateData> attachItems) {
        // Does nothing for null or empty attachItems or null planIds; null ids in the list are
        // skipped. Each plan is read from the database by its string id, so plans only in the
        // selected cache are not found.
        if (attachItems == null || attachItems.isEmpty() || planIds == null) {
            return;
        }
        for (Long id : planIds) {
            if (id == null) {
                continue;
            }
            ODPlanModel entity = OdPlanDao.getInstance().findById(String.valueOf(id));
            if (entity != null) {
                RelateModel relate = entity.getRelate();
                if (relate == null) {
                    relate = new RelateModel();
                }
                // The first plan with no outdoor list takes the attachItems list object itself;
                // plans that already have a list get the items appended to it.
                if (relate.outdoor == null) { // outdoor为空则直接赋值，否则追加
                    relate.outdoor = attachItems;
                } else {
                    relate.outdoor.addAll(attachItems);
                }
                // Status is 1 when the plan has outdoor items; otherwise 2 if its end time has
                // passed, else 0.
                if (relate.outdoor == null || relate.outdoor.size() <= 0) {
                    if (entity.getEndAt() < System.currentTimeMillis()) {
                        entity.setStatus(2);
                    } else {
                        entity.setStatus(0);
                    }
                } else {
                    entity.setStatus(1);
                }
                // Each plan is written back and listeners are refreshed once per plan, so n ids
                // cause n refreshes.
                updateCachedPlan(entity.getId(), entity);
                refresh();
            }
        }
    }

    /**
     * 从数据库初始化全部缓存
     */
    private synchronized void loadFromStore() {
        // Runs on a background thread from startSync. Rows are merged into whatever the own maps
        // already hold, without clearing them first.
        List<ODPlanModel> list = OdPlanDao.getInstance().findAll();
        storePlans(list);
        rebuildDayIndex();
    }

    /**
     * 拜访计划全量同步
     *
     * @param plans 拜访计划
     */
    private synchronized void replaceAll(List<ODPlanModel> plans) {
        // The database is wiped before insertion, so after a full sync it holds exactly the
        // server's list; fetchPlans has already cleared the in-memory maps.
        OdPlanDao.getInstance().deleteAll();
        OdPlanDao.getInstance().insertAll(plans);
        storePlans(plans);
        rebuildDayIndex();
    }

    private synchronized void cacheSelectedPlans(List<ODPlanModel> plans) {
        // Same steps as replaceSelectedPlans. For type 1 fetchPlans clears the selected maps
        // first, making this a replacement, while types 4, 5 and 7 merge. Nothing is saved to the
        // database.
        storeSelectedPlans(plans);
        rebuildSelectedDayIndex();
    }

    private synchronized void appendPlans(List<ODPlanModel> plans) {
        // Upserts to the database and merges into the own cache; a plan already cached under the
        // same id gains day entries, and its old ones are not removed.
        OdPlanDao.getInstance().saveOrUpdateAll(plans);
        storePlans(plans);
        rebuildDayIndex();
    }

    private synchronized void replaceSelectedPlans(List<ODPlanModel> plans) {
        storeSelectedPlans(plans);
        rebuildSelectedDayIndex();
    }

    /**
     * 添加计划
     *
     * @param plans 计划
     */
    private void storePlans(List<ODPlanModel> plans) {
        // Null or empty lists are skipped; each plan is expanded into its day entries.
        if (plans != null && !plans.isEmpty()) {
            for (ODPlanModel plan : plans) {
                storePlanDays(plan);
            }
        }
    }

    private void storeSelectedPlans(List<ODPlanModel> plans) {
        if (plans != null && !plans.isEmpty()) {
            for (ODPlanModel plan : plans) {
                storeSelectedPlanDays(plan);
            }
        }
    }

    private void storeSelectedPlanDays(ODPlanModel plan) {
        // Same expansion as storePlanDays, writing into the selected maps.
        if (plan == null || plan.getId() == null || TextUtils.isEmpty(plan.getId())) {
            return;
        }
        int[] date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(plan.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        date = PlanTimeUtil.toDateParts(calendar);
        if (plan.getEndAt() < calendar.getTimeInMillis()) { // 当天开始时间和结束时间都在当天
            ODPlanModel cache = ODPlanModel.builder(plan);
            cache.setDayType(0);
            putSelectedPlanDay(cache, date);
        } else {
            // 跨天计划：首日、中间日、末日
            ODPlanModel cache = ODPlanModel.builder(plan);
            cache.setDayType(1);
            putSelectedPlanDay(cache, date);

            while (plan.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                date = PlanTimeUtil.toDateParts(calendar);
                cache = ODPlanModel.builder(plan);
                cache.setDayType(3);
                putSelectedPlanDay(cache, date);
            }
            date = PlanTimeUtil.toDateParts(calendar);
            cache = ODPlanModel.builder(plan);
            cache.setDayType(2);
            putSelectedPlanDay(cache, date);
        }
    }

    private void storePlanDays(ODPlanModel plan) {
        // Plans without an id are skipped, since the id keys planDaysById.
        if (plan == null || plan.getId() == null || TextUtils.isEmpty(plan.getId())) {
            return;
        }
        int[] date;
        Calendar calendar = Calendar.getInstance();
        // The calendar moves to 23:59:59.999 of the start day; a plan ending before that gets one
        // entry with day type 0.
        calendar.setTimeInMillis(plan.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        date = PlanTimeUtil.toDateParts(calendar);
        if (plan.getEndAt() < calendar.getTimeInMillis()) { // 当天开始时间和结束时间都在当天
            ODPlanModel cache = ODPlanModel.builder(plan);
            cache.setDayType(0);
            putPlanDay(cache, date);
        } else {
            // 跨天计划：首日、中间日、末日
            ODPlanModel cache = ODPlanModel.builder(plan);
            // Otherwise the start day gets type 1, each later day up to the one containing endAt
            // gets type 3, and that last day is then overwritten with type 2 because it has the
            // same date key. Example: Monday 10:00 to Wednesday 15:00 gives Monday 1, Tuesday 3,
            // Wednesday 2. Ending exactly at Monday 23:59:59.999 leaves only a type 2 entry on
            // Monday; ending at Tuesday 00:00 gives Monday 1, Tuesday 2.
            cache.setDayType(1);
            putPlanDay(cache, date);

            while (plan.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                date = PlanTimeUtil.toDateParts(calendar);
                cache = ODPlanModel.builder(plan);
                cache.setDayType(3);
                putPlanDay(cache, date);
            }
            date = PlanTimeUtil.toDateParts(calendar);
            cache = ODPlanModel.builder(plan);
            cache.setDayType(2);
            putPlanDay(cache, date);
        }
    }

    /**
     * 缓存计划
     *
     * @param cache cache
     * @param date  日期
     */
    private void putPlanDay(ODPlanModel cache, int[] date) {
        // Creates the per-id map on first use. A second put for the same date replaces the first,
        // which is how the closing type 2 entry overrides type 3 on the last day.
        LinkedHashMap<String, ODPlanModel> domainDays = planDaysById.get(cache.getId());
        if (domainDays == null) {
            domainDays = new LinkedHashMap<>();
            planDaysById.put(cache.getId(), domainDays);
        }
        domainDays.put(PlanTimeUtil.dateKey(date[0], date[1], date[2]), cache);
    }

    private void putSelectedPlanDay(ODPlanModel cache, int[] date) {
        LinkedHashMap<String, ODPlanModel> domainDays = selectedPlanDaysById.get(cache.getId());
        if (domainDays == null) {
            domainDays = new LinkedHashMap<>();
            selectedPlanDaysById.put(cache.getId(), domainDays);
        }
        domainDays.put(PlanTimeUtil.dateKey(date[0], date[1], date[2]), cache);
    }

    /**
     * 按日期重建计划索引
     */
    private synchronized void rebuildDayIndex() {
        // Refills dayPlansByDate from every entry in planDaysById, so its cost grows with the
        // total number of plan-days. Each day's list follows the HashMap's order of plan ids, and
        // getPlansOfDay sorts it before returning.
        dayPlansByDate.clear();
        for (HashMap<String, ODPlanModel> hashMap : planDaysById.values()) {
            for (String dayKey : hashMap.keySet()) {
                addToDayIndex(dayKey, hashMap.get(dayKey));
            }
        }
    }

    private synchronized void rebuildSelectedDayIndex() {
        selectedDayPlansByDate.clear();
        for (HashMap<String, ODPlanModel> hashMap : selectedPlanDaysById.values()) {
            for (String dayKey : hashMap.keySet()) {
                addToSelectedDayIndex(dayKey, hashMap.get(dayKey));
            }
        }
    }

    private void addToDayIndex(String dayKey, ODPlanModel domainDay) {
        // Creates the date's list on first use.
        List<ODPlanModel> plans = dayPlansByDate.get(dayKey);
        if (plans == null) {
            plans = new ArrayList<>();
            dayPlansByDate.put(dayKey, plans);
        }
        plans.add(domainDay);
    }

    private void addToSelectedDayIndex(String dayKey, ODPlanModel domainDay) {
        List<ODPlanModel> plans = selectedDayPlansByDate.get(dayKey);
        if (plans == null) {
            plans = new ArrayList<>();
            selectedDayPlansByDate.put(dayKey, plans);
        }
        plans.add(domainDay);
    }

    private int compareWithCacheRange(int year, int month, int day) {
        // Returns 1 when the date's timestamp is at or after maxCacheTime, -1 when it is before
        // minCacheTime, else 0. Example: with min 1000 and max 5000, 5000 gives 1, 999 gives -1
        // and 3000 gives 0.
        int ret = 0;

        final long timestamp = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        if (timestamp >= maxCacheTime) {
            ret = 1;
        } else if (timestamp < minCacheTime) {
            ret = -1;
        }
        return ret;
    }

    private int compareWithSelectedRange(int year, int month, int day) {
        // Same as compareWithCacheRange except that a timestamp equal to maxSelectedCacheTime
        // counts as inside: with min 1000 and max 5000, 5000 gives 0.
        int ret = 0;

        final long timestamp = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        Logger.debug(TAG, "当前时间:" + DateUtils.formatMillis(timestamp, DateUtils.datePattern));
        Logger.debug(TAG, "maxSelectedCacheTime:" + DateUtils.formatMillis(maxSelectedCacheTime, DateUtils.datePattern));
        Logger.debug(TAG, "minSelectedCacheTime:" + DateUtils.formatMillis(minSelectedCacheTime, DateUtils.datePattern));

        if (timestamp > maxSelectedCacheTime) {
            ret = 1;
        } else if (timestamp < minSelectedCacheTime) {
            ret = -1;
        }
        return ret;
    }

    public void addListener(RefreshListener refreshListener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(refreshListener)) {
            listeners.add(refreshListener);
        }
    }

    public void removeListener(RefreshListener refreshListener) {
        // Removes the first equal registration; a listener never added is ignored.
        listeners.remove(refreshListener);
    }

    public void clearAll() {
        // Empties both caches and both listener references but leaves the time windows, syncState
        // and the database as they are. getPlansOfDay therefore keeps treating in-window dates as
        // cached, returning null for them, until fetchPlans refills the maps.
        planDaysById.clear();
        selectedPlanDaysById.clear();
        dayPlansByDate.clear();
        selectedDayPlansByDate.clear();
        listeners.clear();
        listener = null;
    }

    private String buildParams(ODPlanModel plan) {
        // Returns an empty string for a null plan. title, startAt and endAt are always sent; the
        // other text fields only when non-empty, and mapServiceVendor only together with a
        // coordinate.
        String params = "";
        if (plan != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", plan.getTitle());
            if (!TextUtils.isEmpty(plan.getContent())) {
                map.put("content", plan.getContent());
            }
            map.put("startAt", plan.getStartAt());
            map.put("endAt", plan.getEndAt());
            if (!TextUtils.isEmpty(plan.getCoordinate())) {
                map.put("coordinate", plan.getCoordinate());
                map.put("mapServiceVendor", plan.getMapServiceVendor());
            }
            if (!TextUtils.isEmpty(plan.getPlace())) {
                map.put("place", plan.getPlace());
            }
            if (!TextUtils.isEmpty(plan.getPoi())) {
                map.put("poi", plan.getPoi());
            }
            if (!TextUtils.isEmpty(plan.getProvince())) {
                map.put("province", plan.getProvince());
            }
            if (!TextUtils.isEmpty(plan.getCity())) {
                map.put("city", plan.getCity());
            }
            if (!TextUtils.isEmpty(plan.getDistrict())) {
                map.put("district", plan.getDistrict());
            }
            // The relate object is sent only when present and not empty.
            if (plan.getRelate() != null && !plan.getRelate().isEmpty()) {
                map.put("relate", plan.getRelate());
            }

            // owner is sent only when the list is non-empty.
            if (!ListUtils.isListEmpty(plan.getOwner())) {
                map.put("owner", plan.getOwner());
            }
            params = JsonUtils.toJson(map);
        }
        return params;
    }

    /**
     * Carries no data, so implementers read the caches themselves after dispatchRefresh calls it.
     */
    public interface RefreshListener {
        void onDataChanged();
    }

}
