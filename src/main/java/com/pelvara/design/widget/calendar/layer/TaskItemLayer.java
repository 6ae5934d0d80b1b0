/*
 * Draws one task row onto a calendar canvas. The row has a white background, a rounded vertical
 * priority bar, a one-line title cut to fit the width, a bottom line with the due date and the
 * subtask and file counts, and a divider. The constructor converts the dp sizes to pixels, loads
 * the two icons, picks the colors, measures the font heights and truncates the title once. onDraw
 * then paints with those cached values through one shared Paint, so each drawing step sets its own
 * color, size and stroke before use. scrollBy moves the row's rectangle, and every coordinate in
 * the drawing is taken from that rectangle.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.utils.DateUtils;

/**
 * 单个日程模型
 */

public class TaskItemLayer implements CalendarLayer{

    /**
     * Source of the title, priority, due date and the subtask and file counts; it is read in the
     * constructor and again in drawTime.
     */
    private TaskModel taskModel;

    /**
     * 日程的高度
     */
    private int mItemHeight = 68;
    /**
     * 优先级标签的左外边距
     */
    private int mLabelPaddingLeft = 0;
    /**
     * 优先级标签的上下外边距
     */
    private int mLabelPaddingTopBottom = 2;
    /**
     * 优先级标签的宽度
     */
    private float mPriorityWidth = 6;
    /**
     * 内容的左内边距
     */
    private int mContentPaddingLeft = 16;
    /**
     * 内容的右内边距
     */
    private int mContentPaddingRight = 16;
    /**
     * 内容、底部两个文本的内边距
     */
    private int mContentTextPadding = 10;
    /**
     * 右侧状态图标的外右边距
     */
    private int mStatusPaddingRight = 10;

    /**
     * 底部分割线高度
     */
    private int mDividerHeight = 1;
    /**
     * 时间文字的大小
     */
    private float mTimeTextSize = 12;
    /**
     * 内容文字的大小
     */
    private float mContentTextSize = 14;

    /**
     * 左边优先级标签的颜色
     */
    private int mPriortyColor = Color.WHITE;
    /**
     * 内容文字颜色
     */
    private int mTaskTitleColor = 0xff333333;
    /**
     * 时间文本颜色
     */
    private int mTaskDateTimeColor = 0xff999999;
    /**
     * 底部分割线颜色
     */
    private int mTaskDividerColor = 0xfff5f5f5;


    /**
     * Title already truncated to mTitleMaxWidth in the constructor, so onDraw never measures it
     * again.
     */
    private String mContent;

    private boolean isHiddenDate;

    /**
     * Formatted due text; it is set only when a due date exists, and drawTime reads it only when
     * isHiddenDate is false.
     */
    private String mDueDateStr;

    // 子任务的图标
    private Bitmap mSubTaskRes;
    // 文件的图标
    private Bitmap mFileRes;

    /**
     * One Paint shared by all drawing steps; whatever a step leaves behind carries into the next,
     * so each step sets the properties it needs.
     */
    private Paint mPaint;
    /**
     * Row bounds, starting at (0,0) and offset by scrollBy; all drawing positions derive from it.
     */
    private Rect mItemRect;

    /**
     * 内容文字的高度
     */
    private float mContentTextHeight;
    /**
     * 下面两个文本的高度
     */
    private float mDurationTextHeight;
    /**
     * 下面两个文本的Descent，提升会用到
     */
    private float mDurationTextDescent;
    /**
     * title可用的最大宽度
     */
    private float mTitleMaxWidth;


    /**
     * The order matters here: the sizes are scaled first, then taskModel is stored before
     * initDueData reads it, and mTitleMaxWidth is set before resetContentStr uses it. For example,
     * 68 dp at density 2 becomes 136 px, and the int casts drop any fraction.
     */
    public TaskItemLayer(TaskModel taskModel, int viewWidth, Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mItemHeight, dm);

        mLabelPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mLabelPaddingLeft, dm);
        mLabelPaddingTopBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mLabelPaddingTopBottom, dm);
        mPriorityWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mPriorityWidth, dm);

        mDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mDividerHeight, dm);

        mContentPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mContentPaddingLeft, dm);
        mContentPaddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mContentPaddingRight, dm);
        mStatusPaddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mStatusPaddingRight, dm);
        mContentTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mContentTextPadding, dm);

        mTimeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mTimeTextSize, dm);
        mContentTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mContentTextSize, dm);

        mSubTaskRes = BitmapFactory.decodeResource(resources, R.drawable.task_list_item_child_icon);
        mFileRes = BitmapFactory.decodeResource(resources, R.drawable.task_list_item_file_icon);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        this.taskModel = taskModel;
        initDueData(this.taskModel.dueDate);

        // Priority 2 and 1 get their own colors. Any other value uses white, the same as the
        // background, so the bar does not show.
        if (this.taskModel.priority == 2)
            mPriortyColor = 0xfffe7f7f;
        else if (this.taskModel.priority == 1)
            mPriortyColor = 0xfffeda89;
        else
            mPriortyColor = 0xffffffff;

        // 内容文字的
        mPaint.setTextSize(mContentTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent gives the full line height.
        mContentTextHeight = fm.descent - fm.ascent;

        // 底部两个文字的
        mPaint.setTextSize(mTimeTextSize);
        fm = mPaint.getFontMetrics();
        mDurationTextHeight = fm.descent - fm.ascent;
        mDurationTextDescent = fm.descent;
        // item矩形
        mItemRect = new Rect(0, 0, viewWidth, mItemHeight);
        mTitleMaxWidth = mItemRect.width() - mContentPaddingLeft - mContentPaddingRight;
        mContent = resetContentStr();
    }
    /**
     * Appends the title one character at a time and measures each prefix. On the first overflow it
     * drops the last three characters of that prefix and adds "...". For example, if "abcdefghi"
     * is the first prefix too wide, the result is "abcdef...". A prefix of three or fewer
     * characters is returned as it is, and a title that fits is returned whole.
     */
    private String resetContentStr() {
        mPaint.setTextSize(mContentTextSize);
        String str = taskModel.title;
        float strWidth;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            stringBuilder.append(str.charAt(i));
            strWidth = mPaint.measureText(stringBuilder.toString());
            if (strWidth > mTitleMaxWidth) {
                if (stringBuilder.length() <= 3) {
                    return stringBuilder.toString();
                }
                return stringBuilder.substring(0, stringBuilder.length() - 3) + "...";
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The due value must be an empty string or decimal milliseconds; otherwise Long.valueOf throws
     * NumberFormatException. An empty value hides the date, and a time already passed switches the
     * date to the red color.
     */
    private void initDueData(String due) {
        //获取截止日期
        if (TextUtils.isEmpty(due))
            isHiddenDate = true;
        else {
            if (System.currentTimeMillis() > Long.valueOf(due))
                mTaskDateTimeColor = 0xFFFA4F4F;
            else
                mTaskDateTimeColor = 0xFF999999;

            mDueDateStr = DateUtils.formatDateIfNonZero(Long.valueOf(due)) + "截止";
            isHiddenDate = false;
        }

    }

    /**
     * Background first, then the bar, text and divider, so each later layer paints over the white
     * fill.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 1.画背景
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mItemRect, mPaint);

        // 2.画优先级标签
        mPaint.setColor(mPriortyColor);
        // With a round cap the line becomes a pill-shaped bar. The caps reach half the stroke
        // width past each end, inside the top and bottom padding.
        mPaint.setStrokeWidth(mPriorityWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(mItemRect.left + mLabelPaddingLeft, mItemRect.top + mLabelPaddingTopBottom,
                mItemRect.left + mLabelPaddingLeft, mItemRect.bottom - mLabelPaddingTopBottom, mPaint);
        // 3.画内容文本
        drawContent(canvas);
        // 4.画底部两个文本
        drawTime(canvas);
        //画底部分割线
        mPaint.setColor(mTaskDividerColor);
        mPaint.setStrokeWidth(mDividerHeight);
        // Moving up by half the stroke keeps the divider inside the bottom edge. The halving uses
        // integer division, so a 1 px divider gets no offset.
        canvas.drawLine(mItemRect.left, mItemRect.bottom - mDividerHeight / 2,
                mItemRect.right, mItemRect.bottom - mDividerHeight / 2, mPaint);
    }

    private void drawContent(Canvas canvas) {
        mPaint.setTextSize(mContentTextSize);
        mPaint.setColor(mTaskTitleColor);
        float x = mItemRect.left + mContentPaddingLeft;
        // The title line, the time line and the padding between them form a block centered in the
        // row, and the baseline sits one title height below the block's top. For example, with
        // height 136, title 38, time 32 and padding 20: (136-38-32-20)/2 = 23, so y = 61.
        float y = mItemRect.top + ((mItemRect.height() - mContentTextHeight
                - mDurationTextHeight - mContentTextPadding) / 2) + mContentTextHeight;
        canvas.drawText(mContent, x, y, mPaint);
    }

    private void drawTime(Canvas canvas) {
        mPaint.setColor(mTaskDateTimeColor);
        mPaint.setTextSize(mTimeTextSize);
        float x = mItemRect.left + mContentPaddingLeft;
        // The time baseline sits below the row's center by half the padding plus one line height,
        // minus the descent. Continuing the example with descent 8: 68+10+32-8 = 102.
        float y = (mItemRect.top + mItemRect.bottom) / 2 + mContentTextPadding / 2 +
                mDurationTextHeight - mDurationTextDescent;
        if (!isHiddenDate)
            canvas.drawText(mDueDateStr, x, y, mPaint);

        mPaint.setColor(0xFF999999);
        // Moves past the date text plus a gap; with the date hidden, only the gap is added.
        x = x + (isHiddenDate ? 0 : mPaint.measureText(mDueDateStr)) + mContentPaddingLeft;
        //画子任务
        String subTaskNumStr = taskModel.completedChildTask + "/" + taskModel.childTask;
        if (taskModel.childTask != 0) {
            // Placing the icon top at four fifths of its height above the baseline lines it up
            // with the text.
            canvas.drawBitmap(mSubTaskRes, x,
                    y - (mSubTaskRes.getHeight() * 4 / 5), null);
            canvas.drawText(subTaskNumStr, x +
                    mSubTaskRes.getWidth() + mContentPaddingLeft / 2, y, mPaint);
        }

        //画附件个数
        if (taskModel.fileAmount != 0) {
            // Shifts past the icon, the count text and a gap only when the subtask group was
            // drawn; otherwise the file icon takes its place.
            if (taskModel.childTask != 0)
                x = x + mSubTaskRes.getWidth() + mContentPaddingLeft / 2 + mPaint.measureText(subTaskNumStr) + mContentPaddingLeft;

            canvas.drawBitmap(mFileRes, x,
                    y - (mSubTaskRes.getHeight() * 4 / 5), null);

            String fileNumStr = String.valueOf(taskModel.fileAmount);
            canvas.drawText(fileNumStr, x +
                    mFileRes.getWidth() + mContentPaddingLeft / 2, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so the row never consumes touches.
        return false;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return null;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moving the rectangle moves the whole row, because onDraw reads every position from it.
        mItemRect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        // Returns the live rectangle, not a copy, so changing it changes where the row draws.
        return mItemRect;
    }

    public TaskModel getData() {
        return taskModel;
    }
}
