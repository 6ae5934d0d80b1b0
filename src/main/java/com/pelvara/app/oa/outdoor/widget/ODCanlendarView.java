/*
 * Shows outdoor visit plans from the OutdoorPlanCache singleton on a CalendarView with month, week
 * and list layers. Once the calendar finishes its setup, each layer, whether it exists already or
 * is created later, gets a RefreshListener registered with the cache. When the cache reports a
 * change, month and week layers recount the plans for each day and list layers rebuild their
 * items. The listeners are unregistered from the cache on detach and registered again on attach.
 * The participant ids in mSelectIds filter every per-day lookup, and setSelectIds reloads the
 * month around the selected day behind a progress dialog.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.cache.OutdoorPlanCache;
import com.pelvara.app.oa.outdoor.moudle.plan.cache.PlanItemLayer;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ODCanlendarView extends FrameLayout {

    public static final String TAG = "ODCanlendarView";

    /**
     * Created in code rather than inflated, and fills this frame; every layer manager is reached
     * through it.
     */
    private CalendarView mCalendarView;
    private PlanClickListener mOnItemClickListener;
    private Context mContext;

    //用户选择的参与外出人员
    private List<Long> mSelectIds = new ArrayList<Long>();

    //registered with OutdoorPlanCache; released on detach and registered again on attach
    private List<OutdoorPlanCache.RefreshListener> mCacheListeners = new ArrayList<OutdoorPlanCache.RefreshListener>();
    /**
     * True from a detach until the next attach; addCacheListener still records listeners created
     * in that window, and they are registered on the next attach.
     */
    private boolean mListenersReleased = false;

    /**
     * Receives the plan behind a tapped list item, after ItemClickHandler has debounced the tap.
     */
    public interface PlanClickListener {
        void onPlanSelected(ODPlanModel plan);
    }

    public ODCanlendarView(Context context) {
        this(context, null);
    }

    public ODCanlendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layer wiring does not happen here; it waits until the calendar calls
     * PlanCalendarInitListener.onInitFinished.
     */
    public ODCanlendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mCalendarView = new CalendarView(context);
        addView(mCalendarView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        mCalendarView.setOnInitListener(new PlanCalendarInitListener());
    }

    /**
     * Every listener is stored whether or not it is registered right away. Nothing in this class
     * removes entries from mCacheListeners, so each attach after a detach registers all of them
     * again, including listeners for layers created long before.
     */
    private void addCacheListener(OutdoorPlanCache.RefreshListener listener) {
        mCacheListeners.add(listener);
        if (!mListenersReleased) {
            OutdoorPlanCache.getInstance().addListener(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the flag is still false, so nothing is added twice; addCacheListener
        // has already registered each listener.
        if (mListenersReleased) {
            mListenersReleased = false;
            for (OutdoorPlanCache.RefreshListener listener : mCacheListeners) {
                OutdoorPlanCache.getInstance().addListener(listener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag guard keeps a second detach from trying to remove listeners that are already
        // gone.
        if (!mListenersReleased) {
            mListenersReleased = true;
            for (OutdoorPlanCache.RefreshListener listener : mCacheListeners) {
                OutdoorPlanCache.getInstance().removeListener(listener);
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * The time of day comes from the current moment, because only year, month and day are
     * overwritten. The selected month goes straight into Calendar.set, so CalendarInfo months are
     * treated as 0-based Calendar months, as in onInitBefore, where a month value of 2 means
     * March.
     */
    public long getSelectTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mCalendarView.getCalendarSelInfo().getYear(),
                mCalendarView.getCalendarSelInfo().getMonth(),
                mCalendarView.getCalendarSelInfo().getDay());
        return calendar.getTimeInMillis();
    }

    public void invalidateCanlendar() {
        mCalendarView.invalidate();
    }

    /**
     * Layers are not touched here; they update through their RefreshListener callbacks once the
     * cache refreshes.
     */
    public void refreshUI() {
        OutdoorPlanCache.getInstance().refresh();
    }

    /**
     * A null list empties mSelectIds, and the cache still receives the raw argument. onSuccess and
     * onError do nothing, so the layers update only through the cache listeners, and onFinish just
     * closes the dialog opened above.
     */
    public void setSelectIds(final List<Long> selectIds) {
        this.mSelectIds.clear();
        if (selectIds != null) {
            this.mSelectIds.addAll(selectIds);
        }
        if (mContext != null && mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showDialog();
        }
        invalidateCanlendar();
        OutdoorPlanCache.getInstance().loadMonth(selectIds, getSelectTime(), new OutdoorPlanCache.RequestCallback() {
            @Override
            public void onSuccess(ODPlanModel data) {
            }

            @Override
            public void onError(String message, String result) {
            }

            @Override
            public void onFinish() {
                if (mContext != null && mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissDialog();
                }

            }
        });
    }

    private class PlanCalendarInitListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            Logger.debug(TAG, "PlanCalendarViewListener onInitBefore");
            Calendar calendar = Calendar.getInstance();
            calendarView.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            Logger.debug(TAG, "PlanCalendarViewListener onInitFinished");
            calendarView.setNoData(R.drawable.empty_outdoor_plan, "今天还没有拜访计划~");
            calendarView.getListLayerManager().registerOnLayerCreateListener(new DataListLayerCreateListener());
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new MonthLayerCreateListener());
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new WeekLayerCreateListener());

            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnItemClickListener(new ItemClickHandler());
            listLayer.setOnPullUpRefreshListener(new PullUpRefreshHandler());
            ODCanlendarView.ListDataChangeListener listDataChangeListener = new ODCanlendarView.ListDataChangeListener(listLayer);
            addCacheListener(listDataChangeListener);

            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            ODCanlendarView.MonthDataChangeListener monthLayerDataChangeListener = new ODCanlendarView.MonthDataChangeListener(monthLayer);
            monthLayerDataChangeListener.onDataChanged();
            addCacheListener(monthLayerDataChangeListener);

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            ODCanlendarView.WeekDataChangeListener weekLayerDataChangeListener = new ODCanlendarView.WeekDataChangeListener(weekLayer);
            weekLayerDataChangeListener.onDataChanged();
            addCacheListener(weekLayerDataChangeListener);

            OutdoorPlanCache.getInstance().refresh();
        }
    }

    private class DataListLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            Logger.debug(TAG, "DataListLayerCreateListener info");
            // The layer is fetched from the manager's cache by the created layer's info.
            // refreshData pulls the plans held at that moment, without waiting for the next cache
            // change.
            ListLayer layer = mCalendarView.getListLayerManager().getLayerInCache(calendarInfo);
            addCacheListener(new ODCanlendarView.ListDataChangeListener(layer));
            layer.setOnPullUpRefreshListener(new PullUpRefreshHandler());
            layer.setOnItemClickListener(new ItemClickHandler());
            layer.refreshData();
        }
    }

    private class MonthLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            Logger.debug(TAG, "MyMonthLayerCreateListener onAfterLayerCreate");
            // The lookup uses a copy forced to CalendarMode.MONTH, whatever mode the incoming info
            // carries; the week listener passes its info through unchanged.
            calendarInfo = new CalendarInfo(calendarInfo.getYear(), calendarInfo.getMonth(), calendarInfo.getDay(), CalendarMode.MONTH);
            MonthLayer layer = mCalendarView.getMonthLayerManager().getLayerInCache(calendarInfo);
            ODCanlendarView.MonthDataChangeListener listener = new ODCanlendarView.MonthDataChangeListener(layer);
            listener.onDataChanged();
            addCacheListener(listener);
        }
    }

    private class WeekLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            Logger.debug(TAG, "MyWeekLayerCreateListener onAfterLayerCreate");
            WeekLayer layer = mCalendarView.getWeekLayerManager().getLayerInCache(calendarInfo);
            ODCanlendarView.WeekDataChangeListener listener = new ODCanlendarView.WeekDataChangeListener(layer);
            listener.onDataChanged();
            addCacheListener(listener);
        }
    }

    private class WeekDataChangeListener implements OutdoorPlanCache.RefreshListener {
        private WeekLayer weekLayer;

        public WeekDataChangeListener(WeekLayer weekLayer) {
            this.weekLayer = weekLayer;
        }

        @Override
        public void onDataChanged() {
            Logger.debug(TAG, "WeekScheduleDataChangeListener onScheduleDataChange");
            int[] nowArray = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> infos = weekLayer.getLunarInfoList();
            weekLayer.clearData();
            for (int i = 0; i < infos.size(); i++) {
                LunarInfo lunarInfo = infos.get(i);
                List<ODPlanModel> plans = OutdoorPlanCache.getInstance().getPlansOfDay(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay, mSelectIds);
                if (plans != null && plans.size() > 0) {
                    weekLayer.addData(i, plans.size());
                }
                //if now day, set default in week view
                if (lunarInfo.solarYear == nowArray[0] && lunarInfo.solarMonth == nowArray[1] && lunarInfo.solarDay == nowArray[2]) {
                    weekLayer.setDefaultDay(nowArray[2]);
                }
            }

            mCalendarView.invalidate();
        }
    }

    private class MonthDataChangeListener implements OutdoorPlanCache.RefreshListener {
        private MonthLayer monthLayer;

        public MonthDataChangeListener(MonthLayer monthLayer) {
            this.monthLayer = monthLayer;
        }

        @Override
        public void onDataChanged() {
            Logger.debug(TAG, "MonthScheduleDataChangeListener onScheduleDataChange");
            int[] nowArray = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> infos = monthLayer.getLunarInfoList();
            int[] index = monthLayer.getAreaIndex();
            monthLayer.clearData();
            for (int i = index[0]; i <= index[1]; ++i) {
                LunarInfo lunarInfo = infos.get(i);
                List<ODPlanModel> plans = OutdoorPlanCache.getInstance().getPlansOfDay(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay, mSelectIds);
                if (plans != null && plans.size() > 0) {
                    monthLayer.addData(i, plans.size());
                }
                //if now day, set default in month view
                if (lunarInfo.solarYear == nowArray[0] && lunarInfo.solarMonth == nowArray[1] && lunarInfo.solarDay == nowArray[2]) {
                    monthLayer.setDefaultDay(nowArray[2]);
                }
            }

            mCalendarView.invalidate();
        }

    }

    private class ListDataChangeListener implements OutdoorPlanCache.RefreshListener {
        private ListLayer listLayer;

        public ListDataChangeListener(ListLayer listLayer) {
            this.listLayer = listLayer;
        }

        @Override
        public void onDataChanged() {
            listLayer.refreshData();
        }
    }

    /**
     * Skips taps that come within 600 ms of the last accepted tap; Math.abs makes a clock that
     * moves backwards count by distance too. Each list layer gets its own handler, so the timer is
     * kept per layer.
     */
    private class ItemClickHandler implements ListLayer.OnItemClickListener {
        private long lastClickTime;

        @Override
        public void onItemClick(ListLayer layer, int index, CalendarLayer calendarLayer) {
            long current = System.currentTimeMillis();
            if (Math.abs(current - lastClickTime) > 600) {
                lastClickTime = current;
                if (mOnItemClickListener != null) {
                    // The cast relies on every list item being a PlanItemLayer, as onRefresh
                    // builds them.
                    ODPlanModel plan = ((PlanItemLayer) calendarLayer).getPlan();
                    if (plan != null) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onPlanSelected(plan);
                        }
                    }
                }
            }
        }
    }

    public class PullUpRefreshHandler implements ListLayer.OnPullUpRefreshListener {

        @Override
        public void onRefreshBegin(ListLayer layer) {
            Logger.info(TAG, "onRefreshBegin");
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            CalendarInfo modeInfo = layer.getModeInfo();
            calendar.set(Calendar.YEAR, modeInfo.getYear());
            calendar.set(Calendar.MONTH, modeInfo.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, modeInfo.getDay());
            long from = com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils.startOfDayMillis(calendar.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            //end
            long to = com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils.endOfDayMillis(from);
            OutdoorPlanCache.getInstance().loadLayerPlans(layer, from, to, mSelectIds);
        }

        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            boolean isChanged = true;
            Logger.info(TAG, "onRefresh");
            // Set on every refresh so an empty day shows the outdoor-plan placeholder text and
            // image.
            listLayer.setNoData(R.drawable.empty_outdoor_plan, "今天还没有拜访计划~");
            CalendarInfo modeInfo = listLayer.getModeInfo();
            List<ODPlanModel> plans = OutdoorPlanCache.getInstance().getPlansOfDay(modeInfo.getYear(), modeInfo.getMonth(), modeInfo.getDay(), mSelectIds);
            boolean isEmpty = !(plans != null && plans.size() > 0);
            List<CalendarLayer> layerArrayList = new ArrayList<CalendarLayer>();
            if (!isEmpty) {
                List<CalendarLayer> originList = listLayer.getDataList();
                if (originList.size() == plans.size()) {
                    for (int i = 0; i < originList.size(); ++i) {
                        PlanItemLayer layer = (PlanItemLayer) originList.get(i);
                        ODPlanModel originPlan = layer.getPlan();
                        ODPlanModel newPlan = plans.get(i);
                        if (!originPlan.equals(newPlan)) {
                            isChanged = true;
                            break;
                        } else {
                            isChanged = false;
                        }
                    }
                }

                if (!isChanged) {
                    layerArrayList = null;
                } else {
                    for (int i = 0; i < plans.size(); i++) {
                        ODPlanModel plan = plans.get(i);
                        // Each item is sized to the width of the list layer's border and gets the
                        // current participant filter.
                        PlanItemLayer planItemLayer = new PlanItemLayer(plan, mSelectIds, listLayer.getBorderRect().width(), listLayer.getResources());
                        layerArrayList.add(planItemLayer);
                    }
                }
            }

            return layerArrayList;
        }
    }

    /**
     * Null is accepted; ItemClickHandler checks it before each call.
     */
    public void setOnItemClickListener(PlanClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
