/*
 * Tests the calendar widget under Robolectric at several levels. MonthLayer and WeekLayer grids
 * are built directly from a year and month, the LunarData singleton is asked for single days, and
 * CalendarUtil's millisecond boundaries are checked. A whole CalendarView is also measured at
 * 480×900 and driven by synthetic taps. In the view tests, onInitBefore picks the first date
 * before the layers are built, and onInitFinished fills the current month and list layers.
 * OnLayerCreateListeners fill the layers the view creates later when it turns to another month.
 * Months are 0-based Calendar constants throughout; the string helpers add 1 only to make expected
 * values readable.
 */
package com.pelvara.design.widget.calendar;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.TaskItemLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarData;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The calendar: a month laid out in weeks from Sunday with the edges of the months around it, the
 * lunar date of each day (new year, leap months, solar terms), and the schedule screen's use of
 * it: open on a day, fill the layers, tap a day of the next month; a project calendar's tasks of
 * a day, one without a due date, listed one below the other, drawn and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static String ymd(LunarInfo info) {
        // solarMonth is 0-based, as the January 31 cell expected as "2016-1-31" shows, so 1 is
        // added for the string.
        return info.solarYear + "-" + (info.solarMonth + 1) + "-" + info.solarDay;
    }

    private static String lunar(LunarInfo info) {
        // lunarMonth and lunarDay are 1-based (new year reads "1/1"), and a leap month gets the
        // "闰" prefix.
        return (info.isLeapMonth ? "闰" : "") + info.lunarMonth + "/" + info.lunarDay;
    }

    @Test
    public void aMonthIsLaidOutInWeeksFromSunday() {
        // February 2016 starts on a Monday and has 29 days
        MonthLayer february = new MonthLayer(2016, Calendar.FEBRUARY, context.getResources());
        // The grid is a flat list of days, row by row, seven per row, and includes the
        // neighbouring months' days that fill the first and last rows.
        List<LunarInfo> days = february.getLunarInfoList();
        // The two indices are where the month's first and last day sit in the list. Here 31
        // January fills cell 0, so 1 February is at 1 and 29 February at 29.
        assertArrayEquals(new int[]{1, 29}, february.getAreaIndex());
        // 1 leading day + 29 + 5 trailing days (1–5 March) = 35 cells = 5 rows of 7.
        assertEquals(35, days.size());
        assertEquals(5, february.getRowCount());
        assertEquals("2016-1-31", ymd(days.get(0)));
        assertEquals("2016-2-1", ymd(days.get(1)));
        assertEquals("2016-2-29", ymd(days.get(29)));
        assertEquals("2016-3-5", ymd(days.get(34)));

        // January 2017 starts on a Sunday and needs no day of December
        MonthLayer january = new MonthLayer(2017, Calendar.JANUARY, context.getResources());
        // With no leading day, 1 January is cell 0 and 31 January cell 30.
        assertArrayEquals(new int[]{0, 30}, january.getAreaIndex());
        assertEquals("2017-1-1", ymd(january.getLunarInfoList().get(0)));

        // a week runs from Sunday to Saturday, across a month's end
        WeekLayer week = new WeekLayer(2016, Calendar.MARCH, 2, context.getResources());
        // The expected days run from Sunday 28 February to Saturday 5 March, so a week crosses the
        // month boundary instead of stopping at it.
        assertEquals("2016-2-28", ymd(week.getLunarInfoList().get(0)));
        assertEquals("2016-3-5", ymd(week.getLunarInfoList().get(6)));
    }

    @Test
    public void lunarDatesFollowTheNewMoonsAndSolarTerms() {
        // One shared instance answers every lookup, and the test below relies on that for
        // identity.
        LunarData data = LunarData.getInstance();
        // Chinese new year
        LunarInfo newYear2016 = data.getLunarInfo(2016, Calendar.FEBRUARY, 8);
        // 8 February 2016 is the first day of the first lunar month, and lunarYear follows the
        // lunar year rather than the solar one.
        assertEquals("1/1", lunar(newYear2016));
        assertEquals(2016, newYear2016.lunarYear);
        assertEquals("正月", newYear2016.showStr);
        assertEquals("1/1", lunar(data.getLunarInfo(2020, Calendar.JANUARY, 25)));
        assertEquals("1/1", lunar(data.getLunarInfo(2023, Calendar.JANUARY, 22)));
        // the day before is the last day (a 29th: the month was short) of the year before
        LunarInfo eve = data.getLunarInfo(2016, Calendar.FEBRUARY, 7);
        // The day before new year is the 29th of month 12 and still in lunar year 2015.
        assertEquals("12/29", lunar(eve));
        assertEquals(2015, eve.lunarYear);
        // mid-autumn
        assertEquals("8/15", lunar(data.getLunarInfo(2016, Calendar.SEPTEMBER, 15)));
        // showStr shows the day name on an ordinary day, while the first day of a month shows the
        // month name ("正月" above, "闰四月" below).
        assertEquals("十五", data.getLunarInfo(2016, Calendar.SEPTEMBER, 15).showStr);
        // leap months: the month after the one without a principal term repeats its number
        assertEquals("闰6/1", lunar(data.getLunarInfo(2017, Calendar.JULY, 23)));
        // In 2017 the ordinary sixth month ends on 22 July with its 29th day, and the leap sixth
        // month begins the next day.
        assertEquals("6/29", lunar(data.getLunarInfo(2017, Calendar.JULY, 22)));
        assertEquals("闰四月", data.getLunarInfo(2020, Calendar.MAY, 23).showStr);
        assertEquals("闰2/1", lunar(data.getLunarInfo(2023, Calendar.MARCH, 22)));
        // solar terms are shown on their day
        assertEquals("冬至", data.getLunarInfo(2016, Calendar.DECEMBER, 21).showStr);
        assertEquals("清明", data.getLunarInfo(2024, Calendar.APRIL, 4).showStr);
        // solarTerm holds the term name as its own field, apart from the display string.
        assertEquals("立春", data.getLunarInfo(2024, Calendar.FEBRUARY, 4).solarTerm);
        // the day keeps its object, so a holiday mark stays on it
        LunarInfo day = data.getLunarInfo(2016, Calendar.OCTOBER, 1);
        // Marks the day so the lookup below can show the mark is kept.
        day.isHoliday = true;
        // 31 September does not exist and rolls over to 1 October, and the test expects the very
        // same object back, so a flag set on one result is seen by later lookups.
        assertSame(day, data.getLunarInfo(2016, Calendar.SEPTEMBER, 31));
    }

    @Test
    public void monthBoundariesAreLocalMidnights() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the instant is exactly 15:30 on 17 February in
        // the default time zone.
        calendar.clear();
        calendar.set(2016, Calendar.FEBRUARY, 17, 15, 30);
        long start = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
        long end = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());
        assertEquals(CalendarUtil.getTimeInMillisByYMD(2016, Calendar.FEBRUARY, 1), start);
        // The end of the month is one millisecond before the next month's local midnight, so the
        // start/end pair covers the month with no overlap.
        assertEquals(CalendarUtil.getTimeInMillisByYMD(2016, Calendar.MARCH, 1) - 1, end);
        assertEquals(CalendarUtil.getTimeInMillisByYMD(2016, Calendar.FEBRUARY, 17),
                CalendarUtil.getTimeOfZeroInMillis(calendar.getTimeInMillis()));
    }

    /** A list item 100 px high. */
    private static class Item implements CalendarLayer {
        /**
         * 480 px wide, the same width the view tests lay the CalendarView out at.
         */
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, 480, 100);

        @Override
        public void onDraw(android.graphics.Canvas canvas) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes no touches, so the list layer itself handles taps over the item.
            return false;
        }

        @Override
        public CalendarInfo getModeInfo() {
            return null;
        }

        @Override
        public void scrollBy(int dx, int dy) {
            // Moves the same rect that getBorderRect returns, so wherever the list scrolls the
            // item shows in its border rect.
            rect.offset(dx, dy);
        }

        @Override
        public android.graphics.Rect getBorderRect() {
            return rect;
        }
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent so the view's own touch handling routes the tap to the
        // layer under the point; UP comes 50 ms after DOWN at the same spot.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theScheduleCalendarOpensOnADayAndMovesToATappedDay() {
        final CalendarView view = new CalendarView(context);
        // Records, in order, layer creations after init and day clicks, so the final assertion
        // checks both what happened and in what sequence.
        final List<String> log = new ArrayList<>();
        final ListLayer.OnPullUpRefreshListener dayItems = new ListLayer.OnPullUpRefreshListener() {
            @Override
            public void onRefreshBegin(ListLayer listLayer) {
            }

            @Override
            public List<CalendarLayer> onRefresh(ListLayer listLayer) {
                // one item on the 10th of each month
                return listLayer.getModeInfo().getDay() == 10
                        ? Collections.<CalendarLayer>singletonList(new Item())
                        : Collections.<CalendarLayer>emptyList();
            }
        };
        view.setOnInitListener(new OnInitListener() {
            @Override
            public void onInitBefore(CalendarView calendarView) {
                // Set before init so the first layers are built for 10 February 2016.
                calendarView.setTime(2016, Calendar.FEBRUARY, 10);
            }

            @Override
            public void onInitFinished(CalendarView calendarView) {
                MonthLayer month = calendarView.getMonthLayerManager().getLayer();
                // The first area index is the month's first day, so adding 9 gives the 10th. In
                // February 2016 that is 1 + 9 = 10, the index read back with getData(10) below.
                month.addData(month.getAreaIndex()[0] + 9, 1);
                ListLayer list = calendarView.getListLayerManager().getLayer();
                list.setOnPullUpRefreshListener(dayItems);
                list.refreshData();
                // Registered only once init is done, so the log stays empty until the tap makes
                // new layers.
                calendarView.getMonthLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                    @Override
                    public void onAfterLayerCreate(CalendarInfo info) {
                        log.add("month " + (info.getMonth() + 1));
                    }
                });
                calendarView.getListLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                    @Override
                    public void onAfterLayerCreate(CalendarInfo info) {
                        // A newly created list layer does not carry the refresh listener set on
                        // the first one, so it is fetched from the cache and given the same one
                        // before refreshing.
                        ListLayer layer = view.getListLayerManager().getLayerInCache(info);
                        layer.setOnPullUpRefreshListener(dayItems);
                        layer.refreshData();
                        log.add("list " + (info.getMonth() + 1) + "-" + info.getDay());
                    }
                });
            }
        });
        view.setOnEveryDayClickListener(new OnEveryDayClickListener() {
            @Override
            public void onEveryDayClick(CalendarInfo info) {
                log.add("clicked " + (info.getMonth() + 1) + "-" + info.getDay());
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        // The assertions right after layout expect both init callbacks to have run by then.
        view.layout(0, 0, 480, 900);

        CalendarInfo selected = view.getCalendarSelInfo();
        assertEquals(Arrays.asList(2016, Calendar.FEBRUARY, 10),
                Arrays.asList(selected.getYear(), selected.getMonth(), selected.getDay()));
        // The list for 10 February holds the single item from dayItems.
        assertEquals(1, view.getListLayerManager().getLayer().getDataList().size());
        assertEquals(1, view.getMonthLayerManager().getLayer().getData(10));

        // the last cell of February's grid is 5 March: tapping it turns to March
        MonthLayer february = view.getMonthLayerManager().getLayer();
        android.graphics.Rect grid = february.getBorderRect();
        float cellWidth = grid.width() / 7f;
        float rowHeight = grid.height() / (float) february.getRowCount();
        // Column 6.5 is the middle of the Saturday column and row 4.5 the middle of the fifth and
        // last row, which makes cell 34: 5 March, per the grid test above.
        tap(view, grid.left + 6.5f * cellWidth, grid.top + 4.5f * rowHeight);

        selected = view.getCalendarSelInfo();
        assertEquals(Arrays.asList(2016, Calendar.MARCH, 5),
                Arrays.asList(selected.getYear(), selected.getMonth(), selected.getDay()));
        // Turning the month creates March's month layer first, then the list layer for 5 March,
        // and only then reports the click.
        assertEquals(Arrays.asList("month 3", "list 3-5", "clicked 3-5"), log);
        MonthLayer march = view.getMonthLayerManager().getLayer();
        // The cache finds March's layer from any date in March, here the 20th.
        assertNotNull(view.getMonthLayerManager().getLayerInCache(new CalendarInfo(2016, Calendar.MARCH, 20, CalendarMode.MONTH)));
        // March 2016 starts on a Tuesday, so its first day is at cell 2 and the 5th at 2 + 4 = 6.
        assertEquals(march.getAreaIndex()[0] + 4, march.getSelectedIndex());
        // 5 March is not a 10th, so its list is empty.
        assertTrue(view.getListLayerManager().getLayer().getDataList().isEmpty());
        assertFalse(view.isYearMode());
        // February's layer stays in the cache with its marks
        assertSame(february, view.getMonthLayerManager().getLayerInCache(new CalendarInfo(2016, Calendar.FEBRUARY, 1, CalendarMode.MONTH)));
        assertEquals(1, february.getData(10));
    }

    private static TaskModel task(String id, String title, String dueDate) {
        TaskModel task = new TaskModel();
        task.id = id;
        task.title = title;
        // dueDate is a string of epoch milliseconds or null.
        task.dueDate = dueDate;
        return task;
    }

    @Test
    public void aDaysTasksAreListedOneBelowTheOtherAndATapOpensTheOneTapped() {
        final CalendarView view = new CalendarView(context);
        final List<String> opened = new ArrayList<>();
        // the second task has no due date
        final List<TaskModel> tasks = Arrays.asList(task("1", "整理需求", "1700000000000"), task("2", "写周报", null));
        view.setOnInitListener(new OnInitListener() {
            @Override
            public void onInitBefore(CalendarView calendarView) {
                calendarView.setTime(2016, Calendar.FEBRUARY, 10);
            }

            @Override
            public void onInitFinished(CalendarView calendarView) {
                ListLayer list = calendarView.getListLayerManager().getLayer();
                // the items as the project calendar makes them
                list.setOnPullUpRefreshListener(new ListLayer.OnPullUpRefreshListener() {
                    @Override
                    public void onRefreshBegin(ListLayer listLayer) {
                    }

                    @Override
                    public List<CalendarLayer> onRefresh(ListLayer listLayer) {
                        List<CalendarLayer> items = new ArrayList<>();
                        for (TaskModel task : tasks) {
                            // Each item is made as wide as the list, so the items fill the full
                            // list width.
                            items.add(new TaskItemLayer(task, listLayer.getBorderRect().width(), listLayer.getResources()));
                        }
                        return items;
                    }
                });
                list.setOnItemClickListener(new ListLayer.OnItemClickListener() {
                    @Override
                    public void onItemClick(ListLayer listLayer, int position, CalendarLayer layer) {
                        opened.add(((TaskItemLayer) layer).getData().title);
                    }
                });
                list.refreshData();
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 900);
        // Drawing renders both task items, including the one whose dueDate is null; the test only
        // passes if that draws without throwing.
        view.draw(new Canvas(Bitmap.createBitmap(480, 900, Bitmap.Config.ARGB_8888)));

        ListLayer list = view.getListLayerManager().getLayer();
        assertEquals(2, list.getDataList().size());
        android.graphics.Rect listRect = list.getBorderRect();
        android.graphics.Rect first = list.getDataList().get(0).getBorderRect();
        android.graphics.Rect second = list.getDataList().get(1).getBorderRect();
        assertEquals(listRect.top, first.top);
        // Items are stacked with no gap: the second starts where the first ends, at the same left
        // edge.
        assertEquals(first.bottom, second.top);
        assertEquals(listRect.left, second.left);

        // tap the middle of the second row of the list
        tap(view, listRect.centerX(), listRect.top + first.height() * 1.5f);
        // One and a half first-item heights below the list top lands in the second item, so only
        // its title is reported.
        assertEquals(Collections.singletonList("写周报"), opened);
    }
}
