/*
 * Binds a list of ClueModel rows into a RecyclerView. Each row uses one item layout and shows the
 * company name and the recommendation reason. onCreateViewHolder inflates each row and
 * onBindViewHolder fills it. A single tap builds a ClueDetailActivity intent from the clue's id
 * and the ROUTE_CLUE_LIST route, then starts it with the adapter's context. The row count comes
 * from CollectionUtils.sizeOf applied to the list given to the constructor.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ClueDetailActivity;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class AssistantClueAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Stored as given by the caller, so changes the caller makes to this list appear once the
     * adapter is notified.
     */
    private List<ClueModel> clues;

    public AssistantClueAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_assistant_clue, parent, false);
        return new AssistantClueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always returns this holder type, so the check passes for every row
        // created here.
        if (holder instanceof AssistantClueViewHolder) {
            final ClueModel clue = clues.get(position);
            AssistantClueViewHolder viewHolder = (AssistantClueViewHolder) holder;

            viewHolder.companyNameView.setText(clue.companyName);
            viewHolder.recommendReasonView.setText(clue.recommendReason);

            // The clue is captured for this bind. When a holder is recycled, the new listener
            // replaces the old one and opens the newly bound clue.
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = ClueDetailActivity.getIntent(context, clue.clueId, ClueDetailActivity.ROUTE_CLUE_LIST);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.sizeOf(clues);
    }

    private static class AssistantClueViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameView;
        TextView recommendReasonView;
        public AssistantClueViewHolder(View itemView) {
            super(itemView);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            recommendReasonView = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
        }
    }
}
