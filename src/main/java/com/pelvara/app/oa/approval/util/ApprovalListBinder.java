/*
 * Fills the views of one approval list row from an ApprovalListItem and its status. bindItem
 * writes the row tags, the time, the title, the owner's avatar, name and departments, and the
 * optional brief. bindStatus picks the status text, its color and the small icon beside it from a
 * numeric status code, and bindCompletedBadge shows or hides the completed mark. The methods keep
 * no state and only write to the views they are given, so binding a reused row means calling them
 * again with the new item. Most branches set both visibility and content, so values left by the
 * previous item are replaced.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.Meta;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import java.util.List;

/**
 * 审批列表公用数据绑定方法
 */

public class ApprovalListBinder {

    /**
     * 绑定属性
     * @param brief 审批简介
     */
    public static void bindItem(final ApprovalListItem item, View itemView, TextView tvStartTime, TextView tvLastUpdate, TextView tvTitle, SimpleDraweeView draweeHeader, TextView tvUserName, TextView tvUserPosition, TextView brief) {
        // A null item changes nothing, so the row keeps whatever the previous bind left in it.
        if (item != null) {
            // The id and type are stored on the row view under these two resource keys, so any
            // code holding the view can read them back with getTag and the same key.
            itemView.setTag(R.id.approval_id, item.getId());
            itemView.setTag(R.id.approval_type, item.getType());

            // Both times are turned into strings because formatSmartDate is called with a String
            // here.
            String startTime = String.valueOf(item.getStartTime());
            String lastUpdate = String.valueOf(item.getLastUpdateTime());

            //处理时间显示
            if (item.getListType() == 4 || item.getListType() == 5 ||
                    item.getListType() == 6 || item.getListType() == 7) {
                // List types 4 to 7 show the last update time and hide the start time. Every other
                // list type does the reverse, so exactly one of the two views is visible after
                // each bind.
                tvLastUpdate.setVisibility(View.VISIBLE);
                tvStartTime.setVisibility(View.GONE);
                tvLastUpdate.setText(DateUtils.formatSmartDate(lastUpdate));

            } else {
                tvLastUpdate.setVisibility(View.GONE);
                tvStartTime.setVisibility(View.VISIBLE);
                tvStartTime.setText(DateUtils.formatSmartDate(startTime));
            }

            // The title goes through highlightHtml and then Html.fromHtml, so any markup it
            // carries is shown as styled text rather than as tags.
            tvTitle.setText(Html.fromHtml(StringUtils.highlightHtml(item.getTitle())));


            // The department text stays empty unless the owner exists and its id resolves to a
            // valid user. In that case the owner's departments are fetched from ContactManager by
            // numeric id and joined into one string.
            String departName = "";
            if (item.getOwnerInfo() != null && UserObj.isValidUser(UserObj.fromUserId(item.getOwnerInfo().id))) {
                Long ownerId = StringUtils.toLong(item.getOwnerInfo().id);
                departName = Contact.buildContactsString(ContactManager.getInstance().getDepartsOfMember(ownerId));
            }

            //没有发起人信息时清空头像和名称
            if (item.getOwnerInfo() == null) {
                draweeHeader.setImageURI("");
                tvUserName.setText("");
                // Removing the listener keeps a reused row from opening the profile of a previous
                // item's owner.
                draweeHeader.setOnClickListener(null);
            } else {
                draweeHeader.setImageURI(ImageUtil.getImageUrl(item.getOwnerInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                // The display name is built as markup and rendered through Html.fromHtml, like the
                // title.
                tvUserName.setText(Html.fromHtml(DataPreprocessUtil.buildUserDisplayName(item.getOwnerInfo(),false,false)));
                // The click handler reads the owner from the item at click time; the listener is
                // removed when the owner is missing.
                draweeHeader.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(v.getContext(), item.getOwnerInfo().id);
                    }
                });
            }
            // This is set in both branches, so a missing owner also clears the department left
            // from an earlier item.
            tvUserPosition.setText(departName);

            Meta mt = item.getMeta();
            // 审批简介
            if (brief != null) {
                // The brief view is optional. When present, it is hidden first and shown only if
                // the meta exists and its brief is non-empty, so an old brief never stays visible.
                brief.setVisibility(View.GONE);
                if (mt != null &&
                        !TextUtils.isEmpty(mt.getBrief())) {
                    brief.setText(mt.getBrief());
                    brief.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 绑定审批状态
     * @param hastenState 催办状态
     */
    public static void bindStatus(Context context,ApprovalListItem item, TextView tvStatus, ImageView ivHastenTip, String approverNames, int status, int hastenState, boolean isSelfProcessing, UserMeta currentApprover, List<UserMeta> cc, boolean isDisplayImage) {

        // The hasten icon shows only when hastenState is 1 and images are enabled, and is cleared
        // otherwise. Cases 9 and 10 below may then replace it with their own icon.
        if (hastenState == 1 && isDisplayImage) {
            ivHastenTip.setImageResource(R.drawable.icon_approval_hasten);
        } else {
            ivHastenTip.setImageDrawable(null);
        }

        // Codes 0 to 7, 9 and 10 are handled. Any other code matches no case and leaves tvStatus
        // with the text, color and visibility it had before.
        switch (status) {

            //未提交
            case 0:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_999999));
                tvStatus.setText(R.string.not_submit);
                break;

            //撤回
            case 1:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.retract);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_999999));
                break;

            //处理中
            case 2:

                // When the current user is the one processing, the self-processing text is shown
                // and the method returns at once, skipping every approver lookup below.
                if(isSelfProcessing){
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.processing_self);
                    tvStatus.setTextColor(context.getResources().getColor(R.color.official_blue));
                    return;
                }

                tvStatus.setVisibility(View.VISIBLE);
                // A non-empty approverNames only selects this branch; the name shown comes from
                // currentApprover. When currentApprover is null, the text is cleared and its color
                // is left as it was.
                if (!TextUtils.isEmpty(approverNames)) {

                    if (currentApprover != null) {
                        // isEmptyRole is asked for each person and passed as the third flag of the
                        // display name builder.
                        tvStatus.setText(Html.fromHtml(String.format("审批中-%s", DataPreprocessUtil.buildUserDisplayName(currentApprover,false,item.isEmptyRole(currentApprover)))));
                        tvStatus.setTextColor(context.getResources().getColor(R.color.official_blue));
                    } else {
                        tvStatus.setText("");
                    }

                } else if (cc != null) {
                    //处理多个人员
                    StringBuilder schedule = new StringBuilder();
                    // Names are joined with a slash for a race approval and with a comma
                    // otherwise, with no separator after the last. For example, cc A, B, C in a
                    // normal approval give A,B,C after the prefix, and an empty list leaves only
                    // the prefix.
                    for (int i = 0; i < cc.size(); i++) {
                        if (i == cc.size() - 1) {
                            schedule.append(DataPreprocessUtil.buildUserDisplayName(cc.get(i),false, item.isEmptyRole(cc.get(i))));
                        } else {
                            schedule.append(DataPreprocessUtil.buildUserDisplayName(cc.get(i),false, item.isEmptyRole(cc.get(i)))).append(item.isRaceApproval() ? "/" : ",");
                        }
                    }
                    tvStatus.setText(Html.fromHtml(String.format("审批中-%s", schedule.toString())));
                    tvStatus.setTextColor(context.getResources().getColor(R.color.official_blue));
                } else {
                    // With no approver names and no cc list, the status text is cleared.
                    tvStatus.setText("");
                }

                break;

            //驳回
            case 3:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_red));
                tvStatus.setText(R.string.turn_down_status);
                break;

            //审批通过
            case 4:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.official_blue));
                tvStatus.setText(R.string.approval_complete);
                break;

            //驳回并管理员终止
            case 5:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_red));
                tvStatus.setText(R.string.turn_down_admin);
                break;

            //已删除
            case 6:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_red));
                tvStatus.setText(R.string.approval_delete);
                break;

            //委托
            case 7:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.official_blue));
                tvStatus.setText(R.string.depute_status);
                break;
            //已付款
            case 9:
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(context.getResources().getColor(R.color.official_blue));

                if (isDisplayImage) {
                    //已付款图标
                    ivHastenTip.setImageResource(R.drawable.icon_approval_pay);
                }

                // The two spans cover characters 0 to 5 and 5 to 8 of the resource string, so the
                // string must be at least 8 characters long or setSpan throws. Any characters
                // after 8 keep the view's text color.
                SpannableString paid = new SpannableString(context.getString(R.string.paid_status));
                //颜色区分
                paid.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_blue)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                paid.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_green)), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatus.setText(paid);
                break;
            //已作废
            case 10:
                tvStatus.setVisibility(View.VISIBLE);
                // Unlike the other cases, the view's text color is not set here. The two spans
                // color the first 8 characters, with the same length rule as the paid status.
                SpannableString abolish = new SpannableString(context.getString(R.string.abolish_status));

                if (isDisplayImage) {
                    //已作废图标
                    ivHastenTip.setImageResource(R.drawable.icon_approval_abolish);
                }

                abolish.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_blue)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                abolish.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_red)), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatus.setText(abolish);
                break;
        }

    }

    /**
     * 绑定审批完结角标
     * @param listType  为10时不显示
     */
    public static void bindCompletedBadge(ImageView ivMark, boolean isComplete, int listType) {
        // The mark is hidden first, so it shows only when the approval is complete and listType is
        // not 10.
        ivMark.setVisibility(View.GONE);
        if (10 != listType) {
            if (isComplete) {
                ivMark.setVisibility(View.VISIBLE);
                ivMark.setImageResource(R.drawable.icon_approval_completed);
            }
        }
    }

}
