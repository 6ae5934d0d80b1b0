/*
 * Shows clock-in time offsets from the base adapter's items as rows with check icons, and keeps a
 * separate checked list, offsets, that taps toggle. A row counts as checked when some entry in
 * offsets has the same time, compared through StringUtils.toLong of both time strings.
 * formatOffset builds each row label from a day word, a work-type word, the short formatted time
 * and a closing word.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ODOffsetAdapter extends BaseRecyclerAdapter {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public ImageView checkIcon;
        public TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.mCheckIV);
            nameView = (TextView) itemView.findViewById(R.id.mNameTV);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.mLinear);
        }
    }

    /**
     * Checked entries only, kept apart from the rows that are shown.
     */
    private List<ODOffsetInfo> offsets = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ODOffsetAdapter(Context context) {
        super(context);
    }

    /**
     * A null argument keeps the current checked list but still refreshes the rows.
     */
    public void setOffsets(List<ODOffsetInfo> offsets) {
        if (offsets != null) {
            this.offsets.clear();
            this.offsets.addAll(offsets);
        }
        notifyDataSetChanged();
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.od_offset_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItemView(ViewHolder holder, int position) {
        final ODOffsetInfo info = (ODOffsetInfo) getItem(position);
        // Both the icon and the tap toggle read the checked list at the moment they run.
        holder.checkIcon.setImageResource(isCheckedOn(info.time) ? R.drawable.od_ic_offset_checked : R.drawable.od_ic_offset_unchecked);
        holder.nameView.setText(formatOffset(info));
        holder.rootLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (isCheckedOn(info.time)) {
                    removeOffset(info.time);
                } else {
                    addOffset(info);
                }
            }
        });
    }

    /**
     * Returns the live checked list itself, so changes to it affect this adapter.
     */
    public List<ODOffsetInfo> getOffsets() {
        return offsets;
    }

    /**
     * For example, offset -1 and type 1 give the word for yesterday, the word for starting work,
     * the time in shortTimePattern and the closing word.
     */
    public static String formatOffset(ODOffsetInfo offset) {
        if (offset == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(describeDayOffset(offset.offset))
                    .append(describeType(offset.type))
                    .append(DateUtils.formatMillis(StringUtils.toLong(offset.time), DateUtils.shortTimePattern))
                    .append("打卡");
            return builder.toString();
        }
    }

    private static String describeType(int type) {
        // Type 1 gives the starting-work word; any other value gives the finishing-work word.
        return type == 1 ? "上班" : "下班";
    }

    /**
     * Values -2, -1, 1 and 2 have their own words; other positives give n with a later suffix (3
     * gives "3日后"), other negatives give the absolute value with an earlier suffix (-5 gives
     * "5日前"), and 0 gives an empty string.
     */
    private static String describeDayOffset(int value) {
        if (value == -2) {
            return "前日";
        } else if (value == -1) {
            return "昨日";
        } else if (value == 1) {
            return "明日";
        } else if (value == 2) {
            return "后日";
        } else if (value > 0) {
            return value + "日后";
        } else if (value < 0) {
            return Math.abs(value) + "日前";
        }
        return "";
    }

    /**
     * Linear scan that returns true on the first entry with an equal numeric time.
     */
    public boolean isCheckedOn(String offset) {
        if (offsets != null) {
            for (ODOffsetInfo info : offsets) {
                if (StringUtils.toLong(info.time) == StringUtils.toLong(offset)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addOffset(ODOffsetInfo info) {
        if (info != null) {
            // Nothing here checks for duplicates; the row tap adds only when the time is not
            // already checked.
            this.offsets.add(info);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the last matching entry and removes only that one, then refreshes even when nothing
     * matched.
     */
    public void removeOffset(String offset) {
        ODOffsetInfo needRemove = null;
        for (ODOffsetInfo info : offsets) {
            if (StringUtils.toLong(info.time) == StringUtils.toLong(offset)) {
                needRemove = info;
            }
        }
        if (needRemove != null) {
            this.offsets.remove(needRemove);
        }
        notifyDataSetChanged();
    }

}
