/*
 * Wraps a calendar widget and feeds it per-day task data that comes from a GetDataListener. When
 * the calendar finishes initializing, creation hooks are registered on the list, month and week
 * layer managers, and each layer is wrapped in a DataChangeListener. refreshUI re-runs every
 * registered wrapper: month and week layers recount the tasks on each day, and list layers reload.
 * List layers get their rows through a pull-up refresh listener, by default
 * DefaultPullUpRefreshListener, which builds task items from getData. Click, pull-up and no-data
 * settings are read at initialization and when each layer is created, so changing them later does
 * not reach layers that already exist.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.TaskItemLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProjectCalendarView extends FrameLayout  {

    public static final String TAG = "ProjectCalendarView";

    private CalendarView mCalendarView;
    /**
     * Duplicates are checked with equals, which the wrapper classes here do not override. So each
     * new wrapper is appended even if its layer was wrapped before.
     */
    private List<DataChangeListener> mDataChangeListenerList = new ArrayList<>();
    private Context mContext;
    private ListLayer.OnItemClickListener onItemClickListener;
    private ListLayer.OnPullUpRefreshListener onPullUpRefreshListener;
    private RefreshDataListener mOnRefreshDataListener;
    /**
     * 0 means unset and falls back to R.drawable.empty_outdoor_plan.
     */
    private int defaultImg;
    private String defaultDesc;
    /**
     * Without this listener getData returns null, so every day counts as having no tasks.
     */
    private GetDataListener mOnGetDataListener;

    public ProjectCalendarView(Context context) {
        this(context, null);
    }

    public ProjectCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProjectCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mCalendarView = new CalendarView(context);
        // -1 for both sizes is MATCH_PARENT, so the calendar fills this frame.
        addView(mCalendarView, -1, -1);
        init();
        CalendarColor.setCalendarPrimaryColor(0xff1ab394);
    }

    public void init() {
        mCalendarView.setOnInitListener(new CalendarViewListener());
    }

    /**
     * Calendar.getInstance starts at the current moment and set changes only year, month and day,
     * so the result keeps the current time of day. The month is handed to Calendar.set, which
     * reads it as zero-based.
     */
    public long getSelectTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mCalendarView.getCalendarSelInfo().getYear(),
                mCalendarView.getCalendarSelInfo().getMonth(),
                mCalendarView.getCalendarSelInfo().getDay());
        return calendar.getTimeInMillis();
    }

    public void invalidateCanlendar(){
        mCalendarView.invalidate();
    }

    /**
     * Calls the wrappers in the order they were registered. Before initialization finishes the
     * list is empty, so this does nothing.
     */
    public void refreshUI() {
        for (int i = 0; i < mDataChangeListenerList.size(); i++) {
            mDataChangeListenerList.get(i).onDataChanged();
        }
    }

    public void setOnItemClickListener(ListLayer.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnRefreshDataListener(RefreshDataListener listener) {
        mOnRefreshDataListener = listener;
    }

    public void setOnPullUpRefreshListener(ListLayer.OnPullUpRefreshListener onPullUpRefreshListener) {
        this.onPullUpRefreshListener = onPullUpRefreshListener;
    }

    public void registerOnDataChangeListener(DataChangeListener listener) {
        if (!mDataChangeListenerList.contains(listener)) {
            mDataChangeListenerList.add(listener);
        }
    }

    public void setDefaultImg(final int image) {
        defaultImg = image;
    }

    public void setDefaultDesc(final String desc) {
        defaultDesc = desc;
    }

    private List<TaskModel> getData(int y, int m, int d) {
        if (mOnGetDataListener != null) {
            return mOnGetDataListener.onGetData(y, m, d);
        }
        // No listener means no data, and callers treat null the same as an empty list.
        return null;
    }

    public void setOnGetDataListener(GetDataListener listener) {
        mOnGetDataListener = listener;
    }

    public void setOnEveryDayClickListener(OnEveryDayClickListener onEveryDayClickListener) {
        // A null listener is ignored, so this cannot clear one that was set earlier.
        if (mCalendarView != null && onEveryDayClickListener != null) {
            mCalendarView.setOnEveryDayClickListener(onEveryDayClickListener);
        }
    }

    //数据更新监听器
    public interface DataChangeListener {
        void onDataChanged();
    }

    public interface RefreshDataListener {
        void onRefreshData(int y, int m, int d);
    }

    public interface GetDataListener {
        List<TaskModel> onGetData(int y, int m, int d);
    }

    /**
     * Hooks into the calendar's startup: it sets the start date before the calendar initializes
     * and wires the layers after.
     */
    private class CalendarViewListener implements OnInitListener {
        @Override
        public void onInitBefore(CalendarView calendarView) {
            Logger.log(TAG, "CalendarViewListener onInitBefore");
            Calendar calendar = Calendar.getInstance();
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            // The month comes from Calendar.MONTH and is zero-based, matching how getSelectTime
            // passes the selected month back to Calendar.set.
            int d = calendar.get(Calendar.DATE);
            calendarView.setTime(y, m, d);
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            Logger.log(TAG, "CalendarViewListener onInitFinished");

            calendarView.setNoData(defaultImg == 0 ? R.drawable.empty_outdoor_plan : defaultImg, defaultDesc);
            // The creation hooks only cover layers built later, so the layers that already exist
            // are fetched and wrapped by hand below.
            calendarView.getListLayerManager().registerOnLayerCreateListener(new ListLayerCreateListener());
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new MonthLayerCreateListener());
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new WeekLayerCreateListener());

            ListLayer layer = calendarView.getListLayerManager().getLayer();
            layer.setOnItemClickListener(onItemClickListener);
            // The same fallback appears in ListLayerCreateListener, so every list layer ends up
            // with a pull-up handler.
            layer.setOnPullUpRefreshListener(onPullUpRefreshListener == null ? new DefaultPullUpRefreshListener() : onPullUpRefreshListener);
            ListDataChangeListener listDataChangeListener = new ListDataChangeListener(layer);
            registerOnDataChangeListener(listDataChangeListener);

            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            MonthDataChangeListener monthDataChangeListener = new ProjectCalendarView.MonthDataChangeListener(monthLayer);
            registerOnDataChangeListener(monthDataChangeListener);

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            WeekDataChangeListener weekDataChangeListener = new ProjectCalendarView.WeekDataChangeListener(weekLayer);
            registerOnDataChangeListener(weekDataChangeListener);

            // First fill of the list, month and week layers just registered.
            refreshUI();
        }
    }

    private class ListLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            Logger.log(TAG, "DataListLayerCreateListener info");
            ListLayer listLayer = (ListLayer) mCalendarView.getListLayerManager().getLayerInCache(calendarInfo);
            ListDataChangeListener listDataChangeListener = new ListDataChangeListener(listLayer);
            registerOnDataChangeListener(listDataChangeListener);
            listLayer.setOnItemClickListener(onItemClickListener);
            listLayer.setOnPullUpRefreshListener(onPullUpRefreshListener == null ? new DefaultPullUpRefreshListener() : onPullUpRefreshListener);
            // A new list layer loads its rows at once instead of waiting for the next refreshUI.
            listLayer.refreshData();
        }
    }

    private class MonthLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            Logger.log(TAG, "MyMonthLayerCreateListener onAfterLayerCreate");
            // The info is rebuilt with MONTH mode to look up the month cache. The week hook uses
            // the incoming info as it is.
            CalendarInfo info = new CalendarInfo(calendarInfo.getYear(), calendarInfo.getMonth(), calendarInfo.getDay(), CalendarMode.MONTH);
            MonthLayer monthLayer = (MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(info);
            MonthDataChangeListener monthDataChangeListener = new ProjectCalendarView.MonthDataChangeListener(monthLayer);
            // The new month layer is filled once right away, then registered so later refreshUI
            // calls update it too.
            monthDataChangeListener.onDataChanged();
            registerOnDataChangeListener(monthDataChangeListener);
        }
    }

    private class WeekLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            Logger.log(TAG, "MyWeekLayerCreateListener onAfterLayerCreate");
            WeekLayer weekLayer = (WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(calendarInfo);
            WeekDataChangeListener weekDataChangeListener = new ProjectCalendarView.WeekDataChangeListener(weekLayer);
            weekDataChangeListener.onDataChanged();
            registerOnDataChangeListener(weekDataChangeListener);
        }
    }

    private class ListDataChangeListener implements DataChangeListener {

        private ListLayer listLayer;

        public ListDataChangeListener(ListLayer layer) {
            listLayer = layer;
        }

        @Override
        public void onDataChanged() {
            listLayer.refreshData();
        }
    }

    private class MonthDataChangeListener implements DataChangeListener {

        private MonthLayer monthLayer;

        public MonthDataChangeListener(MonthLayer layer) {
            monthLayer = layer;
        }

        @Override
        public void onDataChanged() {
            Logger.log(TAG, "MonthDataChangeListener onDataChange");
            int[] current = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = monthLayer.getLunarInfoList();
            // area holds the first and last cell indices to fill, both included. The week listener
            // walks every cell instead.
            int[] area = monthLayer.getAreaIndex();
            // Old counts are cleared first, so a day whose tasks are gone loses its marker.
            monthLayer.clearData();

            LunarInfo lunarInfo;
            List<TaskModel> recordList;
            for (int i = area[0]; i <= area[1]; i++) {
                lunarInfo = lunarInfoList.get(i);
                recordList = getData(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);
                if (recordList != null && recordList.size() > 0) {
                    // Only the number of tasks is passed. A day with a null or empty result adds
                    // nothing.
                    monthLayer.addData(i, recordList.size());
                }

                // Only the day of month is passed when a cell matches today's year, month and day.
                if (lunarInfo.solarYear == current[0] && lunarInfo.solarMonth == current[1] && lunarInfo.solarDay == current[2]) {
                    monthLayer.setDefaultDay(current[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    private class WeekDataChangeListener implements DataChangeListener {

        private WeekLayer weekLayer;

        public WeekDataChangeListener(WeekLayer layer) {
            weekLayer = layer;
        }

        @Override
        public void onDataChanged() {
            Logger.log(TAG, "WeekDataChangeListener onScheduleDataChange");
            int[] current = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = weekLayer.getLunarInfoList();
            weekLayer.clearData();
            LunarInfo lunarInfo;
            List<TaskModel> recordList;
            for (int i = 0; i < lunarInfoList.size(); i++) {
                lunarInfo = lunarInfoList.get(i);
                recordList = getData(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);
                if (recordList != null && recordList.size() > 0) {
                    weekLayer.addData(i, recordList.size());
                }

                if (lunarInfo.solarYear == current[0] && lunarInfo.solarMonth == current[1] && lunarInfo.solarDay == current[2]) {
                    weekLayer.setDefaultDay(current[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    /**
     * The default pull-up handler: it reports the pull to RefreshDataListener and rebuilds the
     * list from getData.
     */
    public class DefaultPullUpRefreshListener implements ListLayer.OnPullUpRefreshListener {
        @Override
        public void onRefreshBegin(final ListLayer layer) {
            Logger.log(TAG, "onRefreshBegin");
            if (mOnRefreshDataListener != null) {
                // This only forwards the layer's date. The rows themselves come from onRefresh.
                mOnRefreshDataListener.onRefreshData(layer.getModeInfo().getYear(),
                        layer.getModeInfo().getMonth(),
                        layer.getModeInfo().getDay());
            }
        }

        @Override
        public List<CalendarLayer> onRefresh(final ListLayer layer) {
            Logger.log(TAG, "onRefresh");
            // The no-data image and text are reapplied on each refresh, with the same
            // default-image fallback as onInitFinished.
            layer.setNoData(defaultImg == 0 ? R.drawable.empty_outdoor_plan : defaultImg, defaultDesc);
            boolean isEqual = false;
            CalendarInfo info = layer.getModeInfo();
            List<TaskModel> recordList = getData(info.getYear(), info.getMonth(), info.getDay());
            boolean isEmpty = (recordList == null || recordList.size() <= 0);
            List<CalendarLayer> temp = new ArrayList<>();
            if (!isEmpty) {
                List<CalendarLayer> dataList = layer.getDataList();
                // Items are compared one by one, in order, only when the counts match. Example: 2
                // shown and 2 equal records returns null; 2 shown and 3 records rebuilds all 3.
                if (dataList.size() == recordList.size()) {
                    isEqual = true;
                    for (int i = 0; i < dataList.size(); i++) {
                        // Each entry in the layer's list is cast to TaskItemLayer, so the list is
                        // expected to hold only those.
                        if (!((TaskItemLayer) dataList.get(i)).getData().equals(recordList.get(i))) {
                            isEqual = false;
                            break;
                        }
                    }
                }

                if (!isEqual) {
                    for (int i = 0; i < recordList.size(); i++) {
                        // Each item is sized to the width of the layer's border rect.
                        temp.add(new TaskItemLayer(recordList.get(i),
                                layer.getBorderRect().width(),
                                layer.getResources()));
                    }
                } else {
                    return null;
                }
            }
            return temp;
        }
    }
}
