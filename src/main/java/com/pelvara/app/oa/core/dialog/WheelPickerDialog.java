/*
 * Shows a string array on a scroll wheel in a full-width dialog anchored to the bottom of the
 * screen, starting at the index given to the constructor. Each time scrolling stops, the current
 * position, not the item text, is passed to the WheelSelectListener as a decimal string.
 * selectedIndex only seeds the wheel and is not updated as the user scrolls.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapter.ArrayWheelAdapter;

public class WheelPickerDialog extends Dialog {
    private String[] items;

    private int selectedIndex = 0;
    private WheelSelectListener listener;
    private Context context;

    public WheelPickerDialog(Context context, String[] items, int initialSelectedIndex) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.items = items;
        this.selectedIndex = initialSelectedIndex;
    }

    public void setListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_wheel_layout);

        AbstractWheel wheel = (AbstractWheel) findViewById(R.id.approval_wheel);
        wheel.setViewAdapter(new WheelItemAdapter(context, items, selectedIndex));
        // The adapter does not position the wheel, so this call is what opens it on the initial
        // index.
        wheel.setCurrentItem(selectedIndex);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // The listener is used without a null check, so setListener must run before the
                // user can scroll; stopping on the third item sends "2".
                listener.onValueSelected(String.valueOf(wheel.getCurrentItem()));
            }
        });

        // Window attributes are applied after the content view is set; MATCH_PARENT with BOTTOM
        // gravity makes the dialog span the screen width along its lower edge.
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);

    }

    /**
     * Draws each item in the custom item layout at text size 16 with a sans-serif typeface.
     */
    public static class WheelItemAdapter extends ArrayWheelAdapter<String> {

        public WheelItemAdapter(Context context, String[] _items, int seletedIndex) {
            super(context, _items);
            setTextSize(16);
            setItemResource(R.layout.approval_wheel_item_layout);
            setItemTextResource(R.id.approval_item_text);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }
    }

    public interface WheelSelectListener {
        void onValueSelected(String value);
    }
}
