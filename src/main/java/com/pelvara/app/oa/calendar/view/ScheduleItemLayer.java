/*
 * Draws one schedule entry as a fixed-height row on a calendar canvas: a white background, a
 * coloured stripe at the left, the title, a time line followed by the creator's name, an
 * invitation status at the right, and a bottom border. The constructor converts every dp size to
 * pixels, formats the times, measures font heights and truncates the title once, so drawing only
 * reads cached values. Every draw step shares one Paint and sets its own text size and colour
 * before use. scrollBy moves the row rectangle, which every draw step reads for its positions.
 */
package com.pelvara.app.oa.calendar.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 单日事件布局
 */

public class ScheduleItemLayer implements CalendarLayer {

    //接收状态
    private int inviteStatus = 0;
    //邀请人数
    private int invitedSum = 0;
    //接受人数
    private int invitedAcceptSum = 0;
    //行高度
    private int itemHeight = 60;
    //左边竖线的缩进
    private int stripeInset = 16;
    //左边竖线的垂直方向缩进
    private int stripeVerticalInset = 15;
    //左边竖线宽度
    private float stripeWidth = 2f;
    //标题的缩进
    private int textLeftPadding = 26;
    //标题右侧预留宽度
    private int rightPadding = 66;
    //标题和时间垂直间距
    private int verticalGap = 10;
    //状态文字右边距
    private int rightTextPadding = 10;
    //边框宽度
    private int borderWidth = 1;
    //时间和发起人间距
    private int nameSpacing = 12;
    //时间字号
    private float timeTextSize = 12f;
    //状态字号
    private float statusTextSize = 12f;
    //标题字号
    private float titleTextSize = 14f;

    //竖线强调色
    private int accentColor = CalendarColor.PRIMARY_COLOR;
    //时间文字颜色
    private int timeColor = 0xff666666;
    //标题文字颜色
    private int titleColor = 0xff333333;
    //未接受 文字颜色
    private int pendingColor = 0xfff44336;
    //结束的日程 文字颜色
    private int finishedColor = 0xffcccccc;
    //边框颜色
    private int borderColor = 0xfff5f5f5;

    private Paint paint;

    private String startTimeText;
    private String endTimeText;
    private String title;
    /**
     * Full line height (descent minus ascent) of the title font, used with subTextHeight to centre
     * the two text lines in the row.
     */
    private float titleHeight;
    private float subTextHeight;
    /**
     * Descent of the time font, kept so the time baseline can put the top of the text exactly on a
     * computed line.
     */
    private float subTextDescent;

    /**
     * Row rectangle in canvas coordinates; it starts at (0,0) with the given width and itemHeight
     * and afterwards changes only through scrollBy.
     */
    private Rect borderRect;
    private ScheduleData schedule;
    /**
     * Horizontal space for the title between its left padding and the right area reserved for the
     * status text.
     */
    private float maxTitleWidth;

    /**
     * @param schedule 日程数据
     * @param width    行宽度
     */
    public ScheduleItemLayer(ScheduleData schedule, int width, Resources resources) {
        // The fields start as dp values from their initialisers and are overwritten here with
        // pixels; int fields are truncated by the cast, e.g. 60 dp at density 1.5 gives 90 px,
        // while 1 dp at density 0.75 gives 0 px.
        DisplayMetrics dm = resources.getDisplayMetrics();
        //转换到物理像素
        this.itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, dm);
        this.stripeInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stripeInset, dm);
        this.stripeVerticalInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stripeVerticalInset, dm);
        this.stripeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stripeWidth, dm);
        this.borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, dm);
        this.textLeftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textLeftPadding, dm);
        this.rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, dm);
        this.rightTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightTextPadding, dm);
        this.verticalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalGap, dm);
        this.nameSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nameSpacing, dm);
        // Text sizes are converted as dp, not sp, so they ignore the user's font-scale setting.
        this.timeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeTextSize, dm);
        this.statusTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusTextSize, dm);
        this.titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, dm);

        paint = new Paint();
        paint.setAntiAlias(true);

        this.schedule = schedule;

        // Times are shown as 24-hour hours and minutes in the device's default time zone, from the
        // schedule's millisecond timestamps.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        this.startTimeText = format.format(new Date(schedule.getStartAt()));
        this.endTimeText = format.format(new Date(schedule.getEndAt()));
        this.title = schedule.getContent();

        this.inviteStatus = schedule.getInviteStatus();
        this.invitedSum = schedule.getInvitedSum();
        this.invitedAcceptSum = schedule.getInvitedAcceptSum();


        // Both font metrics come from the same Paint, so each must be read right after setting its
        // own text size.
        paint.setTextSize(titleTextSize);

        Paint.FontMetrics fm = paint.getFontMetrics();
        this.titleHeight = fm.descent - fm.ascent;

        paint.setTextSize(timeTextSize);
        fm = paint.getFontMetrics();
        this.subTextHeight = fm.descent - fm.ascent;
        this.subTextDescent = fm.descent;
        borderRect = new Rect(0, 0, width, itemHeight);

        // Example: width 1080 px at density 3 gives paddings of 78 and 198 px, leaving 804 px for
        // the title.
        maxTitleWidth = borderRect.width() - textLeftPadding - rightPadding;
        // Must run last, because ellipsizeTitle needs the Paint, the title text size and
        // maxTitleWidth already set.
        this.title = ellipsizeTitle();
    }

    //计算文字截断逻辑
    private String ellipsizeTitle() {
        paint.setTextSize(titleTextSize);
        String title = schedule.getContent();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            sb.append(title.charAt(i));
            if (paint.measureText(sb.toString()) > maxTitleWidth) {
                if (sb.length() <= 3) {
                    return sb.toString();
                }
                return sb.substring(0, sb.length() - 3) + "...";

            }
        }
        return sb.toString();

    }

    @Override
    public void onDraw(Canvas canvas) {
        //界面整体背景为白色
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(borderRect, paint);
        // Finished schedules draw the stripe and all three texts in finishedColor.
        paint.setColor(schedule.isFinished() ? finishedColor : accentColor);
        paint.setStrokeWidth(stripeWidth);
        // The round cap extends each end of the stripe by half its width beyond the inset points.
        paint.setStrokeCap(Paint.Cap.ROUND);

        canvas.drawLine(borderRect.left + stripeInset, borderRect.top + stripeVerticalInset,
                borderRect.left + stripeInset, borderRect.bottom - stripeVerticalInset, paint);
        drawTitle(canvas);
        drawTime(canvas);
        drawStatus(canvas);

        // The border is drawn last, borderWidth above the bottom edge, so no other step covers it.
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawLine(borderRect.left,
                borderRect.bottom - borderWidth,
                borderRect.right,
                borderRect.bottom - borderWidth, paint);
    }

    private void drawTitle(Canvas canvas) {
        paint.setTextSize(titleTextSize);
        paint.setColor(schedule.isFinished() ? finishedColor : titleColor);
        float x = borderRect.left + textLeftPadding;
        // Centres the block of title height, gap and time height in the row and puts the title
        // baseline titleHeight below the block's top; e.g. row 180, title 50, time 45, gap 30
        // gives block 125, top offset 27.5, baseline 77.5.
        float baseLine = borderRect.top + (borderRect.height() - titleHeight - subTextHeight - verticalGap) / 2f + titleHeight;
        canvas.drawText(title, x, baseLine, paint);
    }

    private void drawTime(Canvas canvas) {
        paint.setColor(schedule.isFinished() ? finishedColor : timeColor);
        paint.setTextSize(timeTextSize);

        // dayType 3 shows "全天", 1 the start time with "开始", 2 the end time with "结束", 0 the range;
        // any other value leaves the time text empty, and the name is still drawn after it.
        int dayType = schedule.getDayType();

        String timeText = "";
        if (dayType == 3) {
            timeText = "全天";
        } else if (dayType == 1) {
            timeText = startTimeText + " 开始";
        } else if (dayType == 2) {
            timeText = endTimeText + " 结束";
        } else if (dayType == 0) {
            timeText = startTimeText + " - " + endTimeText;
        }
        float x = borderRect.left + textLeftPadding;
        // Baseline works out to middle plus half the gap minus the ascent, so the text's top sits
        // half a gap below the row's middle; both halvings are integer divisions, so a 15 px gap
        // gives 7.
        float baseLine = (borderRect.top + borderRect.bottom) / 2 + verticalGap / 2 + subTextHeight - subTextDescent;
        canvas.drawText(timeText, x, baseLine, paint);
        float timeWidth = paint.measureText(timeText);
        // The creator's name follows the measured time text, nameSpacing to its right, on the same
        // baseline; an empty name draws nothing.
        String name = schedule.getCreatedByIdInfo().fullname;
        canvas.drawText(TextUtils.isEmpty(name) ? "" : name,
                x + timeWidth + nameSpacing, baseLine, paint);
    }

    /**
     * An invited schedule with inviteStatus 0 shows "未接受" in pendingColor; other invited schedules
     * show accepted over invited, such as "3/5", or nothing when invitedSum is 0; a schedule that
     * is not invited shows "知会".
     */
    private void drawStatus(Canvas canvas) {
        paint.setTextSize(statusTextSize);
        String statusText;
        if (schedule.IsInvited() && inviteStatus == 0) {
            paint.setColor(schedule.isFinished() ? finishedColor : pendingColor);
            statusText = "未接受";
        } else {
            paint.setColor(schedule.isFinished() ? finishedColor : 0xff999999);
            if (schedule.IsInvited()) {
                if (invitedSum > 0) {
                    statusText = invitedAcceptSum + "/" + invitedSum;
                } else {
                    statusText = "";
                }
            } else {
                statusText = "知会";
            }
        }

        float baseLine = borderRect.top + (borderRect.height() - titleHeight - subTextHeight - verticalGap) / 2f + titleHeight;
        // Right-aligns the status rightTextPadding from the row's right edge, on the same baseline
        // as the title.
        float x = borderRect.right - paint.measureText(statusText) - rightTextPadding;
        canvas.drawText(statusText, x, baseLine, paint);

    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Offsets the same Rect object that getBorderRect returns, so callers see the new
        // position.
        borderRect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed by this row.
        return false;
    }

    public ScheduleData getSchedule() {
        return schedule;
    }
}
