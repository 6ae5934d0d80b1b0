package com.pelvara.design.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A list of actions that drops down from the view it is shown at. Each item is inflated from its
 * own layout, whose first ImageView gets the icon and first TextView the title; a tap closes the
 * list and reports the item.
 */
public class QuickActionPopup extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(QuickActionPopup sender, int index, int actionId);
    }

    private final Context context;
    private final LinearLayout container;
    private int itemCount;
    private OnItemClickListener onItemClickListener;

    /**
     * @param backgroundRes  background of the list, 0 for none
     * @param animationStyle window animation, 0 for the default one
     * @param width          width of the list in pixels, 0 to wrap the items
     */
    public QuickActionPopup(Context context, int backgroundRes, int animationStyle, int width) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        if (backgroundRes != 0) {
            container.setBackgroundResource(backgroundRes);
        }
        setContentView(container);
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addItem(final QuickActionItem item) {
        View row = LayoutInflater.from(context).inflate(item.layoutRes, container, false);
        ImageView icon = findFirst(row, ImageView.class);
        if (icon != null && item.iconRes != 0) {
            icon.setImageResource(item.iconRes);
        }
        TextView title = findFirst(row, TextView.class);
        if (title != null) {
            title.setText(item.title);
        }
        final int index = itemCount++;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(QuickActionPopup.this, index, item.actionId);
                }
            }
        });
        container.addView(row);
    }

    /**
     * Drops the list down from the anchor; expanded, it is as wide as the anchor.
     */
    public void show(View anchor, boolean expanded) {
        if (expanded) {
            setWidth(anchor.getWidth());
        }
        showAsDropDown(anchor);
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
