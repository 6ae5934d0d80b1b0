/*
 * Shows log lines in a RecyclerView, one text row per LogInfo.LogModel, with the last row
 * highlighted. setLogs swaps in a new list and redraws every row. onBindViewHolder passes the
 * model at each position to ViewHolder.bind, which formats it with its time through
 * LogInfo.getLogWithTime.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.LogInfo;

import java.util.List;

public class AudioChannelLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<LogInfo.LogModel> logs;

    public void setLogs(List<LogInfo.LogModel> logs) {
        this.logs = logs;
        // A full refresh is needed because the highlight depends on which row is last, so adding a
        // line also changes the color of the previous last row.
        notifyDataSetChanged();
    }

    public AudioChannelLogAdapter(Context mContext) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_agora_audio_log, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public void bindViewHolder(ViewHolder holder, final int position) {
        // logs must be set before any row is bound. While it is null, getItemCount returns 0, so
        // no row is requested.
        LogInfo.LogModel model = logs.get(position);
        holder.bind(model, position);
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content) TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(LogInfo.LogModel model, int position) {
            content.setText(LogInfo.getLogWithTime(model));
            // The row at getItemCount() - 1 is white and all others take the color resource, so
            // with 5 logs only position 4 is white.
            if (position == getItemCount() - 1) {
                content.setTextColor(Color.WHITE);
            } else {
                content.setTextColor(context.getResources().getColor(R.color.agora_audio_txt_0_8));
            }
        }
    }
}
