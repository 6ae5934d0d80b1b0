/*
 * Feeds a pinned-header list that mixes two kinds of row. String items are month headers in
 * yearMonthPattern, and FieldInfo items are day records. For a record, getView shows its first and
 * last times and places, its weekday and day of month, and a tap opens ODFieldMapActivity as the
 * user's own record. Header rows show the month reformatted in the Chinese year-month pattern. The
 * PinnedHeaderAdapter methods find the nearest header at or above a position so the list can pin
 * it, and getFiledData pulls the FieldInfo records back out of the mixed list.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseListAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ODLocationAdapter extends BaseListAdapter<Object> implements PinnedHeaderListView.PinnedHeaderAdapter {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ITEM = 1;

    public ODLocationAdapter(Context context) {
        super(context);
    }

    /**
     * Returns null when no list is set. Otherwise it returns a new list holding only the FieldInfo
     * items in order, with the headers dropped.
     */
    public List<FieldInfo> getFiledData() {
        List<FieldInfo> list = null;
        if (this.list != null) {
            list = new ArrayList<>();
            for (Object obj : this.list) {
                if (obj instanceof FieldInfo) {
                    list.add(((FieldInfo) obj));
                }
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // Items that are neither FieldInfo nor String fall back to the record layout, and getView
        // then leaves that row unbound.
        if (list.get(position) instanceof FieldInfo) {
            return TYPE_ITEM;
        } else if (list.get(position) instanceof String) {
            return TYPE_DATE;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the ListView keeps a separate pool of recycled views for headers and for
        // records.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object object = getItem(position);
        switch (getItemViewType(position)) {
        case TYPE_ITEM:
            final FieldInfo info;
            final ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.od_location_item, null);
                holder.weekText = (TextView) convertView.findViewById(R.id.week_text);
                holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
                holder.startTimeText = (TextView) convertView.findViewById(R.id.start_time_text);
                holder.startAddressText = (TextView) convertView.findViewById(R.id.start_address_text);
                holder.endTimeText = (TextView) convertView.findViewById(R.id.end_time_text);
                holder.endAddressText = (TextView) convertView.findViewById(R.id.end_address_text);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // info is final so the click listener can capture it. The listener is set again on
            // every bind, so a recycled row opens its current record.
            if (object != null && object instanceof FieldInfo) {
                info = (FieldInfo) object;
                holder.startTimeText.setText(DateUtils.formatMillis(info.getConfigFirstTime(), DateUtils.shortTimePattern));
                holder.startAddressText.setText(info.getStartPlace());
                holder.endTimeText.setText(DateUtils.formatMillis(info.getConfigLastTime(), DateUtils.shortTimePattern));
                holder.endAddressText.setText(info.getEndPlace());
                if (!TextUtils.isEmpty(info.getTraceDate())) {
                    // traceDate is parsed in the compact pattern and reformatted in datePattern,
                    // and the weekday and day both come from that string. The day is the last
                    // '-'-separated part, and it stays empty when the string has no dash.
                    String dateStr = DateUtils.formatDate(DateUtils.parseDate(info.getTraceDate(), DateUtils.compactDatePattern), DateUtils.datePattern);
                    holder.weekText.setText(DateUtils.chineseWeekdayOfText(dateStr, DateUtils.datePattern));
                    String day = "";
                    if (!TextUtils.isEmpty(dateStr)) {
                        String[] array = dateStr.split("-");
                        if (array.length > 1) {
                            day = array[array.length - 1];
                        }
                    }
                    holder.dayText.setText(day);
                }
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ODFieldMapActivity.runMineActivity(context, info);
                    }
                });
            }
            break;
        case TYPE_DATE:
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.od_location_date_item, parent, false);
            }
            // The header String must be in yearMonthPattern so it can be parsed before
            // reformatting.
            String dateStr = DateUtils.formatMillis(DateUtils.parseDate((String) getItem(position), DateUtils.yearMonthPattern).getTime(), DateUtils.chineseYearMonthPattern);
            if (!TextUtils.isEmpty(dateStr)) {
                ((TextView) convertView).setText(dateStr);
            }
            break;
        }
        return convertView;
    }

    @Override
    public boolean isSectionHeader(int position) {
        // The bounds check lets the pinned list ask about positions past the end without indexing
        // out of range.
        return position < getCount() && getItemViewType(position) == TYPE_DATE;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Walks upward to the nearest header and returns 0 when none is found, for example when
        // the list starts with records.
        for (int i = position; i >= 0; i--) {
            if (isSectionHeader(i)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.od_location_date_item, parent, false);
        }
        ((TextView) convertView).setText((String) getItem(position));
        return convertView;
    }

    @Override
    public int getSectionHeaderViewType(int position) {
        // All pinned headers share one view type.
        return 0;
    }

    public class ItemViewHolder {
        public TextView weekText;
        public TextView dayText;
        public TextView startTimeText; // 起始时间
        public TextView startAddressText; // 起始地址
        public TextView endTimeText; // 结束时间
        public TextView endAddressText; // 结束地址
        public LinearLayout linearLayout;
    }
}
