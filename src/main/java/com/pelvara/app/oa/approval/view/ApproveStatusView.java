/*
 * Builds a vertical timeline of approval review nodes from an ApprovalDetailModel. setStatus walks
 * the reviews in order and inflates one row per review. processStatus sets each row's icon and
 * status text and returns a status that drives the rest of the row. The row is then filled with
 * one history entry (addSingleHistory) or one sub-row per child of a multi-approver node
 * (addMultiHistory), which calls processStatus again with the outer row's status so the children
 * match it. isCurrentBlocked and hasSetPendingState are shared across calls, so clearViews must
 * run before another setStatus.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryAttachmentsActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 审批状态View
 */
public class ApproveStatusView extends LinearLayout {
    /**
     * Opening and closing HTML font tags that color the wrapped text green; they only take effect
     * when the text goes through Html.fromHtml, as in assembleRejectHint.
     */
    public static final String sStartFontTag = "<font color=\"#20d152\">";
    public static final String sEndFontTag = "</font>";

    /**
     * Synthetic statuses that processStatus returns in place of a raw result code; they lie
     * outside the 0–10 codes its switch handles, so a caller can tell the two kinds apart.
     */
    private static final int OUT_UNREACH_STATUS = 1001;
    private static final int OUT_PENDING_STATUS = 1002;
    private static final int OUT_PASS_STATUS = 1003;
    private static final int OUT_UNCOMPLETED_STATUS = 1004;
    /**
     * Returned only for a result-0 child of a multi-approver node whose outer row is unreached;
     * addMultiHistory uses it to draw the connecting time line differently.
     */
    private static final int INNER_NO_PROCESS_STATUS = 1005;

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Copied from the model on each setStatus; it picks the blocked icon over the pending one for
     * outer nodes that are in progress.
     */
    private boolean isCurrentBlocked = false;

    //标记是否已有节点被设置为审批中
    private boolean hasSetPendingState = false;

    public ApproveStatusView(Context context) {
        super(context);
        init(context);
    }

    public ApproveStatusView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here; the context is kept for launching the attachments screen, and
     * vertical orientation stacks the rows.
     */
    private void init(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
    }

    /**
     * Does nothing when the model or its review list is null. Each review is passed with its
     * neighbours, which are null at either end of the list; a null review is skipped but can still
     * be another review's neighbour.
     */
    public void setStatus(ApprovalDetailModel approval) {
        if (approval != null
                && approval.getReviews() != null) {

            // Read before the loop because processStatus consults it for every result-0 and
            // result-9 node.
            isCurrentBlocked = approval.isBlocked();

            for (int i = 0; i < approval.getReviews().size(); i++) {
                History preHistory = null;
                History nextHistory = null;
                if (i > 0) {
                    preHistory = approval.getReviews().get(i - 1);
                }
                if (i < approval.getReviews().size() - 1) {
                    nextHistory = approval.getReviews().get(i + 1);
                }
                History history = approval.getReviews().get(i);
                if (history != null) {
                    addStatusView(preHistory, history, nextHistory, approval);
                }
            }
        }
    }

    /**
     * Call before reusing the view for another setStatus; otherwise rows pile up and no result-0
     * node can be marked pending again.
     */
    public void clearViews() {
        removeAllViews();
        hasSetPendingState = false;
    }

    private void addStatusView(final History preHistory, final History history, History nextHistory, ApprovalDetailModel approvalModel) {
        // Inflated without a parent, so the layout params are set explicitly below.
        View view = mInflater.inflate(R.layout.approve_status_item, null);

        ImageView approveIcon = (ImageView) view.findViewById(R.id.approval_status);
        TextView approveStatus = (TextView) view.findViewById(R.id.status);
        TextView approveFlowTypeIcon = (TextView) view.findViewById(R.id.flow_type_icon);
        LinearLayout statusHistory = (LinearLayout) view.findViewById(R.id.approval_history);
        //处理状态
        int status = processStatus(preHistory, history, nextHistory, approvalModel, approveIcon, approveFlowTypeIcon, approveStatus, null, false, -1, false);
        // A node with multi-approval history gets one sub-row per child; any other node gets a
        // single entry.
        if (null != history.getMultiApprovalHistory()) {
            addMultiHistory(preHistory, history, nextHistory, approvalModel, statusHistory, status);
        } else {
            addSingleHistory(preHistory, history, nextHistory, statusHistory, status);
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Index 0 places each new row above the earlier ones, so the last review in the list ends
        // up at the top.
        addView(view, 0);
    }

    /**
     * Fills one history entry with operator name, end time, cause, informed people and
     * attachments. singleStatus is what processStatus returned for this row: either a raw result
     * code or one of the OUT_ constants.
     */
    private void addSingleHistory(final History preHistory, History history, History nextHistory, LinearLayout container, final int singleStatus) {
        boolean isDepute = false;
        // A row counts as delegated when the preceding review has result "7" (the depute case in
        // processStatus) and this one has a non-empty source; the preceding result must be
        // non-null because equals is called on it.
        if (null != preHistory) {
            isDepute = preHistory.getResult().equals("7")
                    && null != history.getSource()
                    && !TextUtils.isEmpty(history.getSource());
        }
        View singleHistory = mInflater.inflate(R.layout.approval_history_content_layout, container, false);
        TextView singleHistoryOpeHint = (TextView) singleHistory.findViewById(R.id.history_name_hint);
        TextView singleHistoryOperator = (TextView) singleHistory.findViewById(R.id.history_name);
        TextView singleHistoryTime = (TextView) singleHistory.findViewById(R.id.history_time);
        TextView singleHistoryCause = (TextView) singleHistory.findViewById(R.id.history_cause);
        TextView singleHistoryNotify = (TextView) singleHistory.findViewById(R.id.history_notify);
        TextView singleHistoryRecPerson = (TextView) singleHistory.findViewById(R.id.history_status);

        processAttachments(history, singleHistory);

        // Unreached rows grey out both the hint label and the operator name.
        if (ApproveStatusView.OUT_UNREACH_STATUS == singleStatus) {
            singleHistoryOpeHint.setTextColor(getResources().getColor(R.color.color_999999));
            singleHistoryOperator.setTextColor(getResources().getColor(R.color.color_999999));
        }

        singleHistoryTime.setText(DateUtils.formatSmartDate(history.getEndTime()));

        // Raw result 3 passes through processStatus unchanged, so rejected rows show the operator
        // through the HTML reject hint without its suffix. Every other status uses the spannable
        // role hint, greyed when the row is unreached.
        if (3 == singleStatus) {
            assembleRejectHint(preHistory, history, nextHistory, false, singleHistoryOperator);
        } else {
            singleHistoryOperator.setText(assembleRoleHint(history, null, isDepute, ApproveStatusView.OUT_UNREACH_STATUS == singleStatus));
        }
        //cause
        singleHistoryCause.setVisibility(TextUtils.isEmpty(history.getCause()) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden; making it selectable lets the user copy
        // the cause.
        singleHistoryCause.setText(history.getCause());
        singleHistoryCause.setTextIsSelectable(true);
        //scope
        singleHistoryRecPerson.setVisibility(View.GONE);
        // The status line is always hidden for single entries. Informed people come from user
        // records: empty names are skipped and the rest are joined with "、", so [Ann, "", Bo]
        // gives "<label>：Ann、Bo".
        if (history.getNewScopeMbrInfo() != null && !history.getNewScopeMbrInfo().isEmpty()) {
            singleHistoryNotify.setVisibility(View.VISIBLE);
            List<UserMeta> scopeMbrs = history.getNewScopeMbrInfo();
            StringBuilder scopeString = new StringBuilder(getResources().getString(R.string.informed_object)).append("：");
            String sep = "";
            for (UserMeta user : scopeMbrs) {
                if (!TextUtils.isEmpty(user.fullname)) {
                    scopeString.append(sep).append(user.fullname);
                    sep = "、";
                }
            }
            singleHistoryNotify.setText(scopeString.toString());
        } else {
            singleHistoryNotify.setVisibility(View.GONE);
        }

        // Results "1" and "4" relabel the operator hint as submitter or withdrawer; other results
        // keep the layout's default hint. getResult must be non-null for the first check.
        if (history.getResult().equals("1")) {
            singleHistoryOpeHint.setText("提交人：");
        } else if ("4".equals(history.getResult())) {
            singleHistoryOpeHint.setText("撤回人：");
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        singleHistory.setLayoutParams(params);
        container.addView(singleHistory);
    }

    /**
     * Adds one sub-row per child history of a multi-approver node and styles each one with an
     * inner processStatus call that receives the outer row's status.
     */
    private void addMultiHistory(final History preHistory, History history, History nextHistory, ApprovalDetailModel approvalModel, LinearLayout container, final int multiStatus) {
        // Returns silently when there is no child list, leaving the container empty.
        if (null == history || null == history.getMultiApprovalHistory() || null == history.getMultiApprovalHistory().getMultiHistory()) {
            return;
        }
        History pHis = null;
        for (int i = 0; i < history.getMultiApprovalHistory().getMultiHistory().size(); i++) {
            // A null child ends the loop, so any children after it are not shown.
            if (null == history.getMultiApprovalHistory().getMultiHistory().get(i)) {
                break;
            }
            History cHis = history.getMultiApprovalHistory().getMultiHistory().get(i);
            View multiHistory = mInflater.inflate(R.layout.approval_history_multi_layout, container, false);
            ImageView multiHistoryIcon = (ImageView) multiHistory.findViewById(R.id.approval_status);
            TextView multiHistoryOperator = (TextView) multiHistory.findViewById(R.id.history_name);
            TextView multiHistoryTime = (TextView) multiHistory.findViewById(R.id.history_time);
            TextView multiHistoryCause = (TextView) multiHistory.findViewById(R.id.history_cause);
            TextView multiHistoryNotify = (TextView) multiHistory.findViewById(R.id.history_notify);
            TextView multiHistoryRecPerson = (TextView) multiHistory.findViewById(R.id.history_status);

            processAttachments(cHis, multiHistory);

            View timeLine = multiHistory.findViewById(R.id.time_line);
            View timeLineTop = multiHistory.findViewById(R.id.time_line_top);
            multiHistoryCause.setTextIsSelectable(true);
            // Inner call: pHis is the previous child (null for the first), nextHistory stays the
            // outer row's neighbour, typeView is null and the status word goes to latestType, so a
            // result-0 child is styled from multiStatus.
            final int singleStatus = processStatus(pHis, cHis, nextHistory, approvalModel, multiHistoryIcon, null, multiHistoryOperator, multiHistoryRecPerson, true, multiStatus, true);

            // Unlike the single path, the time is set only when an end time exists.
            if (cHis.getEndTime() != null) {
                multiHistoryTime.setText(DateUtils.formatSmartDate(cHis.getEndTime()));
            }
            if (cHis.getCause() != null && !TextUtils.isEmpty(cHis.getCause())) {
                multiHistoryCause.setText(cHis.getCause());
            } else {
                multiHistoryCause.setVisibility(View.GONE);
            }
            // Informed people are ids here, rendered by Contact.buildIdsString and preceded by an
            // ASCII colon.
            if (cHis.getNewScopeMbr() != null && cHis.getNewScopeMbr().size() != 0) {
                multiHistoryNotify.setVisibility(View.VISIBLE);

                List<Long> scopeMbrs = cHis.getNewScopeMbr();
                //build string
                StringBuilder scopeString = new StringBuilder(getResources().getString(R.string.informed_object)).append(":").append(Contact.buildIdsString(scopeMbrs));
                multiHistoryNotify.setText(scopeString.toString());
            } else {
                multiHistoryNotify.setVisibility(View.GONE);
            }

            // For not-processed children the top connector is hidden only on the first child; for
            // other statuses the layout defaults stay. The last child always loses the bottom line
            // and shows the top one, so with 3 children only index 2 gets that treatment.
            if (ApproveStatusView.INNER_NO_PROCESS_STATUS == singleStatus) {
                if (i != 0) {
                    timeLineTop.setVisibility(View.VISIBLE);
                } else {
                    timeLineTop.setVisibility(View.GONE);
                }
                if (i == history.getMultiApprovalHistory().getMultiHistory().size() - 1) {
                    timeLine.setVisibility(View.GONE);
                    timeLineTop.setVisibility(View.VISIBLE);
                }
            } else {
                if (i == history.getMultiApprovalHistory().getMultiHistory().size() - 1) {
                    timeLine.setVisibility(View.GONE);
                    timeLineTop.setVisibility(View.VISIBLE);
                }
            }

            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            multiHistory.setLayoutParams(params);
            container.addView(multiHistory);
            // Kept so the next child's processStatus sees this one as its predecessor.
            pHis = cHis;
        }
    }

    /**
     * Shows the attachment link only when the entry has images or files; otherwise its visibility
     * stays as the layout sets it. Views without a history_att child are skipped.
     */
    private void processAttachments(final History history, final View view) {
        if (null == history || null == view)
            return;

        final TextView atta = (TextView) view.findViewById(R.id.history_att);

        if (null != atta) {
            final List<CommonFileModel> images = history.getImages();
            final List<CommonFileModel> attachments = history.getAttachments();
            if ((null != images && !images.isEmpty())
                    || (null != attachments && !attachments.isEmpty())) {
                atta.setVisibility(VISIBLE);
                // The listener captures both lists as they are now and passes them, with the
                // view's context, to the attachments screen.
                atta.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(
                                context,
                                attachments,
                                images
                        );
                    }
                });
            }
        }
    }

    /**
     * 处理单节点、多节点状态
     */
    private int processStatus(final History preHistory, final History history, History nextHistory,
                              ApprovalDetailModel approvalModel, ImageView statusView, TextView typeView,
                              TextView nodeTypeView, TextView latestType,
                              boolean multi, int outStatus, boolean inner) {

        // Returns the raw result from StringUtils.toInt unless a branch replaces it with an OUT_
        // or INNER_ constant. The suffix names the multi-approval mode: parallel when the process
        // item type is 1, otherwise preemptive, and empty for ordinary nodes.
        String multiTypeString = "";
        int retStatus = StringUtils.toInt(history.getResult());
        boolean hasMulti = null != history.getMultiApprovalHistory();

        boolean isDepute = false;
        // Same delegation rule as in addSingleHistory: preceding result "7" plus a non-empty
        // source on this node.
        if (null != preHistory) {
            isDepute = preHistory.getResult().equals("7")
                    && null != history.getSource()
                    && !TextUtils.isEmpty(history.getSource());
        }

        if (hasMulti) {
            multiTypeString = history.getMultiApprovalHistory().getProcessItemType() == 1 ? "-平行审批" : "-抢占审批";
        }

        switch (StringUtils.toInt(history.getResult())) {
            case 0:
                // A result-0 child inside a multi node takes its style from the outer row. An
                // unreached outer row gives unreached children, or not-processed ones when inner.
                // A passed outer row gives not-processed children. A pending or uncompleted outer
                // row gives approving in blue. Any other outer status gives not-processed.
                if (multi && null != latestType) {
                    if (ApproveStatusView.OUT_UNREACH_STATUS == outStatus) {
                        if (inner) {
                            nodeTypeView.setTextColor(getResources().getColor(R.color.color_999999));
                            nodeTypeView.setText(assembleRoleHint(history, null, isDepute, true));
                            latestType.setTextColor(getResources().getColor(R.color.color_999999));
                            latestType.setText(getResources().getString(R.string.no_process));
                            statusView.setImageResource(R.drawable.approval_history_no_process);
                            retStatus = ApproveStatusView.INNER_NO_PROCESS_STATUS;
                        } else {
                            nodeTypeView.setTextColor(getResources().getColor(R.color.color_999999));
                            nodeTypeView.setText(assembleRoleHint(history, null, isDepute, true));
                            latestType.setTextColor(getResources().getColor(R.color.color_999999));
                            latestType.setText(getResources().getString(R.string.unarrived));
                            statusView.setImageResource(R.drawable.aproval_history_unreach);
                        }
                    } else if (ApproveStatusView.OUT_PASS_STATUS == outStatus) {
                        nodeTypeView.setTextColor(getResources().getColor(R.color.color_999999));
                        nodeTypeView.setText(assembleRoleHint(history, null, isDepute, true));
                        latestType.setTextColor(getResources().getColor(R.color.color_999999));
                        latestType.setText(getResources().getString(R.string.no_process));
                        statusView.setImageResource(R.drawable.approval_history_no_process);
                    } else if (ApproveStatusView.OUT_PENDING_STATUS == outStatus) {
                        nodeTypeView.setTextColor(getResources().getColor(R.color.color_333333));
                        nodeTypeView.setText(assembleRoleHint(history, null, isDepute, false));
                        latestType.setTextColor(getResources().getColor(R.color.official_blue));
                        latestType.setText(getResources().getString(R.string.approving));
                        // The pending icon switches to blocked when the child's owner is unusable,
                        // as judged by isBlockedUser.
                        statusView.setImageResource(isBlockedUser(history) ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);
                    } else if (ApproveStatusView.OUT_UNCOMPLETED_STATUS == outStatus) {
                        nodeTypeView.setTextColor(getResources().getColor(R.color.color_333333));
                        nodeTypeView.setText(assembleRoleHint(history, null, isDepute, false));
                        latestType.setTextColor(getResources().getColor(R.color.official_blue));
                        statusView.setImageResource(isBlockedUser(history) ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);

                        latestType.setText(getResources().getString(R.string.approving));
                    } else {
                        nodeTypeView.setTextColor(getResources().getColor(R.color.color_999999));
                        nodeTypeView.setText(assembleRoleHint(history, null, isDepute, true));
                        latestType.setTextColor(getResources().getColor(R.color.color_999999));
                        latestType.setText(getResources().getString(R.string.no_process));
                        statusView.setImageResource(R.drawable.approval_history_no_process);
                    }
                    break;
                }
                // Otherwise a result-0 node is current if the viewer may act on it. For multi
                // nodes DataPreprocessUtil.hasAllApprovers checks the model's approver list; for
                // other nodes the owner must equal the model's approver. A null list or owner
                // leaves it false.
                boolean isInFlowJurisdiction = false;
                if (hasMulti) {
                    if (null != approvalModel.getApproverList()) {
                        isInFlowJurisdiction = DataPreprocessUtil.hasAllApprovers(approvalModel.getApproverList(), history);
                    }
                } else {
                    if (history.getOwner() != null) {
                        isInFlowJurisdiction = (history.getOwner().equals(approvalModel.getApprover()));
                    }
                }

                // hasSetPendingState is kept for the view's lifetime, so only the first matching
                // node is shown as in progress. Calling clearViews resets it.
                if (isInFlowJurisdiction && !hasSetPendingState) {
//判断是当前节点
                    nodeTypeView.setTextColor(getResources().getColor(R.color.official_blue));
                    nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.approving), multiTypeString));
                    statusView.setImageResource(isCurrentBlocked ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);

                    retStatus = ApproveStatusView.OUT_PENDING_STATUS;
                    hasSetPendingState = true;
                } else {
                    //当有审批人一致的两个审批节点时，只将第一个设置为审批中
                    nodeTypeView.setTextColor(getResources().getColor(R.color.color_999999));
                    nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.unarrived), multiTypeString));
                    statusView.setImageResource(R.drawable.aproval_history_unreach);

                    // Unreached rows return OUT_UNREACH_STATUS, which makes addSingleHistory grey
                    // the operator and makes multi children render as unarrived or not processed.
                    retStatus = ApproveStatusView.OUT_UNREACH_STATUS;
                }
                break;
            // 已提交
            case 1:
                // Only outer rows pass a typeView; flow type "1" shows the custom badge and any
                // other type shows the system badge.
                if (null != typeView) {
                    typeView.setVisibility(View.VISIBLE);
                    if ("1".equals(history.getType())) {
                        typeView.setText("自定义");
                        typeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
                    } else {
                        typeView.setText("系统");
                        typeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
                    }
                }
                nodeTypeView.setText(R.string.reimburse_submit);
                statusView.setImageResource(R.drawable.approval_history_submit);
                break;
            // 审批通过
            case 2:
                // Inner rows prefix the outcome with the operator name via assembleRoleHint. Outer
                // rows append the mode suffix and return OUT_PASS_STATUS, so their result-0
                // children render as not processed.
                if (inner) {
                    nodeTypeView.setText(assembleRoleHint(history, getResources().getString(R.string.already_pass), isDepute, false));
                } else {
                    nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.already_pass), multiTypeString));
                    retStatus = ApproveStatusView.OUT_PASS_STATUS;
                }
                statusView.setImageResource(R.drawable.approval_history_pass);
                break;
            case 3:
                if (inner) {
                    // A non-empty takenOverBy marks a rejection made by an admin; without it,
                    // inner rows use the HTML reject hint with the reject suffix.
                    if (null != history.getTakenOverBy() && !TextUtils.isEmpty(history.getTakenOverBy())) {
                        nodeTypeView.setText(assembleRoleHint(history, getResources().getString(R.string.turn_down_by_admin), isDepute, false));
                    } else {
                        assembleRejectHint(preHistory, history, nextHistory, true, nodeTypeView);
                    }
                } else {
                    // Outer rejected rows are red whether or not an admin made the rejection.
                    nodeTypeView.setTextColor(getResources().getColor(R.color.color_red));
                    if (null != history.getTakenOverBy() && !TextUtils.isEmpty(history.getTakenOverBy())) {
                        nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.turn_down_by_admin), multiTypeString));
                    } else {
                        nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.turn_down_status), multiTypeString));
                    }
                }
                statusView.setImageResource(R.drawable.approval_history_turndown);
                break;
            // 审批被撤回
            case 4:
                nodeTypeView.setText(R.string.approval_repeal);
                statusView.setImageResource(R.drawable.approval_history_retract);
                break;
            // 审批已驳回
            case 5:
                if (inner) {
                    nodeTypeView.setText(assembleRoleHint(history, getResources().getString(R.string.approval_rejected), isDepute, false));
                } else {
                    nodeTypeView.setText(R.string.approval_rejected);
                }
                statusView.setImageResource(R.drawable.approval_history_turndown);
                break;
            // 审批已被删除
            case 6:
                // Result 6 is shown in red, while result 8 below keeps the default color; both use
                // the turndown icon.
                nodeTypeView.setTextColor(getResources().getColor(R.color.color_red));
                nodeTypeView.setText(R.string.approval_delete);
                statusView.setImageResource(R.drawable.approval_history_turndown);
                break;
            // 代托
            case 7:
                if (inner) {
                    nodeTypeView.setText(assembleRoleHint(history, getResources().getString(R.string.depute_status), isDepute, false));
                } else {
                    nodeTypeView.setText(R.string.depute_status);
                }
                // Delegation shares the pass icon; only the text differs between inner and outer
                // rows.
                statusView.setImageResource(R.drawable.approval_history_pass);
                break;
            // 审批已删除
            case 8:
                nodeTypeView.setText(R.string.reimburse_del_status);
                statusView.setImageResource(R.drawable.approval_history_turndown);
                break;
            // 审批中
            case 9:
                // Result 9 always returns OUT_UNCOMPLETED_STATUS and sets hasSetPendingState, so
                // result-0 nodes processed after it in the same pass show as unreached.
                nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.approving), multiTypeString));
                statusView.setImageResource(isCurrentBlocked ? R.drawable.approval_history_blocked : R.drawable.approval_history_pending);
                retStatus = ApproveStatusView.OUT_UNCOMPLETED_STATUS;
                hasSetPendingState = true;
                break;
            // 管理员跳转审批状态
            case 10:
                // Admin jumps follow the same inner/outer pattern as a pass but keep the raw code
                // 10 as the returned status.
                if (inner) {
                    nodeTypeView.setText(assembleRoleHint(history, getResources().getString(R.string.status_jump_by_admin), isDepute, false));
                } else {
                    nodeTypeView.setText(String.format("%s%s", getResources().getString(R.string.status_jump_by_admin), multiTypeString));
                }
                statusView.setImageResource(R.drawable.approval_history_pass);
                break;
        }
        // Codes matching no case leave the views untouched and return the raw code.
        return retStatus;
    }

    /**
     * A missing owner counts as blocked. Owners of type 15 are blocked when deleted or when
     * isEmptyMR holds; other owners are blocked when blocked, deleted, not activated or left.
     */
    public boolean isBlockedUser(History history) {
        boolean isBlock = false;
        UserMeta opeUser = history.getOwnerInfo();
        if (null == opeUser) {
            isBlock = true;
        } else if (15 == opeUser.type) {
            isBlock = history.isEmptyMR() || opeUser.isDeleted();
        } else {
            isBlock = opeUser.isBlocked() || opeUser.isDeleted() || opeUser.isUnActivated() || opeUser.isLeave();
        }
        return isBlock;
    }

    /*
     * 针对驳回节点操作人的特殊处理
     */
    public void assembleRejectHint(final History preHis, final History curHis, final History nextHis, final boolean concrete, final TextView target) {
        // Leaves target untouched when the owner is unknown, because buildRoleTagString reads the
        // owner's type and name.
        if (null == curHis.getOwnerInfo()) {
            return;
        }
        StringBuilder fullName = new StringBuilder();
        buildRoleTagString(fullName, curHis, true);
        // Only the inner call passes concrete=true, which adds the reject suffix after the name.
        if (concrete) {
            //-驳回审批
            fullName.append("-").append("驳回审批");
        }

        // Html.fromHtml turns the font tags from buildRoleTagString into colored text.
        target.setText(Html.fromHtml(fullName.toString()));
    }

    /**
     * For owners of type 15 the owner name sits inside the green font tags. With showRealOperator
     * the real operator's name comes first, so operator X and owner Y give X<font…>(Y)</font>, and
     * a missing operator leaves only the tagged part. Other owners appear as their plain name.
     */
    private void buildRoleTagString(StringBuilder fullName, History curHis, boolean showRealOperator) {
        if (15 == curHis.getOwnerInfo().type) {//显示真实操作人
            if (showRealOperator) {
                UserMeta realOper = curHis.getRealOperatorInfo();
                fullName.append(null != realOper ? realOper.fullname : "")
                        .append(sStartFontTag).append("(").append(curHis.getOwnerInfo().fullname).append(")").append(sEndFontTag);
            } else {
                fullName.append(sStartFontTag).append(curHis.getOwnerInfo().fullname).append(sEndFontTag);
            }
        } else {
            fullName.append(curHis.getOwnerInfo().fullname);
        }
    }

    /**
     * Returns the owner's name plus status tags as a SpannableString colored by span offsets, or
     * an empty one when owner info is null. A non-null multiTypeHint becomes a "-hint" suffix that
     * every span stops before; blackFont turns every span grey.
     */
    public SpannableString assembleRoleHint(final History history, final String multiTypeHint, final boolean isDepute, final boolean blackFont) {
        String multiTypeString = null == multiTypeHint ? "" : "-" + multiTypeHint;

        UserMeta ownerInfo = history.getOwnerInfo();
        if (null == ownerInfo) {
            return new SpannableString("");
        }

        UserMeta left1RightInfo = history.getRealOperatorInfo();
        StringBuilder realName = new StringBuilder();
        SpannableString ret = null;
        boolean isLegal = true;

        // For type 15 the real operator's name leads and the owner follows in parentheses, and the
        // first span starts after the operator name. Operator "Amy" and owner "Team" with an empty
        // member list and no hint give "Amy(Team)(无可用成员)", length 16: green covers 3–9 and red
        // covers 9–16.
        if (15 == ownerInfo.type) {
            realName.append(null == left1RightInfo ? ownerInfo.fullname : left1RightInfo.fullname);
            if (null != left1RightInfo) {//显示真实操作人
                realName.append("(").append(ownerInfo.fullname).append(")");
            }
            //辅助描述
            if (ownerInfo.isDeleted()) {
                realName.append("(角色已删除)");
                isLegal = false;
            } else if (history.isEmptyMR()) {
                realName.append("(无可用成员)");
                isLegal = false;
            }
            realName.append(multiTypeString);

            ret = new SpannableString(realName);
            ret.setSpan(new ForegroundColorSpan(
                            getResources().getColor(blackFont ? R.color.color_999999 : R.color.color_20D152)),
                    null == left1RightInfo ? 0 : left1RightInfo.fullname.length(),
                    history.isEmptyMR() ? realName.length() - "(无可用成员)".length() : realName.length() - multiTypeString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // For a deleted owner the green span reaches the end of the tag, and this later red
            // span over the last seven characters recolors it.
            if (!isLegal) {
                ret.setSpan(new ForegroundColorSpan(
                                getResources().getColor(blackFont ? R.color.color_999999 : R.color.approval_status_red)),
                        realName.length() - multiTypeString.length() - (ownerInfo.isDeleted() ? "(角色已删除)".length() : "(无可用成员)".length()),
                        realName.length() - multiTypeString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Only the first matching status tag is added, and each is five characters long, which
            // the fixed 5 below relies on. "Ann" blocked with hint "X" gives "Ann(已停用)-X", length
            // 10, so red covers 10-2-5=3 up to 8.
            realName.append(ownerInfo.fullname);
            if (ownerInfo.isBlocked()) {
                realName.append("(已停用)");
                isLegal = false;
            } else if (ownerInfo.isDeleted()) {
                realName.append("(已删除)");
                isLegal = false;
            } else if (ownerInfo.isUnActivated()) {
                realName.append("(未激活)");
                isLegal = false;
            } else if (ownerInfo.isLeave()) {
                realName.append("(已离职)");
                isLegal = false;
            }
            //append depute hint
            if (isDepute) {
                // The delegation tag is added after any status tag and gets no span of its own.
                realName.append("(被委托)");
            }
            realName.append(multiTypeString);
            ret = new SpannableString(realName);

            /*
             * 对已停用, 已删除, 未激活, 已离职人员, 文字颜色替换
             */
            if (!isLegal) {
                ret.setSpan(new ForegroundColorSpan(
                                getResources().getColor(blackFont ? R.color.color_999999 : R.color.approval_status_red)),
                        realName.length() - multiTypeString.length() - 5,
                        realName.length() - multiTypeString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return ret;
    }
}
