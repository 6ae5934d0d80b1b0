/*
 * Shows each FieldInfo as a RecyclerView row: the creator's avatar, name and job title and, when
 * the record has data, the times and places of its first and last configured points.
 * createItemView inflates a row and wraps it in a ViewHolder that looks up every child view once.
 * bindItem then fills the row, setting or clearing each view on every bind so recycled rows keep
 * nothing from earlier items. Rows with data pass clicks to the superclass's click listener with
 * their position; rows without data show the empty text and take no clicks.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

public class AllFieldAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder of this adapter comes from createItemView.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public AllFieldAdapter(Context context) {
        super(context);
    }

    public ViewHolder createItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself, while parent still
        // supplies the layout parameters for the root.
        View view = inflater.inflate(R.layout.od_all_field_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void bindItem(ViewHolder viewHolder, final int position) {
        // Items from the superclass are cast to FieldInfo; name and avatar come from the item's
        // creator info.
        FieldInfo info = (FieldInfo) getItem(position);
        UserMeta userMeta = info.getCreatedByIdInfo();
        // When userMeta is null, the avatar and name of a recycled holder are cleared.
        if (userMeta != null) {
            viewHolder.avatarView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar,
                    ImageUtil.ImageType.IAMGAE_SMALL));
            viewHolder.userNameView.setText(userMeta.fullname);
        } else {
            viewHolder.avatarView.setImageURI((Uri) null);
            viewHolder.userNameView.setText("");
        }
        // The job title is not taken from the item but looked up in ContactManager by the creator
        // id.
        UserObj userObj = ContactManager.getInstance().getUser(info.getCreatedById());
        if (userObj != null) {
            // The job title is cleared when the user is unknown, so a recycled row shows no stale
            // title.
            viewHolder.titleView.setText(userObj.getJobTitle());
        } else {
            viewHolder.titleView.setText("");
        }
         /*
            记录存在且起始地点不为空时显示配置数据，否则显示无数据提示
          */
        if (0L != info.getId() && !TextUtils.isEmpty(info.getStartPlace())) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.startTimeLayout.setVisibility(View.VISIBLE);
            viewHolder.endTimeLayout.setVisibility(View.VISIBLE);
            viewHolder.noneText.setVisibility(View.GONE);
            // Both times are millisecond values formatted with shortTimePattern.
            viewHolder.startTimeView.setText(DateUtils.formatMillis(info.getConfigFirstTime(),
                    DateUtils.shortTimePattern));
            // Empty places clear the address text in recycled views.
            if (!TextUtils.isEmpty(info.getConfigFirstPlace())) {
                viewHolder.startAddressView.setText(info.getConfigFirstPlace());
            } else {
                viewHolder.startAddressView.setText("");
            }
            viewHolder.endTimeView.setText(DateUtils.formatMillis(info.getConfigLastTime(),
                    DateUtils.shortTimePattern));
            if (!TextUtils.isEmpty(info.getConfigLastPlace())) {
                viewHolder.endAddressView.setText(info.getConfigLastPlace());
            } else {
                viewHolder.endAddressView.setText("");
            }
            // position is captured when the row is bound; a click hands it to the superclass's
            // clickListener and does nothing when none is set.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onItemClick(v, position);
                }
            });
        } else {
            // A row without an id or start place hides both time blocks and the arrow and shows
            // noneText instead.
            viewHolder.startTimeLayout.setVisibility(View.GONE);
            viewHolder.endTimeLayout.setVisibility(View.GONE);
            viewHolder.noneText.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row that once had data from still forwarding
            // clicks.
            viewHolder.rootView.setOnClickListener(null);
        }
    }

    /**
     * Holds the row's child views, found once when the row is created so binding does not search
     * the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootView;
        public LinearLayout startTimeLayout, endTimeLayout;
        public SimpleDraweeView avatarView;
        public TextView noneText, userNameView, titleView;
        public TextView startTimeView, startAddressView;
        public TextView endTimeView, endAddressView;
        public ImageView arrowView;

        public ViewHolder(View view) {
            super(view);
            // Each view is cast to its widget type; an id missing from od_all_field_item leaves
            // that field null.
            rootView = (LinearLayout) view.findViewById(R.id.linear);
            startTimeLayout = (LinearLayout) view.findViewById(R.id.mStartLinear);
            endTimeLayout = (LinearLayout) view.findViewById(R.id.mEndLinear);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.photo);
            noneText = (TextView) view.findViewById(R.id.mNoneText);
            userNameView = (TextView) view.findViewById(R.id.user_text);
            titleView = (TextView) view.findViewById(R.id.title_text);
            startTimeView = (TextView) view.findViewById(R.id.start_time_text);
            startAddressView = (TextView) view.findViewById(R.id.start_address_text);
            endTimeView = (TextView) view.findViewById(R.id.end_time_text);
            endAddressView = (TextView) view.findViewById(R.id.end_address_text);
            arrowView = (ImageView) view.findViewById(R.id.mRightArrow);
        }
    }

}
