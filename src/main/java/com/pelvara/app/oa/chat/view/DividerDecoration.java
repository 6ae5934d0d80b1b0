/*
 * Draws a sticky dark header bar over a RecyclerView whose adapter is an ImgScanAdapter, showing
 * the section name of the first visible item. It also spaces out items of view type 1. When an
 * item of type 0 among the next four children rises into the bar, the bar moves up with it, so the
 * incoming header appears to push the current one off.
 */
package com.pelvara.app.oa.chat.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.lib.sdk.utils.AndroidUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int headerHeight;
    private int headerWidth;
    private Paint fillPaint = new Paint();
    private Paint textPaint;
    private int textBaseline;

    /**
     * The text baseline is computed once for a bar of headerHeight by centering between the top
     * and bottom font metrics. For a 60 px bar with top -28 and bottom 7: 30 + 14 - 3.5 = 40.5,
     * stored as 40.
     */
    public DividerDecoration() {
        fillPaint.setColor(Color.parseColor("#333333"));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setTextSize(AndroidUtils.dipToPx(14));
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(3);
        headerHeight = AndroidUtils.dipToPx(30);
        // The bar width is the device screen width, read once at construction.
        headerWidth = AndroidUtils.getDeviceScreenWidth();
        Rect textBound = new Rect(0, 0, headerWidth, headerHeight);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = textBound.centerY() - fm.top / 2 - fm.bottom / 2;
        textBaseline = (int) baseline;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int type = parent.getAdapter().getItemViewType(position);
        // Type-1 items get a 1 dp gap on each side and 2 dp below. Other types get no offset.
        if (type == 1)
            outRect.set(AndroidUtils.dipToPx(1), 0, AndroidUtils.dipToPx(1), AndroidUtils.dipToPx(2));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int firstPos = parent.getChildAdapterPosition(parent.getChildAt(0));
        int topOffset = 0;
        boolean reach = false;
        View nextChild = null;
        // Checks at most the four children after the first for a type-0 item. If none matches,
        // reach stays false and nextChild is not used.
        for (int i = 0; i < 4; i++) {
            nextChild = parent.getChildAt(i + 1);
            int nextPos = parent.getChildAdapterPosition(nextChild);
            int type = parent.getAdapter().getItemViewType(nextPos);
            if (type == 0) {
                reach = true;
                break;
            }
        }
        if (reach) {
            // Once that item's top is within the bar height, the bar moves up by the overlap. For
            // a 60 px bar and a next-header top of 45, the offset is -15.
            if (nextChild.getTop() > headerHeight) {
                topOffset = 0;
            } else
                topOffset = nextChild.getTop() - headerHeight;
        }

        // The title comes from the first visible adapter position. The cast throws if the adapter
        // is not an ImgScanAdapter.
        ImgScanAdapter adapter = (ImgScanAdapter) parent.getAdapter();
        String title = adapter.getHeadNameAt(firstPos);

        c.drawRect(0, topOffset, headerWidth, topOffset + headerHeight, fillPaint);
        // Text starts 8 dp from the left and uses the same offset as the bar, so the two move
        // together.
        c.drawText(title, 0, title.length(), AndroidUtils.dipToPx(8), textBaseline + topOffset, textPaint);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
