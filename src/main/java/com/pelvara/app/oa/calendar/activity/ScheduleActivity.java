/*
 * Shows the user's schedules in a calendar with month, week and list layers, all fed from the
 * shared ScheduleCache. onCreate asks the cache to sync and installs CalendarInitListener. Once
 * the calendar has initialized, that listener attaches a loader to each existing layer and to each
 * layer created later, runs most of those loaders once, and registers every one with the cache so
 * a cache refresh redraws day counts or list items. A floating button opens the create screen for
 * the selected day, and a vertical drag over the calendar shows or hides that button. Bus events
 * with a sync state drive the title and the network bar, and onDestroy undoes the bus and cache
 * hookups.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.IntHolder;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.view.ScheduleItemLayer;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.lib.sdk.utils.ViewAnimationUtil;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The screen can be opened through the deep link in this annotation as well as by a normal intent.
 */
@DeepLink("qywzk://schedule/list")
public class ScheduleActivity extends BaseActivity {
    /**
     * These view fields are null until ButterKnife.bind runs in onCreate, so no code may use them
     * before that call.
     */
    @BindView(R.id.schedule_list_fragment)
    LinearLayout scheduleView;
    @BindView(R.id.calendar_view)
    CalendarView mCalendarView;
    @BindView(R.id.mNetStatusBar)
    RelativeLayout mStatusView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_layout);
        initToolbar2();
        // Registering enables onEventMainThread, and onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // The sync is requested before the state is read below, where state 1 picks the syncing
        // title, matching value 1 in onEventMainThread.
        ScheduleCache.getInstance().syncSchedules();
        // Animates items that are added to or removed from the list container.
        scheduleView.setLayoutTransition(new LayoutTransition());
        if (1 == ScheduleCache.getInstance().getSyncState()) {
            setTitle("日程同步中...");
        } else {
            setTitle(R.string.schedule_my);
        }
        mCalendarView.setOnInitListener(new CalendarInitListener());
        mCalendarView.setOnEveryDayClickListener(new OnEveryDayClickListener() {
            @Override
            public void onEveryDayClick(CalendarInfo info) {
                StatisticFacade.trackCustomEvent("M10287");
            }
        });
        // handleTouch always returns false, so the calendar still receives and handles every touch
        // event.
        mCalendarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    @Override
    protected boolean shouldUseElevation() {
        return false;
    }

    /**
     * 上下滑动手势动画
     */
    private float downY = 0;
    /**
     * Set from the animation callbacks so that a drag starts no new show or hide while one is
     * already running; it is only touched on the UI thread.
     */
    private boolean animating = false;

    /**
     * Stores the Y position on ACTION_DOWN and compares each ACTION_MOVE against it. A drag of
     * more than 100 pixels downward shows the button, and more than 100 upward hides it. For
     * example, down at 200 and a move to 320 gives +120, so the button animates in. downY is not
     * reset during a move, so later moves in the same drag can fire the same animation again once
     * the running one ends.
     */
    private boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer-index bits, so multi-touch move and down events still match
        // these cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                float slideVal = moveY - downY;
                if (slideVal > 100 && !animating) {
                    ViewAnimationUtil.animateIn(fab, new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animating = false;
                        }
                    });
                } else if (slideVal < -100 && !animating) {
                    ViewAnimationUtil.animateOut(fab, new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animating = false;
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
        }
        return false;
    }

    /**
     * Unregisters from the bus and clears the cache callbacks that onInitFinished added, which
     * refer to this activity's layers and view, before the calendar view is cleared.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ScheduleCache.getInstance().clearCallbacks();
        mCalendarView.clear();
        super.onDestroy();
    }

    /**
     * In year mode, back goes to month mode on the current selection and keeps the screen open;
     * only outside year mode does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (mCalendarView.isYearMode()) {
            CalendarInfo info = mCalendarView.getCalendarSelInfo();
            mCalendarView.selectCalendarInfo(info, CalendarMode.MONTH);
            mCalendarView.initYearBarLayerEvent(info, CalendarMode.MONTH);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads one day's schedules when a list layer is pulled up, and builds the layer's items from
     * the cache.
     */
    public class CalendarRefreshListener implements ListLayer.OnPullUpRefreshListener {
        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes hour, minute, second and millisecond, so the start is exactly local
            // midnight of the layer's day.
            calendar.clear();
            calendar.set(listLayer.getModeInfo().getYear(), listLayer.getModeInfo().getMonth(),
                    listLayer.getModeInfo().getDay());
            String startAt = String.valueOf(calendar.getTimeInMillis());
            // With the lenient default Calendar, hour 24 rolls over to midnight of the next day,
            // so the range spans one whole day, from midnight of the 5th to midnight of the 6th,
            // for example.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            String endAt = String.valueOf(calendar.getTimeInMillis());
            ScheduleCache.getInstance().loadLayerData(listLayer, startAt, endAt);
        }

        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            boolean end;
            CalendarInfo info = listLayer.getModeInfo();
            List<ScheduleData> schedules = ScheduleCache.getInstance().getDaySchedules(
                    info.getYear(),
                    info.getMonth(), info.getDay());
            // end is true when the cache returns null or an empty list.
            end = !(schedules != null && schedules.size() > 0);
            List<CalendarLayer> result = new ArrayList<>();
            if (!end) {
                // Unchanged content is reported as null so the layer keeps its items
                boolean changed = true;
                List<CalendarLayer> dataList = listLayer.getDataList();
                // Items are only compared one by one when the counts match; a different count
                // always counts as changed.
                if (dataList.size() == schedules.size()) {
                    changed = false;
                    for (int i = 0; i < dataList.size(); i++) {
                        // Uses ScheduleData.equals, and casts each existing item to
                        // ScheduleItemLayer, the only item type this listener creates.
                        if (!((ScheduleItemLayer) dataList.get(i)).getSchedule().equals(schedules.get(i))) {
                            changed = true;
                            break;
                        }
                    }
                }
                if (!changed) {
                    return null;
                } else {
                    for (int i = 0; i < schedules.size(); i++) {
                        result.add(new ScheduleItemLayer(schedules.get(i), listLayer.getBorderRect().width(),
                                listLayer.getResources()));
                    }
                }
            }
            return result;
        }
    }

    /**
     * Debounces item taps. A tap less than 600 ms after the last accepted tap is ignored, and
     * Math.abs also lets a tap through after the clock goes backwards. lastClickTime starts at 0,
     * so the first tap always passes. Each layer gets its own instance, so the delay applies per
     * layer.
     */
    private class CalendarItemClickListener implements ListLayer.OnItemClickListener {
        private long lastClickTime;

        @Override
        public void onItemClick(ListLayer listLayer, int position, CalendarLayer layer) {
            long currentTime = System.currentTimeMillis();
            if (Math.abs(currentTime - lastClickTime) > 600) {
                lastClickTime = currentTime;
                ScheduleData data = ((ScheduleItemLayer) layer).getSchedule();
                ScheduleDetailActivity.navScheduleDetailActivity(ScheduleActivity.this, data);
                StatisticFacade.trackCustomEvent("M10088");
                StatisticFacade.trackCustomEvent("M10290");
            }
        }
    }

    /**
     * Refills a week layer's per-day schedule counts from the cache, then redraws.
     */
    private class WeekDataLoader implements ScheduleCache.RefreshListener {
        private WeekLayer layer;

        public WeekDataLoader(WeekLayer layer) {
            this.layer = layer;
        }

        @Override
        public void refresh() {
            // Today's date as a {year, month, day} array, compared field by field with each cell's
            // solar date.
            int[] ymd = DateUtils.toYmdArray(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = layer.getLunarInfoList();
            // Old counts are cleared first, so days whose schedules have gone show no count.
            layer.clearData();
            for (int i = 0; i < lunarInfoList.size(); i++) {
                LunarInfo info = lunarInfoList.get(i);
                List<ScheduleData> dataList = ScheduleCache.getInstance().getDaySchedules(info.solarYear,
                        info.solarMonth, info.solarDay);
                if (dataList != null && dataList.size() > 0) {
                    // Only days with at least one schedule get a count, stored at the day's index
                    // in the lunar info list.
                    layer.addData(i, dataList.size());
                }
                if (info.solarYear == ymd[0] && info.solarMonth == ymd[1] && info.solarDay == ymd[2]) {
                    layer.setDefaultDay(ymd[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    /**
     * Like WeekDataLoader, but only for cells from areaIndex[0] to areaIndex[1] inclusive. Cells
     * outside that range get no counts and cannot be marked as today.
     */
    private class MonthDataLoader implements ScheduleCache.RefreshListener {
        private MonthLayer layer;

        public MonthDataLoader(MonthLayer layer) {
            this.layer = layer;
        }

        @Override
        public void refresh() {
            int[] ymd = DateUtils.toYmdArray(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = layer.getLunarInfoList();
            // The index range is read before clearData, and bounds the loop below.
            int[] areaIndex = layer.getAreaIndex();
            layer.clearData();
            for (int i = areaIndex[0]; i <= areaIndex[1]; i++) {
                LunarInfo info = lunarInfoList.get(i);
                List<ScheduleData> dataList = ScheduleCache.getInstance().getDaySchedules(info.solarYear,
                        info.solarMonth, info.solarDay);
                if (dataList != null && dataList.size() > 0) {
                    layer.addData(i, dataList.size());
                }
                if (info.solarYear == ymd[0] && info.solarMonth == ymd[1] && info.solarDay == ymd[2]) {
                    layer.setDefaultDay(ymd[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    /**
     * Lets a list layer reload whenever the cache refreshes, by calling the layer's own
     * refreshData.
     */
    private class ListDataLoader implements ScheduleCache.RefreshListener {
        private ListLayer layer;

        public ListDataLoader(ListLayer listLayer) {
            layer = listLayer;
        }

        @Override
        public void refresh() {
            layer.refreshData();
        }
    }

    private class CalendarInitListener implements OnInitListener {
        @Override
        public void onInitBefore(CalendarView calendarView) {
            // Calendar.MONTH is zero-based and is passed on unchanged, so setTime gets that
            // convention.
            Calendar calendar = Calendar.getInstance();
            calendarView.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            // The first list layer gets its listeners and is registered with the cache without an
            // immediate refresh here, unlike the month and week layers below.
            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnPullUpRefreshListener(new CalendarRefreshListener());
            listLayer.setOnItemClickListener(new CalendarItemClickListener());
            ScheduleCache.getInstance().addRefreshCallback(new ListDataLoader(listLayer));
            // Layers created later are wired the same way. Each one is refreshed at once and adds
            // its own callback to the cache.
            calendarView.getListLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo info) {
                    ListLayer layer = mCalendarView.getListLayerManager().getLayerInCache(info);
                    layer.setOnPullUpRefreshListener(new CalendarRefreshListener());
                    layer.setOnItemClickListener(new CalendarItemClickListener());
                    ListDataLoader dataLoader = new ListDataLoader(layer);
                    dataLoader.refresh();
                    ScheduleCache.getInstance().addRefreshCallback(dataLoader);
                }
            });
            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            MonthDataLoader monthDataLoader = new MonthDataLoader(monthLayer);
            monthDataLoader.refresh();
            ScheduleCache.getInstance().addRefreshCallback(monthDataLoader);
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo info) {
                    // Month layers are looked up by a key rebuilt in MONTH mode from the given
                    // date, while list and week layers use the given info as it is.
                    CalendarInfo mInfo = new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(), CalendarMode.MONTH);
                    MonthLayer layer = mCalendarView.getMonthLayerManager().getLayerInCache(mInfo);
                    MonthDataLoader dataLoader = new MonthDataLoader(layer);
                    dataLoader.refresh();
                    ScheduleCache.getInstance().addRefreshCallback(dataLoader);
                }
            });
            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            WeekDataLoader weekDataLoader = new WeekDataLoader(weekLayer);
            weekDataLoader.refresh();
            ScheduleCache.getInstance().addRefreshCallback(weekDataLoader);
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo info) {
                    WeekLayer layer = mCalendarView.getWeekLayerManager().getLayerInCache(info);
                    WeekDataLoader dataLoader = new WeekDataLoader(layer);
                    dataLoader.refresh();
                    ScheduleCache.getInstance().addRefreshCallback(dataLoader);
                }
            });
            // Called after every loader is registered, so this cache refresh can reach all of
            // them.
            ScheduleCache.getInstance().refreshViews();
        }
    }

    @OnClick(R.id.mNetClose)
    public void clickCancel(View view) {
        mStatusView.setVisibility(View.GONE);
    }

    @OnClick(R.id.fab)
    public void create(View view) {
        createSchedule();
        StatisticFacade.trackCustomEvent("M10087");
        StatisticFacade.trackCustomEvent("M10289");
    }

    /**
     * The start time is the selected day combined with the current clock time, or simply now when
     * nothing is selected. For example, a selected day while the clock reads 14:35:20 gives that
     * day at 14:35:20.000.
     */
    public void createSchedule() {
        CalendarInfo info = mCalendarView.getCalendarSelInfo();
        long startAt;
        if (info == null) {
            startAt = System.currentTimeMillis();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            calendar.set(Calendar.SECOND, 0);
            // The six-field set below does not touch milliseconds, so they are zeroed here to keep
            // the start time on a whole second.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(info.getYear(), info.getMonth(), info.getDay(), hour, minute, second);
            startAt = calendar.getTimeInMillis();
        }
        ScheduleCreateActivity.runActivity(this, startAt);
    }

    /**
     * EventBus calls this on the main thread for each IntHolder. Value 1 sets the syncing title
     * and hides the bar; 2 sets the normal title and hides it; 3 sets the normal title and shows
     * it. Any other value changes nothing.
     */
    public void onEventMainThread(IntHolder holder) {
        if (1 == holder.value) {
            setTitle("日程同步中...");
            mStatusView.setVisibility(View.GONE);
        } else if (2 == holder.value) {
            setTitle("我的日程");
            mStatusView.setVisibility(View.GONE);
        } else if (3 == holder.value) {
            setTitle("我的日程");
            mStatusView.setVisibility(View.VISIBLE);
        }
    }

}
