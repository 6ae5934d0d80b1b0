/*
 * Shows a two-level wheel picker in a full-width dialog at the bottom of the window. One secondary
 * list belongs to each primary entry. Scrolling the primary wheel rebuilds the secondary wheel
 * from the list at the new primary index. Each scroll stores the current selections in
 * primaryIndex and secondaryIndex, and the ok button hands both to the OnTimeSelectListener. The
 * lists are read only in onCreate, so both setters must run before the dialog is first shown.
 */
package com.pelvara.app.oa.hrm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.WheelPickerDialog;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollingListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;

import java.util.List;

public class TimeSelectDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private WheelVerticalView primaryWheel;
    private WheelVerticalView secondaryWheel;

    private java.util.List<String> primaryItems;
    /**
     * Parallel to primaryItems: entry i holds the choices offered on the secondary wheel while
     * primary item i is selected.
     */
    private java.util.List<java.util.List<String>> secondaryItems;

    /**
     * 当前正选中的项主项
     */
    private int primaryIndex = 0;

    /**
     * 当前正选中的子项
     */
    private int secondaryIndex = 0;

    private TextView cancelButton, okButton;
    private OnTimeSelectListener listener;

    /**
     * The two indices are the starting selections. primaryIndex must be a valid index into
     * secondaryItems, and secondaryIndex should fit the list at that index.
     */
    public TimeSelectDialog(Context context, int primaryIndex, int secondaryIndex) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_time_selector_layout);

        primaryWheel = (WheelVerticalView) findViewById(R.id.option_primary);
        secondaryWheel = (WheelVerticalView) findViewById(R.id.option_senior);
        findViewById(R.id.process_layout).setVisibility(View.VISIBLE);

        cancelButton = (TextView) findViewById(R.id.cancel);
        okButton = (TextView) findViewById(R.id.ok);

        cancelButton.setTextColor(context.getResources().getColor(R.color.hrm_main_color));
        okButton.setTextColor(context.getResources().getColor(R.color.hrm_main_color));
        cancelButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hrm_round_selector_bg));
        okButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hrm_round_selector_bg));

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        // This is the only place the wheels are filled, so items set after the first show never
        // reach them.
        initPrimaryWheel();
    }

    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void setPrimaryItems(List<String> items){
        primaryItems = items;
    }

    public void setSecondaryItems(List<List<String>> items){
        secondaryItems = items;
    }

    @Override
    public void onClick(View view) {
        // Only the ok button reports a selection. Cancel only dismisses. The values sent are the
        // last ones stored by the scroll callbacks, or the constructor's values if nothing was
        // scrolled.
        if(R.id.ok == view.getId() && listener != null){
            listener.onSelect(primaryIndex, secondaryIndex);
        }
        if(isShowing()) {
            dismiss();
        }
    }

    private void initPrimaryWheel() {
        // If either list is missing or empty, the wheels get no adapter. An ok click then reports
        // the indices passed to the constructor unchanged.
        if (primaryItems == null || primaryItems.isEmpty() ||
                secondaryItems == null || secondaryItems.size() == 0) {
            return;
        }
        String[] primaryOptions = new String[primaryItems.size()];
        primaryOptions = primaryItems.toArray(primaryOptions);
        primaryWheel.setViewAdapter(new WheelPickerDialog.WheelItemAdapter(
                context, primaryOptions, primaryIndex));

        primaryWheel.setCurrentItem(primaryIndex);
        primaryWheel.addScrollingListener(new OnWheelScrollingListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // The old value is saved before it is overwritten so the change test below can
                // tell a new primary item from a scroll that settled on the same one.
                int previousIndex = primaryIndex;
                primaryIndex = wheel.getCurrentItem();
                // This guard skips the rebuild when the wheel reports an index that has no entry
                // in either list.
                if (primaryIndex < primaryItems.size() && primaryIndex < secondaryItems.size()) {
                    List<String> items = secondaryItems.get(primaryIndex);
                    // For a null or empty secondary list, the method returns before rebuilding.
                    // primaryIndex is already updated, but the secondary wheel and secondaryIndex
                    // keep their previous values.
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    // Example: secondary item 3 is selected under primary 1. If the primary wheel
                    // is nudged and settles back on 1, item 3 stays selected. If it settles on 2,
                    // the new list opens at item 0.
                    if (primaryIndex != previousIndex) {
                        secondaryIndex = 0;
                    }
                    initSecondaryWheel(items);
                }
            }
        });

        // This needs a non-null list at the constructor's primaryIndex. An index past the end of
        // secondaryItems throws here.
        initSecondaryWheel(secondaryItems.get(primaryIndex));
    }

    private void initSecondaryWheel(List<String> options) {

        String[] values = new String[options.size()];
        values = options.toArray(values);
        // secondaryIndex is reset to 0 when the primary changes, so the new list starts at its first
        // item.
        secondaryWheel.setViewAdapter(new WheelPickerDialog.WheelItemAdapter(context, values, secondaryIndex));
        secondaryWheel.setCurrentItem(secondaryIndex);
        secondaryWheel.addScrollingListener(new OnWheelScrollingListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // This is the only place secondaryIndex follows the user, so the value recorded
                // when the last scroll finished is what ok reports.
                secondaryIndex = wheel.getCurrentItem();
            }
        });
    }

    public interface OnTimeSelectListener {
        void onSelect(int primaryPosition, int secondaryPosition);
    }
}
