/*
 * Shows a swipe-to-refresh, load-more list of contract, receipt or payment record, and invoice
 * approval items fetched through ContractApi. The list is filtered by a page type from the
 * fragment arguments and by an approval state that ContractEvent can change. loadPage fetches from
 * an offset: at offset 0 it replaces the list, otherwise it appends, and then it redraws the
 * adapter and toggles the empty view. bindApplyItem fills each row from a ContractApprovalModel,
 * picking the action, detail and amount texts from the model's type and modelType, and routes a
 * row tap to the matching detail screen.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractNavigator;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.List;

public class ContractApplyListFragment extends ContractBaseListFragment {

    /**
     * Read from the arguments in onAttach and sent unchanged with every list request.
     */
    private int pageType;
    /**
     * Sent with every request and used to choose the empty-view title; starts at 2 and is replaced
     * by the intValue of a TYPE_UPDATE event.
     */
    private int approvalState = 2;

    /**
     * Caches the row's child views, which are looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        AvatarView avatarView;
        TextView nameView;
        TextView titleView;
        TextView timeView;
        TextView line1View;
        TextView line2View;
        TextView statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.photoView);
            nameView = (TextView) itemView.findViewById(R.id.username);
            titleView = (TextView) itemView.findViewById(R.id.helpTitle);
            timeView = (TextView) itemView.findViewById(R.id.creatTime);
            line1View = (TextView) itemView.findViewById(R.id.line1_value);
            line2View = (TextView) itemView.findViewById(R.id.line2_value);
            statusView = (TextView) itemView.findViewById(R.id.status_txt);
        }
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // The casts rely on every item being a ContractApprovalModel, which is all that loadPage
        // adds.
        bindApplyItem((ViewHolder) holder, (ContractApprovalModel) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createApplyHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Missing arguments, or a missing key, leave pageType at 0.
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("CONTRACT_PAGE_TYPE", 0);
        }
    }

    @Override
    protected void initData() {
        // Turns on the swipe layout so the user can pull to refresh.
        swipeLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        // A pull reloads from offset 0, which clears the list before the new items are added.
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // Fewer than 20 loaded items is taken to mean there is nothing more, so the footer is set
        // to TheEnd and no request is made; otherwise the current item count becomes the offset.
        // For example, 15 items ends the list, while 40 items calls loadPage(40).
        if (items.size() < 20) {
            swipeLayout.setState(LoadingFooter.State.TheEnd);
        } else {
            loadPage(items.size());
        }
    }

    /**
     * Sets every view on each call, including empty text and a cleared avatar, because recycled
     * holders would otherwise show an earlier row's data; a null model leaves the row untouched.
     */
    protected void bindApplyItem(ViewHolder holder, final ContractApprovalModel model) {
        if (model == null) {
            return;
        }
        // A zero creation time clears the text in the recycled view.
        if (model.createdAt != 0) {
            holder.timeView.setText(DateUtils.formatSmartDateTime(String.valueOf(model.createdAt)));
        } else {
            holder.timeView.setText("");
        }
        if (model.ownerIdInfo != null) {
            holder.nameView.setText(model.ownerIdInfo.fullname);
            if (!TextUtils.isEmpty(model.ownerIdInfo.avatar)) {
                holder.avatarView.setImageURI(ImageUtil.getImageUrl(model.ownerIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                holder.avatarView.setImageURI("");
            }
            // Tapping the avatar opens the owner's contact page, looked up by ownerId as a string.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(activity, String.valueOf(model.ownerId));
                }
            });
        } else {
            holder.nameView.setText("");
            holder.avatarView.setImageURI("");
            // A null listener does not turn clickability off, so the recycled avatar is made
            // non-clickable explicitly.
            holder.avatarView.setOnClickListener(null);
            holder.avatarView.setClickable(false);
        }
        // The title and the two detail lines are derived only from type, modelType, title and
        // amount.
        holder.titleView.setText(getActionText(model.type, model.modelType));
        holder.line1View.setText(getDetailText(model));
        holder.line2View.setText(getAmountText(model));
        holder.statusView.setText(getApprovalStatusText(model.status));
        // Status 5, the code getApprovalStatusText shows as rejected, is drawn red; every other
        // status is drawn green.
        if (model.status == 5) {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_FF5757));
        } else {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.project_green));
        }
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only modelType 1, 2 and 3 navigate, and any other value makes the tap do
                // nothing; contract details also receive the status, which ContractNavigator turns
                // into a type code.
                if (model.modelType == 1) {
                    // 合同
                    ContractNavigator.openContractDetail(activity, model.id, model.type, model.status);
                } else if (model.modelType == 2) {
                    // 收款-付款记录
                    ContractNavigator.openRecordDetail(activity, model.id);
                } else if (model.modelType == 3) {
                    // 收-开票记录
                    ContractNavigator.openInvoiceDetail(activity, model.id);
                }
            }
        });
    }

    /**
     * Type 2 picks the receipt wording and any other type the payment wording; both use the same
     * text for modelType 1, and an unknown modelType gives an empty string. For example, type 2
     * with modelType 3 gives "提交了开票审批".
     */
    private String getActionText(int type, int modelType) {
        String text = "";
        if (type == 2) {
            // 收款
            if (modelType == 1) {
                text = "提交了合同审批";
            } else if (modelType == 2) {
                text = "提交了收款审批";
            } else if (modelType == 3) {
                text = "提交了开票审批";
            }
        } else {
            // 付款
            if (modelType == 1) {
                text = "提交了合同审批";
            } else if (modelType == 2) {
                text = "提交了付款审批";
            } else if (modelType == 3) {
                text = "提交了收票审批";
            }
        }
        return text;
    }

    /**
     * Line one shows the contract title for contract items and the amount for record and invoice
     * items, each prefixed by a label that depends on type. For example, type 1, modelType 2 and
     * amount 300 give "付款金额:300".
     */
    private String getDetailText(ContractApprovalModel model) {
        String text = "";
        if (model.type == 2) {
            // 收款
            if (model.modelType == 1) {
                text = "收款合同:" + model.title;
            } else if (model.modelType == 2) {
                text = "收款金额:" + model.amount;
            } else if (model.modelType == 3) {
                text = "开票金额:" + model.amount;
            }
        } else {
            if (model.modelType == 1) {
                text = "付款合同:" + model.title;
            } else if (model.modelType == 2) {
                text = "付款金额:" + model.amount;
            } else if (model.modelType == 3) {
                text = "收票金额:" + model.amount;
            }
        }
        return text;
    }

    /**
     * Line two complements getDetailText: contract items show their amount, while record and
     * invoice items show the title of the contract they belong to, with the same label for either
     * type.
     */
    private String getAmountText(ContractApprovalModel model) {
        String text = "";
        if (model.type == 2) {
            // 收款
            if (model.modelType == 1) {
                text = "合同金额:" + model.amount;
            } else if (model.modelType == 2) {
                text = "所属合同:" + model.title;
            } else if (model.modelType == 3) {
                text = "所属合同:" + model.title;
            }
        } else {
            if (model.modelType == 1) {
                text = "合同金额:" + model.amount;
            } else if (model.modelType == 2) {
                text = "所属合同:" + model.title;
            } else if (model.modelType == 3) {
                text = "所属合同:" + model.title;
            }
        }
        return text;
    }

    /**
     * Maps 2, 3 and 5; any other status falls back to the same rejected text as 5.
     */
    public static String getApprovalStatusText(int status) {
        String text = "审批驳回";
        switch (status) {
            case 2:
                text = "待我审批";
                break;
            case 3:
                text = "审批通过";
                break;
            case 5:
                text = "审批驳回";
                break;
        }
        return text;
    }

    /**
     * TYPE_UPDATE switches the approval filter, retitles the empty view and reloads from offset 0,
     * showing the spinner only while the fragment is visible. TYPE_RESET and TYPE_DONE reload with
     * the current filter and no spinner. Other types and a null event are ignored.
     */
    public void onEventMainThread(ContractEvent event) {
        if (event != null) {
            if (event.type == ContractEvent.TYPE_UPDATE) {
                approvalState = event.intValue;
                // Also hides the empty view until the new results arrive.
                initEmptyView();
                if (isVisible()) {
                    swipeLayout.setRefreshing(true);
                }
                loadPage(0);
            } else if (event.type == ContractEvent.TYPE_RESET
                    || event.type == ContractEvent.TYPE_DONE) {
                loadPage(0);
            }
        }
    }

    @Override
    protected void initEmptyView() {
        // The title depends on approvalState; the view starts hidden, and loadPage shows it once a
        // response leaves the list empty.
        emptyView.setTitle(getString(approvalState == 2 ? R.string.contract_empty_apply : R.string.contract_empty_apply1));
        emptyView.setImage(R.drawable.project_empty_approval);
        emptyView.setVisibility(View.GONE);
    }

    protected ViewHolder createApplyHolder(ViewGroup parent) {
        // getInflater returns null until the fragment is attached to a BaseActivity, so holders
        // can only be created after attach.
        return new ViewHolder(getInflater().inflate(R.layout.contract_apply_list_item, parent, false));
    }

    @Override
    protected void loadPage(final int page) {
        // The page argument is an item offset, not a page number; pageType and approvalState are
        // read at the moment the request is made.
        ContractApi.listContractApprovals(pageType, approvalState, page, new ContractCallback<List<ContractApprovalModel>>() {
            @Override
            public void onSuccess(List<ContractApprovalModel> models) {
                if (models != null) {
                    // Offset 0 replaces the list; later offsets append, and an empty batch marks
                    // the end.
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(LoadingFooter.State.Normal);
                    } else {
                        // For example, requesting offset 40 and receiving 0 items sets TheEnd,
                        // while receiving 5 items keeps Normal.
                        swipeLayout.setState(models.size() == 0 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                    }
                    items.addAll(models);
                    adapter.notifyDataSetChanged();
                }
                // Runs even when models is null, so the empty view reflects the items already
                // held.
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                // Hides the loading dialog and stops the refresh spinner once the request
                // finishes.
                hideLoading();
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
