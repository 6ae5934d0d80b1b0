package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one day under the calendar, one below the other. The items come from the
 * {@link OnPullUpRefreshListener}: {@link #refreshData()} asks it for them, and pulling the list
 * up past its end asks it to load the day again. A day without items shows a picture and a text.
 */
public class ListLayer implements CalendarLayer {

    public interface OnItemClickListener {
        void onItemClick(ListLayer listLayer, int position, CalendarLayer layer);
    }

    public interface OnPullUpRefreshListener {
        /**
         * The list was pulled up: load the day's items (then call refreshData()).
         */
        void onRefreshBegin(ListLayer listLayer);

        /**
         * The day's items, or null if they are the ones shown already.
         */
        List<CalendarLayer> onRefresh(ListLayer listLayer);
    }

    private static final int COLOR_NO_DATA = 0xFF999999;

    private final CalendarInfo info;
    private final View host;
    private final Rect borderRect = new Rect();
    private final List<CalendarLayer> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemClickListener onItemClickListener;
    private OnPullUpRefreshListener onPullUpRefreshListener;
    private int noDataImage;
    private String noDataText;
    private Bitmap noDataBitmap;
    /** How far the items are scrolled up. */
    private int scrollY;
    /** How far the list is pulled up past its end. */
    private int pullY;
    private final int pullThreshold;

    public ListLayer(CalendarInfo info, View host) {
        this.info = info;
        this.host = host;
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                host.getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                host.getResources().getDisplayMetrics()));
    }

    public Resources getResources() {
        return host.getResources();
    }

    @Override
    public CalendarInfo getModeInfo() {
        return info;
    }

    public List<CalendarLayer> getDataList() {
        return dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        onPullUpRefreshListener = listener;
    }

    /**
     * The picture and text shown when the day has no items.
     */
    public void setNoData(int imageRes, String text) {
        if (imageRes != noDataImage) {
            noDataBitmap = null;
        }
        noDataImage = imageRes;
        noDataText = text;
    }

    /**
     * Asks the listener for the day's items and shows them, unless it answers null (no change).
     */
    public void refreshData() {
        if (onPullUpRefreshListener == null) {
            return;
        }
        List<CalendarLayer> items = onPullUpRefreshListener.onRefresh(this);
        if (items != null) {
            dataList.clear();
            dataList.addAll(items);
            scrollY = 0;
            layoutItems();
        }
        host.invalidate();
    }

    public void setBorderRect(int left, int top, int right, int bottom) {
        borderRect.set(left, top, right, bottom);
        layoutItems();
    }

    @Override
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        borderRect.offset(dx, dy);
        layoutItems();
    }

    /**
     * Places the items one below the other from the top of the list, moved up by the scroll.
     */
    private void layoutItems() {
        int top = borderRect.top - scrollY - pullY;
        for (CalendarLayer item : dataList) {
            Rect rect = item.getBorderRect();
            item.scrollBy(borderRect.left - rect.left, top - rect.top);
            top += rect.height();
        }
    }

    private int getContentHeight() {
        int height = 0;
        for (CalendarLayer item : dataList) {
            height += item.getBorderRect().height();
        }
        return height;
    }

    /**
     * Scrolls the items by dy pixels (positive moves them up) within their range; at the end a
     * further pull up is kept as the pull distance.
     */
    public void scrollItems(int dy) {
        int maxScroll = Math.max(0, getContentHeight() - borderRect.height());
        int target = scrollY + pullY + dy;
        if (target <= maxScroll) {
            scrollY = Math.max(0, target);
            pullY = 0;
        } else {
            scrollY = maxScroll;
            pullY = target - maxScroll;
        }
        layoutItems();
        host.invalidate();
    }

    /**
     * Ends a drag: a pull past the threshold asks the listener to load the day.
     */
    public void releasePull() {
        boolean refresh = pullY >= pullThreshold;
        pullY = 0;
        layoutItems();
        host.invalidate();
        if (refresh && onPullUpRefreshListener != null) {
            onPullUpRefreshListener.onRefreshBegin(this);
        }
    }

    /**
     * The item at a point, or -1.
     */
    public int getItemAt(float x, float y) {
        if (!borderRect.contains((int) x, (int) y)) {
            return -1;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getBorderRect().contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        int position = getItemAt(event.getX(), event.getY());
        if (position < 0) {
            return false;
        }
        CalendarLayer item = dataList.get(position);
        if (item.onTouchEvent(event)) {
            return true;
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position, item);
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(borderRect);
        if (dataList.isEmpty()) {
            drawNoData(canvas);
        } else {
            for (CalendarLayer item : dataList) {
                if (Rect.intersects(item.getBorderRect(), borderRect)) {
                    item.onDraw(canvas);
                }
            }
        }
        canvas.restore();
    }

    private void drawNoData(Canvas canvas) {
        float y = borderRect.top + borderRect.height() / 3f;
        if (noDataImage != 0) {
            if (noDataBitmap == null) {
                noDataBitmap = BitmapFactory.decodeResource(host.getResources(), noDataImage);
            }
            if (noDataBitmap != null) {
                canvas.drawBitmap(noDataBitmap, borderRect.centerX() - noDataBitmap.getWidth() / 2f,
                        y - noDataBitmap.getHeight() / 2f, null);
                y += noDataBitmap.getHeight() / 2f + paint.getTextSize() * 2;
            }
        }
        if (!TextUtils.isEmpty(noDataText)) {
            paint.setColor(COLOR_NO_DATA);
            canvas.drawText(noDataText, borderRect.centerX(), y, paint);
        }
    }
}
