/*
 * Fills a ListView of dictionary items, each with a checkbox that is ticked when an item with the
 * same id is in the selected list. Row style, a round single-choice or a multi-choice checkbox
 * plus the matching divider, is chosen from mIsSingleMode only when a row is first inflated, so
 * setSelectMode has to be called before the list creates its rows. Both lists are kept by
 * reference, so the caller changes the selection and then refreshes the adapter to update the
 * ticks.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.DictItem;

import java.util.Iterator;
import java.util.List;

public class CrmDictAdapter extends BaseAdapter {

    private final List<DictItem> mItems;
    /**
     * Checked by id in isSelected, not by object identity.
     */
    private final List<DictItem> mSelectItems;
    private final LayoutInflater mInflater;
    private boolean mIsSingleMode;

    public CrmDictAdapter(Context context, List<DictItem> items, List<DictItem> selectItems) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mSelectItems = selectItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DictItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DictItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_select_list_item, parent, false);
            holder = new DictItemViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.customer_select_itemName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.customer_select_checkbox);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.customer_select_description);
            holder.singleDivider = convertView.findViewById(R.id.divider_for_single);
            holder.multiDivider = convertView.findViewById(R.id.divider_for_mult);

            // The checkbox is made inert so taps reach the list row; selection is changed outside
            // this adapter.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            // Only run for new rows; recycled rows keep the style they were built with.
            if (mIsSingleMode) {
                holder.checkBox.setButtonDrawable(R.drawable.crm_dict_single_selector);
                holder.multiDivider.setVisibility(View.GONE);
                holder.singleDivider.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.crm_dict_mult_selector);
                holder.multiDivider.setVisibility(View.VISIBLE);
                holder.singleDivider.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (DictItemViewHolder) convertView.getTag();
        }

        DictItem item = getItem(position);
        // An item with id -1 is drawn in grey, every other item in near-black text.
        if (item.getId() == -1) {
            holder.nameText.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            holder.nameText.setTextColor(Color.parseColor("#1b1b1b"));
        }
        holder.nameText.setText(item.getName());
        holder.checkBox.setChecked(isSelected(item) != null);
        // An empty or null description hides the description line, so recycled rows don't show
        // stale text.
        if (TextUtils.isEmpty(item.getDescription())) {
            holder.descriptionText.setVisibility(View.GONE);;
        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(item.getDescription());
        }
        return convertView;
    }

    public void setSelectMode(boolean isSingleMode) {
        mIsSingleMode = isSingleMode;
    }

    private static class DictItemViewHolder {
        TextView nameText;
        CheckBox checkBox;
        TextView descriptionText;
        View singleDivider;
        View multiDivider;
    }

    /**
     * Scans the selected items linearly and returns the first one with a matching id, or null when
     * none matches; getView uses only whether the result is null.
     */
    public DictItem isSelected(DictItem item) {
        Iterator<DictItem> iterator = mSelectItems.iterator();
        while (iterator.hasNext()) {
            DictItem selected = iterator.next();
            if (selected.getId() == item.getId()) {
                return selected;
            }
        }
        return null;
    }
}
