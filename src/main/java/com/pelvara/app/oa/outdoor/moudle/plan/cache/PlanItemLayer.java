/*
 * Draws one plan as a fixed-height calendar row: a white background, a coloured vertical bar, the
 * title, a time line, optional owner text and a bottom divider. The constructor converts the dp
 * sizes to pixels, formats the start and end times, measures font line heights and truncates the
 * title once. onDraw only reuses those cached values. A single Paint is shared by every draw step,
 * so each step sets its own size and colour before drawing. Finished status wins over overdue when
 * colours are chosen. scrollBy moves the border rect, and every drawing position is taken from it.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.cache;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.lanritor.contact.Contact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 计划item的绘制
 */

public class PlanItemLayer implements CalendarLayer {

    /**
     * These layout sizes are in dp until the constructor overwrites them with pixel values. The
     * int ones are truncated by the cast.
     */
    private int itemHeight = 60;
    private int barLeftMargin = 16;
    private int barVerticalMargin = 15;
    private float barStrokeWidth = 2;
    private int textStartOffset = 26;
    /**
     * This is the space kept free on the right, where owner text is drawn. It is subtracted from
     * the width available to the title.
     */
    private int textEndReserve = 96;
    private int verticalGap = 10;
    private int ownerRightMargin = 16;
    private int padding = 10;
    private int dividerWidth = 1;

    /**
     * Text sizes are also converted with COMPLEX_UNIT_DIP, so they do not follow the user's font
     * scale.
     */
    private float timeTextSize = 12;
    private float ownerTextSize = 12;
    private float secondaryTextSize = 12;
    private float titleTextSize = 14;

    private int primaryColor = CalendarColor.PRIMARY_COLOR;
    private int timeColor = 0xff666666;
    private int ownerColor = 0xff999999;
    private int titleColor = 0xff333333;
    private int alertColor = 0xfff44336;
    /**
     * Both finished and overdue states replace the normal colours in onDraw, drawTitle and
     * drawTime. Finished is checked first, so it takes precedence.
     */
    private int overdueColor = 0xfff44336;
    private int overdueTitleColor = 0xff333333;
    private int finishedColor = 0xffcccccc;

    private int dividerColor = 0xfff5f5f5;
    /**
     * Starts at (0, 0) with the row's width and height. scrollBy shifts it afterwards.
     */
    private Rect borderRect;
    private Paint paint;

    private ODPlanModel plan;

    /**
     * Each line height is descent minus ascent. Ascent is negative, so this is the full glyph
     * extent of one line.
     */
    private float titleLineHeight;
    private float timeLineHeight;
    private float timeDescent;
    private String startTimeText;
    private String endTimeText;
    private String title;
    private float maxTitleWidth;
    private List<Long> ownerIds;

    /**
     * The width argument is the row width in pixels; the height always comes from itemHeight.
     */
    public PlanItemLayer(ODPlanModel plan, List<Long> ownerIds, int width, Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Example: 60 dp at density 2.0 becomes 120 px.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, dm);
        barLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barLeftMargin, dm);
        barVerticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barVerticalMargin, dm);
        barStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barStrokeWidth, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        textStartOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textStartOffset, dm);
        textEndReserve = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textEndReserve, dm);
        ownerRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ownerRightMargin, dm);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, dm);
        verticalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalGap, dm);

        timeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeTextSize, dm);
        secondaryTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, secondaryTextSize, dm);
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, dm);
        ownerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ownerTextSize, dm);

        paint = new Paint();
        paint.setAntiAlias(true);
        this.ownerIds = ownerIds;
        this.plan = plan;
        // The start and end values are passed to Date(long) as epoch milliseconds and formatted in
        // the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        startTimeText = format.format(new Date(plan.getStartAt()));
        endTimeText = format.format(new Date(plan.getEndAt()));
        title = plan.getTitle();

        paint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        titleLineHeight = fontMetrics.descent - fontMetrics.ascent;

        paint.setTextSize(timeTextSize);
        fontMetrics = paint.getFontMetrics();
        timeLineHeight = fontMetrics.descent - fontMetrics.ascent;
        // The descent is kept so drawTime can place its baseline so that the text bottom lands at
        // a computed line.
        timeDescent = fontMetrics.descent;

        borderRect = new Rect(0, 0, width, itemHeight);
        // Example at density 2.0 with width 720: 720 - 52 - 192 = 476 px are available for the
        // title.
        maxTitleWidth = borderRect.width() - textStartOffset - textEndReserve;

        // This must follow the maxTitleWidth assignment, because truncateTitle compares its
        // measurements against that value.
        title = truncateTitle();
    }

    // 标题超出可用宽度时截断并加省略号
    private String truncateTitle() {
        // The text size is set here because the shared paint may hold any size.
        paint.setTextSize(titleTextSize);
        String title = plan.getTitle();
        StringBuilder builder = new StringBuilder();
        // The loop grows a prefix one character at a time and re-measures it, stopping at the
        // first prefix wider than maxTitleWidth. An empty title returns "".
        for (int i = 0; i < title.length(); i++) {
            builder.append(title.charAt(i));
            if (paint.measureText(builder.toString()) > maxTitleWidth) {
                if (builder.length() <= 3) {
                    return builder.toString();
                } else {
                    // The last three characters of the overflowing prefix are swapped for "...".
                    // Example: if "ABCDEF" is the first prefix to overflow, the result is
                    // "ABC...".
                    return builder.substring(0, builder.length() - 3) + "...";
                }
            }
        }
        return builder.toString();
    }

    @Override
    public CalendarInfo getModeInfo() {
        return null;
    }

    @Override
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The white fill covers the whole row, so nothing drawn earlier shows through.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(borderRect, paint);

        int primaryColor = this.primaryColor;
        if (plan.isFinished()) primaryColor = finishedColor;
        else if (plan.isOverdue()) primaryColor = overdueColor;

        paint.setColor(primaryColor);
        paint.setStrokeWidth(barStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The bar sits barLeftMargin from the left edge and is inset barVerticalMargin from the
        // top and bottom.
        canvas.drawLine(borderRect.left + barLeftMargin,
                borderRect.top + barVerticalMargin,
                borderRect.left + barLeftMargin,
                borderRect.bottom - barVerticalMargin, paint);

        // Owner text is drawn only when ownerIds is non-empty. The text itself is built from
        // plan.getOwner().
        if (ownerIds != null && !ownerIds.isEmpty())
            drawOwner(canvas);

        drawTitle(canvas);

        drawTime(canvas);

        // The divider is drawn last, so it lies on top of the bottom dividerWidth pixels of the
        // row.
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        canvas.drawLine(borderRect.left, borderRect.bottom - dividerWidth,
                borderRect.right, borderRect.bottom - dividerWidth, paint);
    }

    private void drawTitle(Canvas canvas) {
        int color = titleColor;
        if (plan.isFinished()) color = finishedColor;
        else if (plan.isOverdue()) color = overdueTitleColor;

        paint.setTextSize(titleTextSize);
        paint.setColor(color);

        float x, y;
        x = borderRect.left + textStartOffset;
        float wholeHeight = titleLineHeight + timeLineHeight + verticalGap;
        y = borderRect.top + (borderRect.height() - wholeHeight) / 2 + titleLineHeight;
        canvas.drawText(title, x, y, paint);
    }

    private void drawOwner(Canvas canvas) {
        paint.setTextSize(ownerTextSize);
        paint.setColor(ownerColor);
        String ownerText = "负责人: " + Contact.buildIdsString(plan.getOwner());
        // The text is measured after setting its size, so its right end stops ownerRightMargin
        // from the row's right edge.
        float x = borderRect.right - paint.measureText(ownerText) - ownerRightMargin;
        float wholeHeight = titleLineHeight + timeLineHeight + verticalGap;
        float y = borderRect.top + (borderRect.height() - wholeHeight) / 2 + timeLineHeight;
        canvas.drawText(ownerText, x, y, paint);
    }

    private void drawTime(Canvas canvas) {
        int color = timeColor;
        if (plan.isFinished()) color = finishedColor;
        else if (plan.isOverdue()) color = overdueColor;
        paint.setColor(color);

        paint.setTextSize(timeTextSize);

        String timeText = "";
        int dayType = plan.getDayType();
        // dayType 3 means all day, 1 shows the start only, 2 the end only and 0 the range. Any
        // other value draws an empty string.
        if (dayType == 3) timeText = "全天";
        else if (dayType == 1) timeText = startTimeText + " 开始";
        else if (dayType == 2) timeText = endTimeText + " 结束";
        else if (dayType == 0) timeText = startTimeText + " - " + endTimeText;

        float x = borderRect.left + textStartOffset;
        float y = (borderRect.top + borderRect.bottom) / 2 + verticalGap / 2 + timeLineHeight - timeDescent;
        canvas.drawText(timeText, x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch event unconsumed by this layer.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Offsetting the rect moves all later drawing, because every coordinate is derived from
        // it.
        borderRect.offset(dx, dy);
    }

    public ODPlanModel getPlan() {
        return plan;
    }
}
