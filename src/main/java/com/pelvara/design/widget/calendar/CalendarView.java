/*
 * Keeps the selected year, month (0-based) and day plus a mode. From these it draws a title bar, a
 * week header, the month or week grid and the day list, or in year mode a grid of the twelve
 * months. Every selection change runs through showSelection, which asks each of the three
 * LayerManagers to show the layer for the selected day, keyed by pageOf, and then lays out their
 * rectangles. Nothing is drawn or handled until the first non-zero size, which calls
 * OnInitListener around the first showSelection. Taps go to the bar, the year grid or the layers;
 * flings turn months or weeks, or switch between month and week, and vertical drags scroll the day
 * list.
 */
package com.pelvara.design.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.layer.DayGridLayer;
import com.pelvara.design.widget.calendar.layer.LayerManager;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.Calendar;

/**
 * A calendar with a title bar, the days of the selected month (or only its week, once the month
 * is pushed up), and under them the items of the selected day. Swiping the days sideways turns
 * the month (or week); tapping the title shows the twelve months of the year. Every month, week
 * and day list is a layer kept by its {@link LayerManager}; a screen fills the layers when the
 * calendar tells it one was made.
 */
public class CalendarView extends View implements DayGridLayer.OnDayClickListener {

    /**
     * Labels of the seven week header columns, drawn from left to right.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TITLE = 0xFF333333;
    private static final int COLOR_WEEK = 0xFF999999;
    private static final int COLOR_LINE = 0xFFEEEEEE;

    /**
     * The three managers live as long as the view; screens reach them through the getters to fill
     * the layers.
     */
    private final LayerManager<MonthLayer> monthLayerManager;
    private final LayerManager<WeekLayer> weekLayerManager;
    private final LayerManager<ListLayer> listLayerManager;

    private OnInitListener onInitListener;
    private OnEveryDayClickListener onEveryDayClickListener;
    /**
     * False until the first non-zero size, and again after clear. While it is false, selection
     * changes only store the date, and nothing is drawn or handled.
     */
    private boolean initialized;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private CalendarMode mode = CalendarMode.MONTH;

    /** What the title bar shows: the date and mode it was set up for. */
    private CalendarInfo barInfo;

    /**
     * Kept so that a list layer made later gets the same no-data content.
     */
    private int noDataImage;
    private String noDataText;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect barRect = new Rect();
    private final Rect weekHeaderRect = new Rect();
    private final Rect gridRect = new Rect();
    private final Rect listRect = new Rect();
    private final int barHeight;
    private final int weekHeaderHeight;
    private final int arrowWidth;

    private final GestureDetector gestureDetector;
    /**
     * Y of the previous touch event, used for the step of a list drag.
     */
    private float lastTouchY;
    private boolean draggingList;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) dp(48);
        weekHeaderHeight = (int) dp(28);
        arrowWidth = (int) dp(56);
        // Centre alignment lets every drawText call pass the centre x of its cell.
        paint.setTextAlign(Paint.Align.CENTER);

        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);

        monthLayerManager = new LayerManager<>(new LayerManager.LayerFactory<MonthLayer>() {
            @Override
            public MonthLayer create(CalendarInfo info) {
                // Month layers report day taps back to onDayClick.
                MonthLayer layer = new MonthLayer(info.getYear(), info.getMonth(), getResources());
                layer.setOnDayClickListener(CalendarView.this);
                return layer;
            }

            @Override
            public Object pageOf(CalendarInfo info) {
                // One key per month, consecutive across years: month 11 of year y is y*12+11, and
                // month 0 of y+1 is one more.
                return info.getYear() * 12 + info.getMonth();
            }
        });
        weekLayerManager = new LayerManager<>(new LayerManager.LayerFactory<WeekLayer>() {
            @Override
            public WeekLayer create(CalendarInfo info) {
                WeekLayer layer = new WeekLayer(info.getYear(), info.getMonth(), info.getDay(), getResources());
                layer.setOnDayClickListener(CalendarView.this);
                return layer;
            }

            @Override
            public Object pageOf(CalendarInfo info) {
                // Every day of a week maps to the millisecond time of that week's start, so the
                // whole week shares one layer.
                int[] start = CalendarUtil.getWeekStart(info.getYear(), info.getMonth(), info.getDay());
                return CalendarUtil.getTimeInMillisByYMD(start[0], start[1], start[2]);
            }
        });
        listLayerManager = new LayerManager<>(new LayerManager.LayerFactory<ListLayer>() {
            @Override
            public ListLayer create(CalendarInfo info) {
                ListLayer layer = new ListLayer(new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(),
                        info.getMode()), CalendarView.this);
                layer.setNoData(noDataImage, noDataText);
                // Copies listRect as it stands, which is why showSelection lays out before it
                // shows the list.
                layer.setBorderRect(listRect.left, listRect.top, listRect.right, listRect.bottom);
                return layer;
            }

            @Override
            public Object pageOf(CalendarInfo info) {
                // One list layer per calendar day.
                return CalendarUtil.getTimeInMillisByYMD(info.getYear(), info.getMonth(), info.getDay());
            }
        });
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnInitListener(OnInitListener listener) {
        onInitListener = listener;
    }

    public void setOnEveryDayClickListener(OnEveryDayClickListener listener) {
        onEveryDayClickListener = listener;
    }

    public LayerManager<MonthLayer> getMonthLayerManager() {
        return monthLayerManager;
    }

    public LayerManager<WeekLayer> getWeekLayerManager() {
        return weekLayerManager;
    }

    public LayerManager<ListLayer> getListLayerManager() {
        return listLayerManager;
    }

    /**
     * Selects a day (month 0-based). Before the calendar is laid out this only sets the day it
     * will open on.
     */
    public void setTime(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (initialized) {
            // Unlike selectCalendarInfo, setTime does not clamp the day.
            showSelection(true);
        }
    }

    /**
     * The selected day, in the current mode.
     */
    public CalendarInfo getCalendarSelInfo() {
        // A new object on each call, so changing it does not change the selection.
        return new CalendarInfo(selectedYear, selectedMonth, selectedDay, mode);
    }

    public boolean isYearMode() {
        return mode == CalendarMode.YEAR;
    }

    public CalendarMode getMode() {
        return mode;
    }

    /**
     * Selects the day of info and shows it in the given mode.
     */
    public void selectCalendarInfo(CalendarInfo info, CalendarMode mode) {
        this.mode = mode;
        selectedYear = info.getYear();
        selectedMonth = info.getMonth();
        // Clamps the day to the month: day 31 given for a 30-day month becomes 30.
        selectedDay = Math.min(info.getDay(), CalendarUtil.getDaysInMonth(info.getYear(), info.getMonth()));
        if (initialized) {
            showSelection(true);
        }
    }

    /**
     * Sets up the title bar for a date and mode: the title it shows, and whether its arrows turn
     * months or years.
     */
    public void initYearBarLayerEvent(CalendarInfo info, CalendarMode mode) {
        // Only the bar changes; the selection and the layers stay as they are, so in year view the
        // bar may show a different year from the selected one.
        barInfo = new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(), mode);
        invalidate();
    }

    /**
     * The picture and text a day without items shows, for every day list.
     */
    public void setNoData(int imageRes, String text) {
        noDataImage = imageRes;
        noDataText = text;
        // Updates the existing list layers; layers made later read the fields in their factory.
        for (ListLayer layer : listLayerManager.getLayers()) {
            layer.setNoData(imageRes, text);
        }
        invalidate();
    }

    /**
     * Drops every layer and the listeners registered on the layer managers.
     */
    public void clear() {
        monthLayerManager.clear();
        weekLayerManager.clear();
        listLayerManager.clear();
        // Layers come back only when a later size change runs the first-time setup again; until
        // then drawing and touches do nothing.
        initialized = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size cannot be laid out, so setup waits for a real one.
        if (w == 0 || h == 0) {
            return;
        }
        if (!initialized) {
            if (onInitListener != null) {
                // Runs before any layer exists; the first showSelection passes false, so listeners
                // are not told of the layers it makes.
                onInitListener.onInitBefore(this);
            }
            initialized = true;
            showSelection(false);
            if (onInitListener != null) {
                onInitListener.onInitFinished(this);
            }
        } else {
            // Later size changes only recompute the rectangles.
            layoutLayers();
        }
    }

    /**
     * Shows the month, week and day list of the selected day, making the ones that do not exist
     * yet (and telling the listeners when notify is true).
     */
    private void showSelection(boolean notify) {
        CalendarInfo selected = getCalendarSelInfo();
        // Both grids are kept current for the selected day whatever the mode, so either can be
        // drawn after a mode change.
        MonthLayer monthLayer = monthLayerManager.show(new CalendarInfo(selectedYear, selectedMonth, selectedDay,
                CalendarMode.MONTH), notify);
        WeekLayer weekLayer = weekLayerManager.show(new CalendarInfo(selectedYear, selectedMonth, selectedDay,
                CalendarMode.WEEK), notify);
        // A reused layer still needs the day marked, since its key covers a whole month or week.
        monthLayer.setSelectedDay(selectedYear, selectedMonth, selectedDay);
        weekLayer.setSelectedDay(selectedYear, selectedMonth, selectedDay);
        // Sizes the grid first, so listRect is right when the list factory copies it.
        layoutLayers();
        listLayerManager.show(selected, notify);
        // Runs again to give the shown list its final rectangle and to redraw.
        layoutLayers();
        initYearBarLayerEvent(selected, mode);
    }

    private void layoutLayers() {
        int width = getWidth();
        barRect.set(0, 0, width, barHeight);
        weekHeaderRect.set(0, barRect.bottom, width, barRect.bottom + weekHeaderHeight);
        // In month and year mode the month grid sets the height.
        DayGridLayer grid = mode == CalendarMode.WEEK ? weekLayerManager.getLayer() : monthLayerManager.getLayer();
        if (grid != null) {
            // The grid is given only its left, top and right; its bottom comes back through
            // getBorderRect.
            grid.setBorderRect(0, weekHeaderRect.bottom, width);
            gridRect.set(grid.getBorderRect());
        } else {
            gridRect.set(0, weekHeaderRect.bottom, width, weekHeaderRect.bottom);
        }
        // The list fills what is left under the grid; max keeps its height at zero or more when
        // the grid is taller than the view.
        listRect.set(0, gridRect.bottom, width, Math.max(gridRect.bottom, getHeight()));
        ListLayer list = listLayerManager.getLayer();
        if (list != null) {
            list.setBorderRect(listRect.left, listRect.top, listRect.right, listRect.bottom);
        }
        invalidate();
    }

    /**
     * A tap on a day selects it; a day of the month before or after turns the month.
     */
    @Override
    public void onDayClick(LunarInfo day) {
        selectedYear = day.solarYear;
        selectedMonth = day.solarMonth;
        selectedDay = day.solarDay;
        // A day of another month changes the month key, so the month layer for that month is
        // shown.
        showSelection(true);
        if (onEveryDayClickListener != null) {
            // Told only after the layers show the new day, with the selection in the current mode.
            onEveryDayClickListener.onEveryDayClick(getCalendarSelInfo());
        }
    }

    /**
     * Moves the selection by whole months, keeping the day where the month has it.
     */
    private void moveMonths(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Starting from day 1 lets add change only the month and year, and the day is clamped
        // afterwards. Month 0 moved by -1 gives month 11 of the previous year, and day 31 moved
        // into a 30-day month becomes 30.
        calendar.set(selectedYear, selectedMonth, 1);
        calendar.add(Calendar.MONTH, months);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        selectedYear = year;
        selectedMonth = month;
        selectedDay = Math.min(selectedDay, CalendarUtil.getDaysInMonth(year, month));
        showSelection(true);
    }

    private void moveDays(int days) {
        // Week steps use day arithmetic, so they cross month and year ends.
        int[] target = CalendarUtil.addDays(selectedYear, selectedMonth, selectedDay, days);
        selectedYear = target[0];
        selectedMonth = target[1];
        selectedDay = target[2];
        showSelection(true);
    }

    private void setMode(CalendarMode newMode) {
        // Choosing the same mode does nothing.
        if (mode != newMode) {
            mode = newMode;
            showSelection(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        drawBar(canvas);
        // Year mode draws only the bar and the month grid.
        if (mode == CalendarMode.YEAR) {
            drawYear(canvas);
            return;
        }
        drawWeekHeader(canvas);
        DayGridLayer grid = mode == CalendarMode.WEEK ? weekLayerManager.getLayer() : monthLayerManager.getLayer();
        if (grid != null) {
            grid.onDraw(canvas);
        }
        paint.setColor(COLOR_LINE);
        // The separator between the grid and the list.
        canvas.drawLine(0, gridRect.bottom, getWidth(), gridRect.bottom, paint);
        ListLayer list = listLayerManager.getLayer();
        if (list != null) {
            list.onDraw(canvas);
        }
    }

    private void drawBar(Canvas canvas) {
        // Before the bar has been set up, it shows the selection.
        CalendarInfo info = barInfo != null ? barInfo : getCalendarSelInfo();
        String title = info.getMode() == CalendarMode.YEAR
                ? info.getYear() + "年"
                : info.getYear() + "年" + (info.getMonth() + 1) + "月";
        paint.setColor(COLOR_TITLE);
        paint.setTextSize(dp(17));
        // Ascent is negative, so this baseline puts the middle of the text on the bar's centre
        // line.
        float baseline = barRect.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(title, barRect.centerX(), baseline, paint);
        paint.setColor(CalendarColor.PRIMARY_COLOR);
        // The arrows are centred in the arrowWidth tap areas that onBarTap checks.
        canvas.drawText("‹", barRect.left + arrowWidth / 2f, baseline, paint);
        canvas.drawText("›", barRect.right - arrowWidth / 2f, baseline, paint);
        paint.setColor(COLOR_LINE);
        canvas.drawLine(0, barRect.bottom, getWidth(), barRect.bottom, paint);
    }

    private void drawWeekHeader(Canvas canvas) {
        paint.setColor(COLOR_WEEK);
        paint.setTextSize(dp(12));
        // Seven equal columns, with each label centred in its column.
        float cellWidth = weekHeaderRect.width() / 7f;
        float baseline = weekHeaderRect.centerY() - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], weekHeaderRect.left + (i + 0.5f) * cellWidth, baseline, paint);
        }
    }

    /** The rectangle of month (0-based) in the year view: three columns, four rows. */
    private Rect yearMonthRect(int month) {
        int top = barRect.bottom;
        int cellWidth = getWidth() / 3;
        // At least 1, so small heights still give cells that are not empty.
        int cellHeight = Math.max(1, (getHeight() - top) / 4);
        // Month 7 lands in column 1, row 2.
        int left = (month % 3) * cellWidth;
        int cellTop = top + (month / 3) * cellHeight;
        return new Rect(left, cellTop, left + cellWidth, cellTop + cellHeight);
    }

    private void drawYear(Canvas canvas) {
        // The year the bar shows, which the arrows may have moved away from the selection.
        int year = barInfo != null ? barInfo.getYear() : selectedYear;
        for (int month = 0; month < 12; month++) {
            Rect rect = yearMonthRect(month);
            // Only the selected month of the selected year is highlighted.
            boolean selected = year == selectedYear && month == selectedMonth;
            paint.setColor(selected ? CalendarColor.PRIMARY_COLOR : COLOR_TITLE);
            paint.setTextSize(dp(14));
            canvas.drawText((month + 1) + "月", rect.centerX(), rect.top + dp(20), paint);
            // The month's days in a small grid under its name.
            paint.setTextSize(dp(7));
            paint.setColor(COLOR_WEEK);
            int firstColumn = CalendarUtil.getFirstDayColumn(year, month);
            int days = CalendarUtil.getDaysInMonth(year, month);
            float cellWidth = (rect.width() - dp(8)) / 7f;
            float rowHeight = (rect.height() - dp(28)) / 6f;
            for (int day = 1; day <= days; day++) {
                // Index in a grid seven wide: first column 3 and day 5 give index 7, which is
                // column 0 of row 1.
                int index = firstColumn + day - 1;
                float x = rect.left + dp(4) + (index % 7 + 0.5f) * cellWidth;
                // 0.8 of a row puts the baseline near the bottom of each small row.
                float y = rect.top + dp(28) + (index / 7 + 0.8f) * rowHeight;
                canvas.drawText(String.valueOf(day), x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initialized) {
            return false;
        }
        // The detector sees every event, so it can find taps and flings while the switch below
        // tracks drags.
        boolean handled = gestureDetector.onTouchEvent(event);
        ListLayer list = listLayerManager.getLayer();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A drag scrolls the list only if it starts inside the list's rectangle, and never
                // in year mode.
                draggingList = mode != CalendarMode.YEAR && list != null
                        && list.getBorderRect().contains((int) event.getX(), (int) event.getY());
                // Claiming the down event keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingList && list != null) {
                    // A finger moving up by 20 px (from 300 to 280) passes 20.
                    list.scrollItems((int) (lastTouchY - event.getY()));
                }
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingList && list != null) {
                    // Lets the list finish its pull when the finger lifts or the gesture is
                    // cancelled.
                    list.releasePull();
                }
                draggingList = false;
                return true;
            default:
                return handled;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            if (barRect.contains(x, y)) {
                onBarTap(x);
                return true;
            }
            if (mode == CalendarMode.YEAR) {
                int year = barInfo != null ? barInfo.getYear() : selectedYear;
                for (int month = 0; month < 12; month++) {
                    if (yearMonthRect(month).contains(x, y)) {
                        // A tap on a month opens it, keeping the selected day where that month has
                        // it.
                        selectCalendarInfo(new CalendarInfo(year, month, selectedDay, CalendarMode.MONTH), CalendarMode.MONTH);
                        return true;
                    }
                }
                return false;
            }
            DayGridLayer grid = mode == CalendarMode.WEEK ? weekLayerManager.getLayer() : monthLayerManager.getLayer();
            // The layers get a copy whose action is UP; it is recycled in finally, whatever they
            // return.
            MotionEvent up = MotionEvent.obtain(e);
            up.setAction(MotionEvent.ACTION_UP);
            try {
                if (grid != null && grid.getBorderRect().contains(x, y)) {
                    // The grid handles the tap when it falls inside the grid; otherwise the list
                    // handles it.
                    return grid.onTouchEvent(up);
                }
                ListLayer list = listLayerManager.getLayer();
                return list != null && list.onTouchEvent(up);
            } finally {
                up.recycle();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings that start in the list, flings in year mode, and flings without a down event
            // do nothing.
            if (e1 == null || mode == CalendarMode.YEAR || listRect.contains((int) e1.getX(), (int) e1.getY())) {
                return false;
            }
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                // A fling to the left moves forward, and a fling to the right moves back.
                int step = velocityX < 0 ? 1 : -1;
                if (mode == CalendarMode.WEEK) {
                    moveDays(7 * step);
                } else {
                    moveMonths(step);
                }
            } else {
                // Pushing the month up leaves its selected week; pulling the week down opens the month.
                setMode(velocityY < 0 ? CalendarMode.WEEK : CalendarMode.MONTH);
            }
            return true;
        }
    }

    private void onBarTap(int x) {
        // The arrows turn years only when the bar was set up in year mode.
        boolean yearBar = barInfo != null && barInfo.getMode() == CalendarMode.YEAR;
        // The arrow areas are arrowWidth wide at each end of the bar.
        if (x < barRect.left + arrowWidth || x > barRect.right - arrowWidth) {
            int step = x < barRect.left + arrowWidth ? -1 : 1;
            if (yearBar) {
                // Moves only the year that is shown, not the selection.
                initYearBarLayerEvent(new CalendarInfo(barInfo.getYear() + step, barInfo.getMonth(),
                        barInfo.getDay(), CalendarMode.YEAR), CalendarMode.YEAR);
            } else if (mode == CalendarMode.WEEK) {
                moveDays(7 * step);
            } else {
                moveMonths(step);
            }
        } else if (mode == CalendarMode.YEAR) {
            // A tap on the title in year mode returns to the month of the selection.
            selectCalendarInfo(getCalendarSelInfo(), CalendarMode.MONTH);
        } else {
            // Set directly, without showSelection, so the layers stay and only the bar and the
            // drawing change.
            mode = CalendarMode.YEAR;
            initYearBarLayerEvent(getCalendarSelInfo(), CalendarMode.YEAR);
        }
    }
}
