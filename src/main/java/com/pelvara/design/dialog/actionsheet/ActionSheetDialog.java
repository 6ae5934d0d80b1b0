/*
 * Shows a bottom-anchored sheet of tappable text rows under an optional title and header, with a
 * cancel row. The constructors set the window's animation style and bottom gravity. onCreate
 * inflates the layout, routes cancel taps to this class's onClick, and applies the title, header
 * and cancel colour. addItems then builds one ActionSheetDialogItemView per item. Each row's title
 * TextView gets a listener that can dismiss the dialog and then calls the item's ClickListener
 * with this dialog.
 */
package com.pelvara.design.dialog.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

import java.util.List;

/**
 * Action sheet dialog shown at the bottom of the screen
 */
public class ActionSheetDialog extends Dialog implements View.OnClickListener {

    /**
     * Rows to build. They are read once in onCreate, so entries added to the list after that
     * appear only if passed to addItem.
     */
    private List<ActionSheetItem> items;
    private Context context;
    private TextView cancelView, headerView;
    private String headerText;
    private LinearLayout itemsLayout;
    /**
     * Set to this dialog in onCreate so the anonymous row listeners can dismiss it and pass it to
     * item callbacks.
     */
    private Dialog dialog;

    /**
     * When true, a row tap dismisses the sheet before the item's callback runs, so the callback
     * receives a dialog that is already dismissed.
     */
    private boolean dismissOnClick = false;
    @ColorRes
    private int headerTextColor, cancelTextColorRes;
    @DimenRes
    private int headerTextSizeRes;
    private String title;
    /**
     * A null or empty title hides the title view only when this is set; otherwise the title view
     * stays visible even when blank.
     */
    private boolean hideEmptyTitle;

    /**
     * Leaves hideEmptyTitle false, so the title view is always shown.
     */
    public ActionSheetDialog(Context context, List<ActionSheetItem> items, String title) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.items = items;
        this.title = title;
        final Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Leaves title null, so with hideEmptyTitle true the title view is hidden, and with false it
     * is shown blank.
     */
    public ActionSheetDialog(Context context, List<ActionSheetItem> items, boolean hideEmptyTitle) {
        super(context, R.style.Theme_at_her);
        this.hideEmptyTitle = hideEmptyTitle;
        this.context = context;
        this.items = items;
        final Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Set if dismiss the dialog on click.
     *
     * @param dismiss true if dismiss.
     */
    public ActionSheetDialog setDismissOnClick(boolean dismiss) {
        dismissOnClick = dismiss;
        return this;
    }

    /**
     * An empty header hides both the header view and its divider. Size and colour are applied only
     * when their values are above zero, so zero keeps the layout's styling.
     */
    private void setHeader(String headerText, int headerTextColor, int headerTextSizeRes) {
        if (TextUtils.isEmpty(headerText)) {
            headerView.setVisibility(View.GONE);
            findViewById(R.id.header_divider).setVisibility(View.GONE);
        } else {
            headerView.setText(headerText);
            if (headerTextSizeRes > 0) {
                headerView.setTextSize(context.getResources().getDimensionPixelSize(headerTextSizeRes));
            }
            if (headerTextColor > 0) {
                headerView.setTextColor(headerTextColor);
            }
            headerView.setVisibility(View.VISIBLE);
            findViewById(R.id.header_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionsheet_alertdialog);
        dialog = this;
        headerView = (TextView) findViewById(R.id.tv_header);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        TextView titleView = (TextView)findViewById(R.id.tv_title);
        // Zero means no colour resource was chosen, so the layout's cancel colour is kept.
        if (cancelTextColorRes > 0) {
            cancelView.setTextColor(context.getResources().getColor(cancelTextColorRes));
        }
        setHeader(headerText, headerTextColor, headerTextSizeRes);
        if(TextUtils.isEmpty(title) && hideEmptyTitle){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setText(title);
        }

        itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
        addItems();
        // MATCH_PARENT width with WRAP_CONTENT height makes the sheet span the screen width at the
        // bottom gravity set in the constructor, growing with its rows.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Rows are added top to bottom in list order. The tag is forwarded by
     * ActionSheetDialogItemView.setTag to the title TextView, which is the view the click listener
     * receives, so callbacks can read the item title from v.getTag().
     */
    private void addItems() {
        for (int i = 0; i < items.size(); i++) {
            final ActionSheetItem item = items.get(i);
            final ActionSheetDialogItemView itemView = new ActionSheetDialogItemView(context, item);
            if (hideEmptyTitle && i == 0) {
                itemView.setBackgroundResource(R.drawable.list_item_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.list_item_selector);
            }
            itemView.setTag(item.title);
            itemsLayout.addView(itemView);
            if (item.listener != null) {
                itemView.getTextViewTitle().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                        item.listener.onItemClick(v, dialog);
                    }
                });
            } else {
                // Rows without a listener get no click handler, and their container is marked not
                // clickable.
                itemView.setClickable(false);
            }
        }
    }

    /**
     * Appends one row to an already built sheet. itemsLayout is set only in onCreate, so calling
     * this before the dialog is created fails on a null layout.
     */
    public void addItem(final ActionSheetItem item){
        final ActionSheetDialogItemView itemView = new ActionSheetDialogItemView(context, item);
        itemView.setBackgroundResource(R.drawable.list_item_selector);
        itemView.setTag(item.title);
        itemsLayout.addView(itemView);
        if (item.listener != null) {
            itemView.getTextViewTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnClick) {
                        dialog.dismiss();
                    }
                    item.listener.onItemClick(v, dialog);
                }
            });
        } else {
            itemView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

}
