/*
 * A bottom-anchored, full-width dialog lists the opportunity's sales stages and marks the one
 * matching opportunity.item.stageId. The constructor copies and sorts the stages once. Each bind
 * then reads the opportunity's current stage, so refreshAdapter can move the mark after the caller
 * changes it. Tapping a row only reports the stage id to the optional listener. Cancel just closes
 * the dialog.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.design.SafeClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bottom chooser of an opportunity's sales stages, in stage order, with the stage the opportunity
 * holds now (item.stageId) marked. Picking hands the stage id to the listener; the dialog itself
 * changes nothing.
 */
public class ChangeProgressDialog extends Dialog {
    /**
     * Read again on every bind, so the mark follows opportunity.item as it is at that moment, not
     * as it was at construction.
     */
    private final Opportunity opportunity;
    /**
     * Filled and sorted once, in the constructor. Later changes to opportunity.progressStage are
     * not picked up. A null progressStage leaves the list empty, so no rows show.
     */
    private final List<ProgressStageItem> stages = new ArrayList<>();
    private final StageAdapter adapter = new StageAdapter();
    private ProgressListener progressListener;

    public ChangeProgressDialog(Activity activity, Opportunity opportunity) {
        super(activity, R.style.CustomerDialog);
        this.opportunity = opportunity;
        if (opportunity.progressStage != null) {
            stages.addAll(opportunity.progressStage.progressStageItem);
            // Uses ProgressStageItem's natural ordering, so that type has to be Comparable.
            Collections.sort(stages);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_change_progress);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the window to the bottom of the screen and makes it as wide as the screen.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Cancel closes the dialog without calling the listener.
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Optional: while no listener is set, tapping a row does nothing.
     */
    public void setProgressChangeListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Redraws the marks after the opportunity's stage was changed or put back.
     */
    public void refreshAdapter() {
        // Only rebinds the rows. The stages list itself is not reloaded.
        adapter.notifyDataSetChanged();
    }

    public interface ProgressListener {
        void onProgressSelected(int progress);
    }

    private class StageAdapter extends RecyclerView.Adapter<StageHolder> {
        @Override
        public StageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_single, parent, false));
        }

        @Override
        public void onBindViewHolder(StageHolder holder, int position) {
            final ProgressStageItem stage = stages.get(position);
            holder.tvText.setText(stage.stageName);
            // A null item means no current stage, so no row is marked. Matching is by id: stageId
            // 3 marks the row whose stage id is 3.
            boolean current = opportunity.item != null && stage.id == opportunity.item.stageId;
            holder.tvText.setTextColor(getContext().getResources().getColor(current ? R.color.crm_color_orange : R.color.color_666666));
            holder.ivSelected.setVisibility(current ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Picking neither dismisses the dialog nor moves the mark. The caller updates
                    // opportunity.item and then calls refreshAdapter.
                    if (progressListener != null) {
                        progressListener.onProgressSelected(stage.id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stages.size();
        }
    }

    private static class StageHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        ImageView ivSelected;

        StageHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_text);
            ivSelected = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }
}
