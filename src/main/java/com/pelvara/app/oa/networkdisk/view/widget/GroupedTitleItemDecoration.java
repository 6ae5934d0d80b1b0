package com.pelvara.app.oa.networkdisk.view.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.Taggable;
import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class GroupedTitleItemDecoration<T extends Taggable> extends RecyclerView.ItemDecoration implements ItemUpdateListener<T> {

    private List<T> items;

    private int titleHeight = dpToPx(24);
    @ColorRes
    private int separatorColor = R.color.listitem_seperator;
    @ColorRes
    private int textColor = R.color.design_text_secondary_grey;
    private int textSize = spToPx(12);
    private int textPaddingLeft = dpToPx(16);

    private boolean showCount = false;

    private Map<String, Integer> tagCounts = new ArrayMap<>();

    private Paint paint;

    public GroupedTitleItemDecoration(List<T> items) {
        paint = new Paint();
        this.items = items;
        computeTagCounts();
    }

    public void setItems(List<T> items) {
        this.items = items;
        computeTagCounts();
    }

    private void computeTagCounts() {
        if (items == null) {
            items = new ArrayList<>();
        }
        tagCounts.clear();
        for (T item : items) {
            String tag;
            if (TextUtils.isEmpty(item.getTag())) {
                tag = "#";
            } else {
                tag = item.getTag();
            }
            if (tagCounts.get(tag) == null) {
                tagCounts.put(tag, 1);
            } else {
                tagCounts.put(tag, tagCounts.get(tag) + 1);
            }
        }
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if (position > -1) {
                if (position == 0) {
                    drawGroupTitle(c, view, parent);
                } else {
                    String tag = items.get(position).getTag();
                    String preTag = items.get(position - 1).getTag();
                    if (!TextUtils.equals(tag, preTag)) {
                        drawGroupTitle(c, view, parent);
                    }
                }
            }
        }
    }

    private void drawGroupTitle(Canvas c, View view, RecyclerView parent) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();

        paint.setColor(parent.getResources().getColor(separatorColor));
        c.drawRect(parent.getLeft() + parent.getPaddingLeft(), view.getTop() - titleHeight, parent.getRight() - parent.getPaddingRight(), view.getTop(), paint);

        paint.setColor(parent.getResources().getColor(textColor));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        int textStartX = parent.getLeft() + parent.getPaddingLeft() + textPaddingLeft;
        int textStartY = view.getTop() - params.topMargin - (titleHeight - textSize) / 2;

        String tag = items.get(position).getTag();
        if (TextUtils.isEmpty(tag)) {
            tag = "#";
        }

        if (showCount) {
            tag = tag + " · " + tagCounts.get(tag);
        }
        c.drawText(tag, textStartX, textStartY, paint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        paint.setColor(parent.getResources().getColor(R.color.listitem_seperator));
        c.drawRect(parent.getLeft() + parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + titleHeight, paint);

        paint.setColor(parent.getResources().getColor(textColor));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        int textStartX = parent.getLeft() + parent.getPaddingLeft() + textPaddingLeft;
        int textStartY = (titleHeight + textSize) / 2;

        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (items != null && items.size() != 0 && pos < items.size()) {
            String tag = items.get(pos).getTag();
            if (TextUtils.isEmpty(tag)) {
                tag = "#";
            }

            if (showCount) {
                tag = tag + " · " + tagCounts.get(tag);
            }
            c.drawText(tag, textStartX, textStartY, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        int position = params.getViewLayoutPosition();
        if (position > -1) {
            if (position == 0) {
                outRect.set(0, titleHeight, 0, 0);
            } else if (position < items.size()) {
                String prevGroup;
                String group = items.get(position).getTag();
                prevGroup = items.get(position - 1).getTag();
                if (!TextUtils.equals(group, prevGroup)) {
                    outRect.set(0, titleHeight, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        } else {
            Logger.error("download", "unexpected position " + position);
        }
    }

    @Override
    public void updateData(Collection<T> sortedItems) {
        try {
            items.clear();
            items.addAll(sortedItems);
        } catch (Exception e) {
            Logger.printStackIfErrorEnabled(e);
            items = new ArrayList<>();
            items.addAll(sortedItems);
        }
        Logger.error("download", "update data");
        computeTagCounts();
    }

    private static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    private static int spToPx(float sp) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }
}
