/*
 * Shows an opportunity's sales stages as a vertical list and lets a user with edit rights move it
 * to another stage. The opportunity arrives as an intent extra. Its item.stageId is changed as
 * soon as a stage is picked in ChangeProgressDialog. After confirmation the change is sent through
 * OpportunityApi; on cancel or failure it is put back to savedStageId. ProgressAdapter is rebuilt
 * only after a successful update, and a won result then opens GiftDialog.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.dialog.ChangeProgressDialog;
import com.pelvara.app.oa.crm.dialog.GiftDialog;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OpportunityProgressActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cv_change)
    CardView cvChange;

    private Opportunity opportunity;
    private ProgressAdapter progressAdapter;
    private ChangeProgressDialog changeProgressDialog;
    private GiftDialog giftDialog;
    /**
     * Stage id last confirmed, first taken from the intent and then from each successful update;
     * it is used to undo a picked stage and to ignore picking the stage already in place.
     */
    private int savedStageId;

    /**
     * onCreate reads the extra back with getSerializableExtra under the same "opportunity" key, so
     * both sides must keep that key in step.
     */
    public static void startActivity(Context context, Opportunity opportunity) {
        Intent intent = new Intent(context, OpportunityProgressActivity.class);
        intent.putExtra("opportunity", opportunity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_progress);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("销售阶段");
        opportunity = (Opportunity) getIntent().getSerializableExtra("opportunity");
        // A missing extra ends the screen; the return matters because every later step
        // dereferences opportunity.
        if (opportunity == null) {
            finish();
            return;
        }
        updateChangeCard();
        // Captured before any picking can change item.stageId, so cancel and failure have a value
        // to restore.
        savedStageId = opportunity.item.stageId;
        opportunity.progressStage.handleProgress();
        progressAdapter = new ProgressAdapter();
        progressAdapter.setStage(opportunity.progressStage, opportunity.item.getStageId());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(progressAdapter);
        changeProgressDialog = new ChangeProgressDialog(this, opportunity);
        changeProgressDialog.setProgressChangeListener(new ChangeProgressDialog.ProgressListener() {
            @Override
            public void onProgressSelected(int progress) {
                // Picking the already confirmed stage does nothing; any other choice is written
                // into the opportunity at once so the chooser can show it, and it survives only if
                // the user confirms and the update succeeds.
                if (savedStageId != progress) {
                    opportunity.item.stageId = progress;
                    changeProgressDialog.refreshAdapter();
                    showConfirmDialog(opportunity, progress);
                }
            }
        });
        giftDialog = new GiftDialog(this);

    }

    /**
     * Shows the change card only when operations contains OPPORTUNITY_EDIT and the opportunity is
     * neither won nor lost; for example an editable opportunity that has just been won loses the
     * card when this runs again after the update.
     */
    private void updateChangeCard() {
        boolean edit = opportunity.operations.contains("OPPORTUNITY_EDIT");
        boolean winOrLose = opportunity.isWin() || opportunity.isLose();
        if (!edit || winOrLose) {
            cvChange.setVisibility(View.GONE);
        } else {
            cvChange.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before sending the change; the text names the stage now held in item.stageId and
     * switches to the confirm wording when the opportunity reports win or lose. The callback
     * passed to a sends the update, while the one passed to b restores savedStageId and refreshes
     * the chooser, undoing the pick.
     */
    private void showConfirmDialog(final Opportunity opportunity, int stageId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        String contentStr = "把进行中状态变为" + opportunity.getProgressNameById(opportunity.item.stageId);
        if (opportunity.isWin() || opportunity.isLose()) {
            contentStr = "确认商机为" + opportunity.getProgressNameById(opportunity.item.stageId) + "吗？";
        }
        builder.content(contentStr)
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog Dialog, @NonNull DialogAction action) {
                        sendProgressChange();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog Dialog, @NonNull DialogAction action) {
                        opportunity.item.stageId = savedStageId;
                        changeProgressDialog.refreshAdapter();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        opportunity.item.stageId = savedStageId;
                        changeProgressDialog.refreshAdapter();
                    }
                })
                .show();

    }

    /**
     * Sends the already modified opportunity while a progress dialog is shown. On success
     * savedStageId moves to the new stage, the list is rebuilt, an OnOpportunityChangedEvent is
     * handed to EventBus, the change card is re-checked and the chooser closes; a win then opens
     * the gift dialog. On failure the server message is shown and stageId reverts, leaving the
     * chooser open for another try.
     */
    private void sendProgressChange() {
        showDialog();
        OpportunityApi.updateOpportunityProgress(this, opportunity, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissDialog();
                showToast("修改商机成功");
                savedStageId = opportunity.item.stageId;
                // setStage has to run before notifyDataSetChanged so that the rebuilt rows and
                // currentOrder are what gets drawn.
                progressAdapter.setStage(opportunity.progressStage, savedStageId);
                EventBus.getDefault().post(new OnOpportunityChangedEvent());
                progressAdapter.notifyDataSetChanged();
                updateChangeCard();
                changeProgressDialog.dismiss();
                if (opportunity.isWin()) {
                    giftDialog.show();
                }
            }

            @Override
            public void onFailed(String message) {
                dismissDialog();
                showToast(message);
                opportunity.item.stageId = savedStageId;
                changeProgressDialog.refreshAdapter();
            }
        });
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cardview)
        CardView cardview;
        @BindView(R.id.iv_triangle)
        ImageView ivTriangle;
        @BindView(R.id.iv_line)
        ImageView ivLine;
        @BindView(R.id.tv_stageName)
        TextView tvStageName;
        @BindView(R.id.tv_percentage)
        TextView tvPercentage;
        @BindView(R.id.tv_percentage_info)
        TextView tvPercentageInfo;
        @BindView(R.id.iv_progress)
        ImageView ivProgress;
        @BindView(R.id.tv_progress)
        TextView tvProgress;
        @BindView(R.id.progressNum)
        TextView progressNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Styles one row by its stage type and by its order relative to currentOrder. maxOrder is
         * the row count, so three normal stages plus the chosen win stage give four rows and the
         * connector line is hidden on the row whose order is 4. Type 2 rows get the win drawables
         * and type 1 rows the lose drawables; any other type is treated as a normal stage.
         */
        public void bindStage(ProgressStageItem stage, int currentOrder, int maxOrder) {
            // Only the first stage gets extra top padding and hides the triangle.
            if (stage.order == 1) {
                itemView.setPadding(0, AndroidUtils.dipToPx(10.0F), 0, 0);
                ivTriangle.setVisibility(View.INVISIBLE);
            } else {
                ivTriangle.setVisibility(View.VISIBLE);
            }
            if (stage.order == maxOrder) {
                ivLine.setVisibility(View.INVISIBLE);
            } else {
                ivLine.setVisibility(View.VISIBLE);
            }
            // Zero-padded to two digits, so order 3 shows 03; on the next lines a percentage of 40
            // is shown as 40%.
            progressNum.setText(String.format(Locale.getDefault(), "%02d", stage.order));
            tvStageName.setText(stage.stageName);
            tvPercentage.setText(String.format(Locale.getDefault(), "%d%%", stage.percentage));
            if (stage.type == 2) {
                tvPercentage.setVisibility(View.GONE);
                tvPercentageInfo.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                ivProgress.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.opportunity_icon_win);
                tvStageName.setTextColor(Color.WHITE);
                cardview.setBackgroundResource(R.drawable.oppoetunity_win_bg);
            } else if (stage.type == 1) {
                tvPercentage.setVisibility(View.GONE);
                tvPercentageInfo.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                ivProgress.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.opportunity_icon_lose);
                tvStageName.setTextColor(Color.WHITE);
                cardview.setBackgroundResource(R.drawable.oppoetunity_lose_bg);
            } else {
                tvPercentage.setVisibility(View.VISIBLE);
                tvPercentageInfo.setVisibility(View.VISIBLE);
                // Rows before the current order are shown as finished and rows after it as
                // pending; with currentOrder 3, orders 1 and 2 get the finished icon and text, and
                // 4 onward hide both progress views.
                if (stage.order == currentOrder) {
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText("进行中...");
                    tvProgress.setTextColor(Color.WHITE);
                    ivProgress.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.opportunity_progressing_white);
                    tvStageName.setTextColor(Color.WHITE);
                    tvPercentage.setTextColor(Color.WHITE);
                    tvPercentageInfo.setTextColor(Color.WHITE);
                    ivLine.setBackgroundResource(R.drawable.opportunity_progress_dash);
                    cardview.setBackgroundColor(0xFF5CCFE6);
                } else if (stage.order < currentOrder) {
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText("已完成");
                    tvProgress.setTextColor(0xFF53CAAA);
                    ivProgress.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.opportunity_finish);
                    tvStageName.setTextColor(0xFF999999);
                    tvPercentage.setTextColor(0xFF999999);
                    tvPercentageInfo.setTextColor(0xFF999999);
                    ivLine.setBackgroundColor(0x88D8D8D8);
                    cardview.setBackgroundColor(0xFFF5F5F5);
                } else {
                    tvProgress.setVisibility(View.GONE);
                    ivProgress.setVisibility(View.GONE);
                    tvStageName.setTextColor(0xFF333333);
                    tvPercentage.setTextColor(0xFF333333);
                    tvPercentageInfo.setTextColor(0xFF333333);
                    ivLine.setBackgroundResource(R.drawable.opportunity_progress_dash);
                    cardview.setBackgroundColor(0xFFF5F5F5);
                }
            }
        }

    }


    /**
     * Holds the rows of the opportunity's stage list plus the order of the confirmed stage, both
     * replaced together by setStage.
     */
    private class ProgressAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;
        /**
         * Starts at 1 and keeps its previous value when setStage finds no stage with the given id,
         * so the first stage is drawn as current by default.
         */
        private int currentOrder = 1;
        private List<ProgressStageItem> items;

        public ProgressAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Sorts the opportunity's own stage list in place, records the order of the stage whose id
         * matches, then copies the list and drops every entry of nonzero type except the matching
         * one. Normal stages 10, 11, 12 plus win 13 and lose 14, with id 13, give rows 10, 11, 12,
         * 13. A null stage leaves items and currentOrder untouched.
         */
        public void setStage(ProgressStage stage, int progressStageId) {
            if (stage != null) {
                Collections.sort(stage.progressStageItem);
                for (ProgressStageItem item : stage.progressStageItem) {
                    if (item.id == progressStageId) {
                        currentOrder = item.order;
                    }
                }
                items = new ArrayList<>(stage.progressStageItem);
                // Keep every normal stage, but only the win/lose stage that is currently selected
                for (ProgressStageItem item : stage.progressStageItem) {
                    // Removal goes through the copy while the loop walks the original list, so the
                    // iteration is never modified underneath itself.
                    if (item.type != 0 && item.id != progressStageId) {
                        items.remove(item);
                    }
                }
            }
        }

        @Override
        public OpportunityProgressActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(R.layout.item_opportunity_progress, parent, false);
            return new OpportunityProgressActivity.ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(OpportunityProgressActivity.ViewHolder holder, int position) {
            // The item count is passed as the highest order, so the last-row check in bindStage
            // compares each order with the number of visible rows.
            holder.bindStage(items.get(position), currentOrder, getItemCount());
        }

        @Override
        public int getItemCount() {
            // Zero until setStage has run with a non-null stage.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Toggles the stage chooser from the change card; the dialog is null only when onCreate
     * returned early for a missing opportunity.
     */
    @OnClick(R.id.cv_change)
    public void changeProgress() {
        if (changeProgressDialog != null) {
            if (changeProgressDialog.isShowing()) {
                changeProgressDialog.dismiss();
            } else {
                changeProgressDialog.show();
            }
        }

    }


}
