/*
 * Feeds a grid with twelve keypad keys from the fixed KEYS table. Each key view is built in code
 * as a 56 dp high frame holding a centred TextView. The TextView's tag holds the key's raw string
 * so a click handler can read which key was pressed, while the delete key shows a symbol in place
 * of its "X".
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The keys of the verification-code keypad, three a row: 1-9, a blank, 0 and "X" (delete). Each
 * item view carries its ViewHolder as its tag, and the holder's key view its text ("" for the
 * blank key).
 */
public class KeyboardAdaper extends BaseAdapter {

    /**
     * Read row by row in a three-column grid: position 9 is the blank key and 11 is delete.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "X"};

    private final Context context;

    public KeyboardAdaper(Context context) {
        this.context = context;
    }

    public static class ViewHolder {
        public TextView keyView;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New frames keep their ViewHolder as tag, so a recycled view finds its TextView without a
        // lookup.
        if (convertView == null) {
            FrameLayout keyFrame = new FrameLayout(context);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
            keyFrame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            TextView keyView = new TextView(context);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            keyFrame.addView(keyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new ViewHolder();
            holder.keyView = keyView;
            keyFrame.setTag(holder);
            convertView = keyFrame;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = KEYS[position];
        // Only the delete key's shown text differs from its tag; the tag keeps "X".
        holder.keyView.setText("X".equals(key) ? "\u232B" : key);
        holder.keyView.setTag(key);
        return convertView;
    }
}
