/*
 * Shows the list of call channels, one row per VideoChannelInfo. Each row joins the full names of
 * the creator and the guests, and colours them by the current user's status. It labels the call
 * incoming or outgoing by comparing the creator with the signed-in user id, and shows a duration
 * and a friendly creation date. A row click goes through SafeClickListener to the item-click
 * listener kept by BaseRecyclerAdapter, with the position captured when the row was bound.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.List;

/**
 * 通话频道列表适配器
 */

public class VideoChannelListAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor with no setter here; a null list gives zero rows.
     */
    private List<VideoChannelInfo> channels;
    private Context context;
    private long currentUserId;

    public VideoChannelListAdapter(Context context, List<VideoChannelInfo> channelList){
        this.context = context;
        this.channels = channelList;
        // The user id is read once here, so every row's incoming or outgoing label is judged
        // against the account active when the adapter was built.
        this.currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.agora_conference_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder)viewHolder).bind(channels.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Zero rows when the channel list is null.
        return channels == null ? 0 : channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_calling_type)
        ImageView iv_callingType;
        @BindView(R.id.tv_calling_principals)
        TextView tv_principals;
        @BindView(R.id.tv_calling_coming)
        TextView tv_outcoming;
        @BindView(R.id.tv_calling_time)
        TextView tv_time;
        @BindView(R.id.tv_calling_create_time)
        TextView tv_createTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rows with a null creator are shown with cleared fields and no click action.
         */
        public void bind(VideoChannelInfo info, final int position) {
            Principal creator = info.creator;
            if (creator != null) {
                iv_callingType.setImageResource(R.drawable.agora_conference_item_video);
                // Names are joined with '、', so a creator A and guests B and C give 'A、B、C'.
                // info.guest must not be null, because the loop iterates it; an empty list leaves
                // only the creator's name.
                String ids = Contact.fromId(creator.principalId).getFullName();
                for (Principal guest : info.guest) {
                    ids += "、" + Contact.fromId(guest.principalId).getFullName();
                }
                tv_principals.setText(ids);

                Principal currentUser = info.currentUser;
                // Status 1 of the current user selects color_FF5757. Any other status, or no
                // currentUser, falls back to color_333333.
                if (currentUser != null && currentUser.status == 1) {
                    tv_principals.setTextColor(context.getResources().getColor(R.color.color_FF5757));
                } else {
                    tv_principals.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                // The label is outgoing only when the signed-in user is the creator, and incoming
                // otherwise.
                if (currentUserId != creator.principalId) {
                    tv_outcoming.setText("呼入");
                } else {
                    tv_outcoming.setText("呼出");
                }
                // status 3: duration counted from creation up to now
                if (3 == creator.status) {
                    tv_time.setText(AgoraUtils.formatDuration(System.currentTimeMillis() - creator.createdAt));
                } else {
                    // For any other status the stored end minus the start is formatted. For
                    // example, start 1000 and over 61000 pass 60000 to formatDuration.
                    tv_time.setText(AgoraUtils.formatDuration(creator.over - creator.start));
                }
                // createdAt is handed over as its decimal string, so 1500 becomes "1500".
                tv_createTime.setText(DateUtils.formatFriendlyDate(String.valueOf(creator.createdAt)));
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The position captured at bind time is reported, not the holder's current
                        // adapter position.
                        onItemClickListener.onItemClick(v, position);
                    }
                });
            } else {
                // Recycled holders keep the last channel's text and listener, so every field and
                // the click action are reset explicitly here.
                iv_callingType.setImageDrawable(null);
                tv_principals.setText("");
                tv_outcoming.setText("");
                tv_time.setText("");
                tv_createTime.setText("");
                itemView.setOnClickListener(null);
            }
        }
    }
}
