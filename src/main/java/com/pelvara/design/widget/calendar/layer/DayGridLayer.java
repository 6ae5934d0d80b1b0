package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Days in rows of seven, Sunday first: the day number, its lunar text under it, and a dot for a
 * day with items. The selected day is drawn on a filled circle, today in the accent colour.
 */
public abstract class DayGridLayer implements CalendarLayer {

    /**
     * Told when a day of the grid is tapped.
     */
    public interface OnDayClickListener {
        void onDayClick(LunarInfo day);
    }

    private static final int COLOR_DAY = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFCCCCCC;
    private static final int COLOR_LUNAR = 0xFF999999;
    private static final int COLOR_HOLIDAY = 0xFFF24E4E;

    protected final List<LunarInfo> lunarInfoList = new ArrayList<>();
    private final SparseIntArray counts = new SparseIntArray();
    private final Rect borderRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dayTextSize;
    private final float lunarTextSize;
    private final float dotRadius;
    private final int rowHeight;
    private OnDayClickListener onDayClickListener;
    private int todayIndex = -1;
    private int selectedIndex = -1;

    protected DayGridLayer(Resources resources) {
        dayTextSize = dp(resources, 16);
        lunarTextSize = dp(resources, 10);
        dotRadius = dp(resources, 2.5f);
        rowHeight = (int) dp(resources, 52);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private static float dp(Resources resources, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        onDayClickListener = listener;
    }

    /**
     * The days of the grid, first cell first.
     */
    public List<LunarInfo> getLunarInfoList() {
        return lunarInfoList;
    }

    public int getRowCount() {
        return (lunarInfoList.size() + 6) / 7;
    }

    /**
     * The height the grid needs.
     */
    public int getHeight() {
        return getRowCount() * rowHeight;
    }

    /**
     * Marks the cell at index as having count items.
     */
    public void addData(int index, int count) {
        counts.put(index, count);
    }

    /**
     * The number of items marked at index.
     */
    public int getData(int index) {
        return counts.get(index, 0);
    }

    public void clearData() {
        counts.clear();
    }

    /**
     * Marks the cell of the given day of month as today.
     */
    public abstract void setDefaultDay(int day);

    protected void setTodayIndex(int index) {
        todayIndex = index;
    }

    protected int getTodayIndex() {
        return todayIndex;
    }

    /**
     * Draws the given date as selected, if it is in the grid.
     */
    public void setSelectedDay(int year, int month, int day) {
        selectedIndex = indexOf(year, month, day);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The cell of the given date, or -1.
     */
    public int indexOf(int year, int month, int day) {
        for (int i = 0; i < lunarInfoList.size(); i++) {
            LunarInfo info = lunarInfoList.get(i);
            if (info.solarYear == year && info.solarMonth == month && info.solarDay == day) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the cell belongs to the page's own days (a month's grid also shows a few days of
     * the months around it).
     */
    protected boolean isInPage(int index) {
        return true;
    }

    public void setBorderRect(int left, int top, int right) {
        borderRect.set(left, top, right, top + getHeight());
    }

    @Override
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        borderRect.offset(dx, dy);
    }

    /**
     * The cell at a point, or -1.
     */
    public int getIndexAt(float x, float y) {
        if (!borderRect.contains((int) x, (int) y) || borderRect.width() == 0) {
            return -1;
        }
        int column = (int) ((x - borderRect.left) * 7 / borderRect.width());
        int row = (int) ((y - borderRect.top) / rowHeight);
        int index = row * 7 + Math.min(column, 6);
        return index < lunarInfoList.size() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        int index = getIndexAt(event.getX(), event.getY());
        if (index < 0) {
            return false;
        }
        if (onDayClickListener != null) {
            onDayClickListener.onDayClick(lunarInfoList.get(index));
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cellWidth = borderRect.width() / 7f;
        for (int i = 0; i < lunarInfoList.size(); i++) {
            LunarInfo info = lunarInfoList.get(i);
            float centerX = borderRect.left + (i % 7 + 0.5f) * cellWidth;
            float top = borderRect.top + (i / 7) * rowHeight;
            float centerY = top + rowHeight / 2f;
            boolean selected = i == selectedIndex;
            boolean inPage = isInPage(i);
            if (selected) {
                paint.setColor(CalendarColor.PRIMARY_COLOR);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, Math.min(cellWidth, rowHeight) / 2f - dotRadius, paint);
            }
            paint.setTextSize(dayTextSize);
            if (selected) {
                paint.setColor(Color.WHITE);
            } else if (i == todayIndex) {
                paint.setColor(CalendarColor.PRIMARY_COLOR);
            } else {
                paint.setColor(inPage ? COLOR_DAY : COLOR_OTHER_MONTH);
            }
            canvas.drawText(String.valueOf(info.solarDay), centerX, centerY - dotRadius, paint);

            paint.setTextSize(lunarTextSize);
            if (selected) {
                paint.setColor(Color.WHITE);
            } else if (info.isHoliday) {
                paint.setColor(COLOR_HOLIDAY);
            } else {
                paint.setColor(inPage ? COLOR_LUNAR : COLOR_OTHER_MONTH);
            }
            if (info.showStr != null) {
                canvas.drawText(info.showStr, centerX, centerY + lunarTextSize + dotRadius, paint);
            }

            if (counts.get(i, 0) > 0) {
                paint.setColor(selected ? Color.WHITE : CalendarColor.PRIMARY_COLOR);
                canvas.drawCircle(centerX, top + rowHeight - 3 * dotRadius, dotRadius, paint);
            }
        }
    }

    @Override
    public abstract CalendarInfo getModeInfo();
}
