/*
 * Shows audio or video channel records in a RecyclerView, one row per AudioChannelList entry.
 * onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and bindViewHolder.
 * These inflate the row layout and pass the entry at each position to ViewHolder.bind. bind fills
 * in the type icon, the joined principal names, the call direction, a duration and a friendly
 * creation date, and routes row clicks to the base adapter's item listener. The signed-in user's
 * id is read once, in the constructor, and decides the name color.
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
import com.pelvara.app.oa.agora.model.AudioChannelInfo;
import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.List;

public class AudioChannelListAdapter extends BaseRecyclerAdapter {

    private List<AudioChannelList> channelList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Parsed from the account's user id only when the adapter is built, so a later account change
     * does not reach this field.
     */
    private long currentUserId;

    public AudioChannelListAdapter(Context context, List<AudioChannelList> channelList) {
        this.context = context;
        this.channelList = channelList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUserId = StringUtils.toLong(Account.getInstance().getUserId());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_calling_type) ImageView iv_callingType;
        @BindView(R.id.tv_calling_principals) TextView tv_principals;
        @BindView(R.id.tv_calling_coming) TextView tv_outcoming;
        @BindView(R.id.tv_calling_time) TextView tv_time;
        @BindView(R.id.tv_calling_create_time) TextView tv_createTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(AudioChannelList audioChannel, final int position) {
            // type 0 selects the voice icon; any other value selects the video icon.
            if (audioChannel.type == 0) {
                iv_callingType.setImageResource(R.drawable.agora_conference_item_voice);
            } else {
                iv_callingType.setImageResource(R.drawable.agora_conference_item_video);
            }

            List<Contact> contactList = ContactManager.getInstance().getContacts(audioChannel.principals);
            String names = "";
            // Every name but the last is followed by the separator, so contacts A, B and C give
            // "A、B、C". An empty contact list leaves the text empty.
            for (int i = 0; i < contactList.size(); i++) {
                if (i == contactList.size() - 1) {
                    names += contactList.get(i).getFullName();
                } else {
                    names = names + contactList.get(i).getFullName() + "、";
                }
            }
            tv_principals.setText(names);
            Principal principal = AgoraUtils.findPrincipal(audioChannel, currentUserId);
            // The first color resource is used only when the current user has a principal entry in
            // the channel with status 1. A missing entry falls back to the second color.
            if (principal!=null && principal.status == 1) {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_FF3E33));
            } else {
                tv_principals.setTextColor(context.getResources().getColor(R.color.color_333333));
            }

            String direction = audioChannel.incoming == 0 ? "呼入" : "呼出";
            tv_outcoming.setText(direction);

            AudioChannelInfo detail = audioChannel.detail;
            if (detail != null && detail.principals != null) {
                // show the call duration of the channel creator
                for (Principal p : detail.principals) {
                    // Only the creator's principal entry sets the duration, and the loop stops at
                    // the first match. With status 3 the time runs from that entry's createdAt to
                    // now. Otherwise it is over minus start, so start 1000 and over 61000 pass
                    // 60000 to formatDuration. If no entry matches, tv_time keeps its previous
                    // text.
                    if (audioChannel.createdById == p.principalId) {
                        if (3 == p.status) {
                            long current = System.currentTimeMillis();
                            long time = current - p.createdAt;
                            tv_time.setText(AgoraUtils.formatDuration(time));
                        } else {
                            long over = p.over;
                            long start = p.start;
                            tv_time.setText(AgoraUtils.formatDuration(over - start));
                        }
                        break;
                    }
                }
            } else {
                // When detail or its principal list is missing, the stored talkSeconds value is
                // shown directly.
                tv_time.setText(audioChannel.talkSeconds);
            }
            tv_createTime.setText(DateUtils.formatFriendlyDate(String.valueOf(audioChannel.createdAt)));

            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // position is the value captured at bind time and is not read again on click.
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AudioChannelListAdapter.ViewHolder) holder, position);
    }

    public AudioChannelListAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.agora_conference_item, parent, false);
        return new AudioChannelListAdapter.ViewHolder(itemView);
    }

    public void bindViewHolder(AudioChannelListAdapter.ViewHolder holder, final int position) {
        // This assumes a non-null list. For a null list getItemCount returns 0, so this line is
        // not reached.
        AudioChannelList channelList = this.channelList.get(position);
        holder.bind(channelList, position);
    }

    @Override
    public int getItemCount() {
        return channelList == null ? 0 : channelList.size();
    }
}
