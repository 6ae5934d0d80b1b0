/*
 * Shows reminder items as rows in a work to-do list. Each row has an avatar, an update time and a
 * message built from receiveType and remindType. Inflated row views are reused through a holder
 * kept in the view tag. A tap opens the regularization screen for items with receiveType 2. Other
 * items save the reminder id and start loading approval options, using an entry of the
 * hrm_approval_type array that remindType selects.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.remind.HrmRemindUtils;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

/**
 * 待办列表
 */

public class HrmToDoListWorkAdapter extends BaseAdapter {
    private List<RemindItem> data;
    private Context context;
    /**
     * The click handler uses entries 3 and 4, so the resource array needs at least five items.
     */
    private String[] approvalType;

    public HrmToDoListWorkAdapter(Context context, List<RemindItem> data) {
        this.context = context;
        this.data = data;
        this.approvalType = context.getResources().getStringArray(R.array.hrm_approval_type);
    }

    @Override
    public int getCount() {
        // A null list shows zero rows and does not throw.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the RemindItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HrmTodoViewHolder vh;
        // A new row is inflated only when there is nothing to reuse; reused rows take their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hrm_work_todo_list_item_layout, viewGroup, false);
            vh = new HrmTodoViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (HrmTodoViewHolder) convertView.getTag();
        }
        vh.bind(data.get(position));
        return convertView;
    }

    class HrmTodoViewHolder {

        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView(R.id.content)
        public TextView content;
        @BindView(R.id.time)
        public TextView time;
        public View itemView;

        public HrmTodoViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }

        public void bind(final RemindItem remind) {
            // A null item clears every field, so a reused row shows no leftover text or image.
            if (remind == null) {
                name.setText("");
                content.setText("");
                time.setText("");
                avatar.setImageURI("");
            } else {
                // updateTime is turned into a string before formatSmartDate formats it.
                time.setText(DateUtils.formatSmartDate(String.valueOf(remind.updateTime)));
                avatar.setImageURI(ImageUtil.getImageUrl(remind.wmAvatar, ImageUtil.ImageType.IAMGAE_SMALL));
                // A remindType other than 1 or 2 leaves content empty.
                content.setText("");
                if (2 == remind.receiveType) {//HR提醒直接查看员工
                    if (1 == remind.remindType) {//转正
                        content.setText(String.format("%s员工转正日期为%s，请及时处理",
                                remind.remindUserName, DateUtils.formatTime(remind.remindUserRegularDate, "MM月dd日")));
                    } else if (2 == remind.remindType) {//离职
                        content.setText("离职待办");
                    }
                } else {//自己
                    if (1 == remind.remindType) {//转正
                        content.setText(String.format("你的转正日期为%s，请及时处理", DateUtils.formatTime(remind.remindUserRegularDate, "MM月dd日")));
                    } else if (2 == remind.remindType) {//离职
                        content.setText("离职待办");
                    }
                }
            }
            // The listener is set again on every bind so that it uses this row's item. A null item
            // does nothing on tap. An item with receiveType 2 always opens the regularization
            // screen, whatever its remindType.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (remind != null) {
                        if (2 == remind.receiveType) {
                            HrmRegularizationActivity.navHrmRegularizationActivity(context, remind);
                        } else if (1 == remind.remindType) {
                            //转正
                            HrmRemindUtils.saveRemindId(remind.id);
                            // The id is saved before the options load starts; the request
                            // parameters come from buildRemindParams.
                            DataPreprocessUtil.loadOptions(context,
                                    approvalType[3], HrmRemindUtils.buildRemindParams(remind));
                        } else if (2 == remind.remindType) {
                            //离职
                            HrmRemindUtils.saveRemindId(remind.id);
                            DataPreprocessUtil.loadOptions(context,
                                    approvalType[4], HrmRemindUtils.buildRemindParams(remind));
                        }
                    }
                }
            });
        }
    }
}
