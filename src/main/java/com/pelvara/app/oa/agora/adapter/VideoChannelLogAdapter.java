/*
 * Shows a list of log entries, newest first, with each row showing an unread marker, a formatted
 * timestamp and the log text. setLogs sorts and stores the list, then triggers a full redraw. The
 * RecyclerView then creates rows from one layout and binds each one through its holder, which uses
 * the adapter's shared date format. Until setLogs is called the list is null and the item count is
 * zero.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.LogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoChannelLogAdapter extends RecyclerView.Adapter<VideoChannelLogAdapter.ViewHolder> {

    private List<LogInfo.LogModel> logs;
    private SimpleDateFormat dateFormat;
    private LayoutInflater inflater;

    public VideoChannelLogAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Sorts the passed list itself rather than a copy, so the caller sees the new order; a null
     * argument becomes an empty list.
     */
    public void setLogs(List<LogInfo.LogModel> logs) {
        if (logs == null) {
            logs = new ArrayList<>();
        }
        Collections.sort(logs, new Comparator<LogInfo.LogModel>() {
            @Override
            public int compare(LogInfo.LogModel o1, LogInfo.LogModel o2) {
                // Comparing o2 to o1 puts larger createAt values first: entries at 200 and 100 end
                // up in the order 200, 100.
                return Long.valueOf(o2.createAt).compareTo(o1.createAt);
            }
        });
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public VideoChannelLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_agora_video_log, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoChannelLogAdapter.ViewHolder holder, int position) {
        holder.bind(logs.get(position));
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.isRead)
        View isRead;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tv_log)
        TextView tv_log;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(LogInfo.LogModel model) {
            // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows keep
            // the same text position.
            isRead.setVisibility(model.isRead ? View.INVISIBLE : View.VISIBLE);
            // createAt is passed to Date, so it is read as epoch milliseconds.
            tv_time.setText(dateFormat.format(new Date(model.createAt)));
            tv_log.setText(LogInfo.getLog(model));
        }
    }

}
