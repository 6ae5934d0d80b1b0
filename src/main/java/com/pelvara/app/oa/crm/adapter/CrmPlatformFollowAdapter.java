/*
 * Binds a list of CrmCommentModel follow-up records to a RecyclerView and picks one of four holder
 * kinds from each record's sub-type. getItemViewType returns the sub-type, onCreateViewHolder maps
 * it to a holder class, and onBindViewHolder first fills the shared owner, time, customer and
 * divider views, then the content for that holder kind. Call records (sub-type 9) and special
 * records (sub-types 10 to 15) parse their content string as JSON. Three private helpers turn a
 * sub-type into a badge icon, a label and the JSON field used as the title. Row taps go to an
 * optional ItemClickListener with the row's position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.UserMeta;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟进记录适配器
 */
public class CrmPlatformFollowAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference as passed in, not copied, so the caller's later changes to the list show
     * up once the adapter is notified; a null list counts as zero items.
     */
    private List<CrmCommentModel> items;
    private Context context;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public CrmPlatformFollowAdapter(Context context, List<CrmCommentModel> items) {
        this.items = items;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the record's sub-type itself, so onCreateViewHolder receives values
        // such as 0 to 3, 9 or 10 to 15, and any other value falls through to the common holder.
        return items.get(position).getSubType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder baseHolder;
        // Sub-types 0 to 3 use the common layout but get an AttachmentFollowHolder, which shows
        // the record's content or a hint to open its attachments.
        if (viewType == 0
                || viewType == 2
                ||viewType == 1
                || viewType == 3) {
            baseHolder = new AttachmentFollowHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_common, parent, false));
        } else if (viewType == 9) {
            // Sub-type 9 is a call record and gets its own layout with a call-direction icon.
            baseHolder = new CallFollowHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_record, parent, false));
        } else if (viewType == 10 // 拜访
                || viewType == 11 // 汇报
                || viewType == 12 // 任务
                || viewType == 13 // 日程
                || viewType == 14 // 项目
                || viewType == 15// 审批
                ) {
            // Sub-types 10 to 15 use the special layout, which has a type badge, a delete button
            // and a task-complete icon.
            baseHolder = new SpecialFollowHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_special, parent, false));
        } else {
            // Unknown sub-types reuse the common layout; onBindViewHolder then shows a fixed
            // message that the type is not supported.
            baseHolder = new CommonFollowHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_common, parent, false));
        }
        return baseHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CrmCommentModel item = items.get(position);
        UserMeta userMeta = item.getCreatedByIdInfo();
        String ownerName = userMeta != null ? userMeta.fullname : "";
        // The numeric creation time is turned into a string before DateUtils formats it as a
        // recent date.
        String createdTime = DateUtils.formatRecentDate(String.valueOf(item.getCreatedAt()));
        String customerNamesStr = formatCustomerNames(item.getCustomerNames());
        // The listener field is read when the tap happens, so a listener set after binding still
        // gets it; the position passed on is the one this row was bound with.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        // All four holder classes extend BaseFollowHolder, so this shared part runs for every row
        // before the type checks below add the content for that kind.
        if (holder instanceof BaseFollowHolder) {
            BaseFollowHolder viewHolder = (BaseFollowHolder) holder;
            viewHolder.ownerText.setText(ownerName);
            viewHolder.timeText.setText(createdTime);
            viewHolder.customerNameText.setText(customerNamesStr);
            // The last row hides its divider only when the list has fewer than four rows. For
            // example, with 3 items row 2 hides it, while with 5 items row 4 keeps it. Each branch
            // sets visibility explicitly because holders are recycled between rows.
            if (position == items.size() - 1) {
                if (items.size() < 4) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
        if (holder instanceof CommonFollowHolder) {
            CommonFollowHolder viewHolder = (CommonFollowHolder) holder;
            // Grey text with a fixed message saying this record type can't be shown and suggesting
            // a client upgrade.
            viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.color_999999));
            viewHolder.contentText.setText("不支持显示该类型，建议升级客户端版本");
        }
        if (holder instanceof AttachmentFollowHolder) {
            AttachmentFollowHolder viewHolder = (AttachmentFollowHolder) holder;
            // Empty content falls back to a hint asking the user to tap to see images or
            // attachments.
            if (TextUtils.isEmpty(item.getContent())) {
                viewHolder.contentText.setText("点击查看图片或附件");
            } else {
                viewHolder.contentText.setText(item.getContent());
            }
        }
        if (holder instanceof SpecialFollowHolder) {
            SpecialFollowHolder viewHolder = (SpecialFollowHolder) holder;
            // The badge background and label are looked up by sub-type. The title is a field read
            // from the content JSON, and getSubTypeTitle decides which field.
            viewHolder.typeText.setBackgroundDrawable(context.getResources().getDrawable(getSubTypeIcon(item.getSubType())));
            viewHolder.typeText.setText(getSubTypeLabel(item.getSubType()));
            viewHolder.contentText.setText(getSubTypeTitle(item.getSubType(), item.getContent()));
            // A status of 0 hides the delete button; any other status shows it.
            viewHolder.deleteButton.setVisibility(item.getStatus() == 0 ? View.GONE : View.VISIBLE);
            // Only task records (sub-type 12) have a completion state. If the content JSON has
            // status 2, the complete icon is shown. Any other status hides it, including a missing
            // status, which optInt reads as 0.
            if (item.getSubType() == 12) {
                try {
                    JSONObject contentObj = new JSONObject(item.getContent());
                    int status = contentObj.optInt("status");
                    if (status == 2) {
                        viewHolder.completeIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.completeIcon.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (holder instanceof CallFollowHolder) {
            CallFollowHolder viewHolder = (CallFollowHolder) holder;
            try {
                // Call content is JSON. The principalIdInfo object is parsed again into a UserMeta
                // to get the person's name, and the name stays empty if that object or its parse
                // result is missing.
                JSONObject contentObj = new JSONObject(item.getContent());
                JSONObject userInfo = contentObj.optJSONObject("principalIdInfo");
                String userName = "";
                if (userInfo != null) {
                    UserMeta userInfoMeta = JsonUtils.fromJson(String.valueOf(userInfo), UserMeta.class);
                    if (userInfoMeta != null) {
                        userName = userInfoMeta.fullname;
                    }
                }
                String callType = contentObj.optString("callType");
                // A callType of dialout or dialTransfer counts as outgoing and gets the call-out
                // icon and caller label. Any other callType, including a missing one, is shown as
                // incoming.
                if (TextUtils.equals(callType, "dialout") || TextUtils.equals(callType, "dialTransfer")) {
                    viewHolder.callTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_out));
                    viewHolder.contentText.setText("呼出人  " + userName);
                } else {
                    viewHolder.callTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_in));
                    viewHolder.contentText.setText("呼入人  " + userName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives an empty string when CollectionUtils.isNotEmpty rejects the list, and the name itself
     * for a single entry. For more entries it gives the first name plus a count, so [A, B, C]
     * becomes "A等3个客户".
     */
    private String formatCustomerNames(List<String> names) {
        String customerNames = "";
        if (CollectionUtils.isNotEmpty(names)) {
            if (names.size() > 1) {
                customerNames = names.get(0) + "等" + names.size() + "个客户";
            } else {
                customerNames = names.get(0);
            }
        }
        return customerNames;
    }

    /**
     * Maps sub-types 10 to 15 to their badge drawable; any other value falls back to the visit
     * icon.
     */
    private int getSubTypeIcon(int subType) {
        int icon;
        switch (subType) {
            case 10:
                icon = R.drawable.crm_comment_outside_icon;
                break;
            case 11:
                icon = R.drawable.crm_comment_report_icon;
                break;
            case 12:
                icon = R.drawable.crm_comment_task_icon;
                break;
            case 13:
                icon = R.drawable.crm_comment_schedule_icon;
                break;
            case 14:
                icon = R.drawable.crm_comment_project_icon;
                break;
            case 15:
                icon = R.drawable.crm_comment_approval_icon;
                break;
            default:
                icon = R.drawable.crm_comment_outside_icon;
                break;
        }
        return icon;
    }

    /**
     * Gives the Chinese label for sub-types 10 to 15 (visit, report, task, schedule, project,
     * approval); other values give an empty string.
     */
    private String getSubTypeLabel(int subType) {
        String content = "";
        switch (subType) {
            case 10:
                content = "拜访";
                break;
            case 11:
                content = "汇报";
                break;
            case 12:
                content = "任务";
                break;
            case 13:
                content = "日程";
                break;
            case 14:
                content = "项目";
                break;
            case 15:
                content = "审批";
                break;
        }
        return content;
    }

    /**
     * Parses the content JSON and reads the field that holds the title: schedules (13) use
     * content, approvals (15) use name, and the other special sub-types use title. optString gives
     * an empty string for a missing key. An exception while parsing, or a sub-type outside 10 to
     * 15, also leaves the result empty.
     */
    private String getSubTypeTitle(int subType, String jsonStr) {
        String content = "";
        switch (subType) {
            case 10:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    content = json.optString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    content = json.optString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    content = json.optString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    content = json.optString("content");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    content = json.optString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 15:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    content = json.optString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return content;
    }

    /**
     * Finds the owner, customer, time, content and divider views by ID; the subclasses add the
     * views that only their own layout has.
     */
    private static class BaseFollowHolder extends RecyclerView.ViewHolder {
        TextView ownerText;
        TextView customerNameText;
        TextView timeText;
        TextView contentText;
        View divider;

        public BaseFollowHolder(View itemView) {
            super(itemView);
            ownerText = (TextView) itemView.findViewById(R.id.tv_owner);
            customerNameText = (TextView) itemView.findViewById(R.id.tv_customer_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_created_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Adds no views of its own. onBindViewHolder recognises it by type to show the
     * unsupported-record message.
     */
    private static class CommonFollowHolder extends BaseFollowHolder {

        public CommonFollowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the icon that shows whether the call was outgoing or incoming.
     */
    private static class CallFollowHolder extends BaseFollowHolder {
        ImageView callTypeIcon;

        public CallFollowHolder(View itemView) {
            super(itemView);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.iv_call_type);
        }
    }

    /**
     * Adds no views of its own. Its type tells onBindViewHolder to show the content or the
     * attachment hint for sub-types 0 to 3.
     */
    private static class AttachmentFollowHolder extends BaseFollowHolder {

        public AttachmentFollowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the special layout's type badge, delete button and task-complete icon.
     */
    private static class SpecialFollowHolder extends BaseFollowHolder {
        TextView typeText;
        TextView deleteButton;
        ImageView completeIcon;

        public SpecialFollowHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
            completeIcon = (ImageView) itemView.findViewById(R.id.iv_task_complete);
        }
    }
}
