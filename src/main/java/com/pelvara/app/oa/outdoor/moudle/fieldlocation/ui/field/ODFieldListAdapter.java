/*
 * Shows each stay of one day's trace as a row of a vertical timeline. A row has a start time, a
 * start or end circle, and a solid or dashed line whose height grows with the stay's length.
 * bindStay first picks the circles from the row's position. It then picks what the line and labels
 * show from three things: the stay's end time against the current clock,
 * LocationConverter.isNormalPoint, and tracePointType. computeStayHeight turns a start and end in
 * milliseconds into a pixel height for either line. The item list `items` and the `inflater` come
 * from BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationConverter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.ODDashLine;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.Date;

public class ODFieldListAdapter extends BaseRecyclerAdapter {
    /**
     * Millisecond lengths of a day, an hour and a minute, used by computeStayHeight. Each product
     * is computed in int and fits, since a day is 86,400,000 ms.
     */
    private long dayMillis = 1000 * 60 * 60 * 24;
    private long hourMillis = 1000 * 60 * 60;
    private long minuteMillis = 1000 * 60;
    /**
     * A height in dp, not pixels. It is used for stays of ten minutes or less and is the base that
     * the short-stay formula grows from.
     */
    private int minHeight = 40; // 默认40

    public ODFieldListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is built the same way.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        bindStay((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here; RecyclerView attaches it, while the parent still supplies
        // the layout params.
        View view = inflater.inflate(R.layout.od_field_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindStay(ViewHolder holder, int position) {
        // Start and end are strings of epoch milliseconds, parsed with StringUtils.toLong. An
        // empty end time is checked separately further down.
        FieldStay stay = (FieldStay)getItem(position);
        String startTimeStr = DateUtils.formatMillis(StringUtils.toLong(stay.getStartTime()), DateUtils.shortTimePattern);
        long startTime = StringUtils.toLong(stay.getStartTime());
        long endTime = StringUtils.toLong(stay.getEndTime());

        // The params objects are changed in place and only their height is set. setLayoutParams is
        // called afterwards so the view measures again.
        LinearLayout.LayoutParams solidLineLp = (LinearLayout.LayoutParams)holder.line.getLayoutParams();
        LinearLayout.LayoutParams dashedLineLp = (LinearLayout.LayoutParams)holder.dashLine.getLayoutParams();
        // With a single item, position 0 is also the last position. The first branch wins, so that
        // row gets a start circle but never an end circle.
        if (position == 0) {
            holder.startCircle.setVisibility(View.VISIBLE);
            holder.endTimeText.setVisibility(View.GONE);
            holder.endCircle.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.GONE);
        } else if (position == items.size() - 1) {
            holder.startCircle.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.INVISIBLE);

            // The end time and end circle show only when both times are already past. For example,
            // a last stay ending an hour from now hides both.
            if (startTime > new Date().getTime() || endTime > new Date().getTime()) {
                holder.endTimeText.setVisibility(View.GONE);
                holder.endCircle.setVisibility(View.GONE);
            } else {
                holder.endTimeText.setVisibility(View.VISIBLE);
                holder.endCircle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(stay.getEndTime())) {
                    String endTimeStr = DateUtils.formatMillis(StringUtils.toLong(stay.getEndTime()), DateUtils.shortTimePattern);
                    if (!TextUtils.isEmpty(endTimeStr)) {
                        holder.endTimeText.setText(endTimeStr);
                    }
                }
            }
        } else {
            holder.startCircle.setVisibility(View.GONE);
            holder.endTimeText.setVisibility(View.GONE);
            holder.endCircle.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.INVISIBLE);
        }
        // Only a stay that has already ended gets a line and labels. Otherwise the last branch
        // hides the line, the dashed line, the space circle and all texts.
        if (endTime < new Date().getTime()) {
            holder.startTimeText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(startTimeStr)) {
                holder.startTimeText.setText(startTimeStr);
            }
            if (LocationConverter.isNormalPoint(stay)) {
                holder.line.setVisibility(View.VISIBLE);
                holder.dashLine.setVisibility(View.GONE);
                holder.plainText.setVisibility(View.GONE);
                // Among normal points, only tracePointType 0 sets the line's colour, height and
                // labels here.
                if (stay.tracePointType == 0) {
                    if (position == 0 || position == items.size() - 1 || TextUtils.isEmpty(stay.getEndTime())) { // 首尾两条或无结束时间时隐藏地点，线条设为蓝色
                        holder.placeText.setVisibility(View.GONE);
                        holder.plainText.setVisibility(View.GONE);
                        // These rows use the blue line and show a duration instead of a place.
                        holder.line.setBackgroundResource(R.drawable.od_ic_field_line_blue);
                        holder.stayText.setVisibility(View.VISIBLE);
                        long start = StringUtils.toLong(stay.getStartTime());
                        long end;
                        // The first and last rows measure to the recorded end time when there is
                        // one. Any other case, such as a middle row with an empty end time,
                        // measures to getEndTimeTemp.
                        if ((position == 0 || position == items.size() - 1) && !TextUtils.isEmpty(stay.getEndTime())) {
                            end = StringUtils.toLong(stay.getEndTime());
                        } else {
                            end = StringUtils.toLong(stay.getEndTimeTemp());
                        }
                        int height = computeStayHeight(start, end);
                        solidLineLp.height = height;
                        holder.line.setLayoutParams(solidLineLp);
                        // formatDurationMinutes takes the end first, then the start.
                        String stayTimeStr = String.valueOf(DateUtils.formatDurationMinutes(end, start));
                        if (!TextUtils.isEmpty(stayTimeStr)) {
                            holder.stayText.setText("" + stayTimeStr);
                        }
                    } else {
                        // A middle row with a recorded end time uses the green line, the stay's
                        // own getStayTime text and its stay place.
                        holder.line.setBackgroundResource(R.drawable.od_ic_field_line_green);
                        holder.stayText.setVisibility(View.VISIBLE);
                        int height = computeStayHeight(startTime, endTime);
                        solidLineLp.height = height;
                        holder.line.setLayoutParams(solidLineLp);
                        if (!TextUtils.isEmpty(stay.getStayTime())) {
                            holder.stayText.setText("" + stay.getStayTime());
                        }
                        holder.placeText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(stay.getStayPlace())) {
                            holder.placeText.setText(stay.getStayPlace());
                        }
                    }
                }
            } else {
                // Of the non-normal points, only tracePointType 3 is drawn. It gets a dashed line
                // sized by the same formula, with the place shown in plainText.
                if (stay.tracePointType == 3) {
                    int height = computeStayHeight(startTime, endTime);
                    dashedLineLp.height = height;
                    holder.dashLine.setLayoutParams(dashedLineLp);
                    holder.line.setVisibility(View.GONE);
                    holder.dashLine.setVisibility(View.VISIBLE);
                    holder.placeText.setVisibility(View.GONE);
                    holder.stayText.setVisibility(View.GONE);
                    holder.plainText.setVisibility(View.VISIBLE);
                    holder.plainText.setText(stay.getStayPlace());
                }
            }
        } else {
            holder.line.setVisibility(View.GONE);
            holder.dashLine.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.GONE);
            holder.startTimeText.setVisibility(View.GONE);
            holder.stayText.setVisibility(View.GONE);
            holder.plainText.setVisibility(View.GONE);
            holder.placeText.setVisibility(View.GONE);
        }
    }

    /**
     * Whole days are dropped by the modulo, so only the hours and minutes left within a day count.
     * Under an hour, up to 10 minutes gives 40 dp, then the height grows 4 dp per 10 extra
     * minutes: 35 minutes gives 40 + 25*4/10 = 50 dp. From one hour on, the height is 60 + 5 per
     * hour + 1 per 10 minutes: 2 h 30 min gives 60 + 10 + 3 = 73 dp. An end before the start makes
     * hour and minute negative, so the result is 40 dp.
     */
    private int computeStayHeight(long start, long end) {
        long stayTime = end - start;
        long rem = stayTime % dayMillis;
        long hour = rem / hourMillis;
        long minute = (rem % dayMillis ) % hourMillis / minuteMillis;
        long height = minHeight;
        if (hour < 1) {
            if (minute > 10) {
                height = minHeight + (minute - 10) * 4 / 10;
            }
        } else {
            height = 60 + hour * 5 + minute / 10;
        }
        return AndroidUtils.dipToPx(height);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView startTimeText;
        public ImageView startCircle;
        public ImageView spaceCircle;
        public TextView endTimeText;
        public ImageView endCircle;
        public View line;
        public ODDashLine dashLine;
        public TextView stayText;
        public TextView placeText;
        public TextView plainText;

        public ViewHolder(View view) {
            super(view);
            // Looks up each child view by id once per inflated row of od_field_list_item; recycled
            // rows reuse these references.
            startTimeText = (TextView)view.findViewById(R.id.mStartTimeText);
            startCircle = (ImageView)view.findViewById(R.id.mStartCircle);
            spaceCircle = (ImageView)view.findViewById(R.id.mSpaceCirCle);
            endTimeText = (TextView)view.findViewById(R.id.mEndTimeText);
            endCircle = (ImageView)view.findViewById(R.id.mEndCircle);
            line = view.findViewById(R.id.mLine);
            dashLine = (ODDashLine)view.findViewById(R.id.mDashLine);
            stayText = (TextView)view.findViewById(R.id.mStayText);
            placeText = (TextView)view.findViewById(R.id.mPlaceText);
            plainText = (TextView)view.findViewById(R.id.mPlainText);
        }
    }
}
