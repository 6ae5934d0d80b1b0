/*
 * Shows the users of an audio channel as avatar rows, optionally led by a join button.
 * getItemViewType gives 0 for the join row and 1 for user rows, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder dispatches by holder class. Clicks go to the
 * UserClickListener installed by setListener, and setUsers replaces the user list and redraws all
 * rows.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.List;

public class AudioChannelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AgoraUser> users;
    private LayoutInflater inflater;
    /**
     * When true, adapter position 0 is the join row, and each user sits one position after its
     * index in users.
     */
    private boolean showJoinItem;
    private UserClickListener listener;

    public interface UserClickListener {
        void onUserClick(View view, int pos, long userId);
        void onJoinClick(View view);
    }

    public AudioChannelUserAdapter(Activity activity, List<AgoraUser> users, boolean showJoinItem) {
        this.users = users;
        this.showJoinItem = showJoinItem;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? new JoinViewHolder(inflater.inflate(R.layout
                .agora_user_audio_join, parent, false)) : new UserViewHolder(inflater.inflate(R
                .layout.agora_user_audio_item,
                parent, false));
    }


    @Override
    public int getItemViewType(int position) {
        // Type 0 is returned only for position 0 when the join row is shown; every other case is
        // type 1.
        return showJoinItem ? position == 0 ? 0 : 1 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bind();
        } else {
            ((UserViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // The join button adds one extra row when shown, even if users is null. For example, 3
        // users give 4 rows with the join row and 3 without it.
        return showJoinItem ? (users != null ? users.size() + 1 : 1) : (users != null ? users.size
                () : 0);
    }

    public class JoinViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_audio_user_join) ImageView iv_join;

        public JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            // The listener is read at click time, so a listener set after binding still receives
            // the click. If the listener is null, the click is ignored.
            iv_join.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onJoinClick(v);
                    }
                }
            });
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_audio_user_avatar) SimpleDraweeView iv_avatar;
        @BindView(R.id.iv_audio_mute) ImageView iv_mute;
        @BindView(R.id.tv_audio_calling) TextView tv_status;
        @BindView(R.id.tv_audio_user_name) TextView tv_name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final int pos) {
            int position = pos;
            // Shifts the adapter position back to an index into users. When the join row is shown,
            // adapter position 2 reads users.get(1).
            if (showJoinItem) {
                position--;
            }
            final AgoraUser user = users.get(position);
            Contact contact = ContactManager.getInstance().getContact(user.getUserId());
            // An unknown contact clears the avatar and name, so a recycled view does not keep
            // a previous user's data.
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil
                        .ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }
            // onUserClick receives this index into users, not the adapter position.
            final int itemPosition = position;

            iv_avatar.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(v, itemPosition, user.getUserId());
                    }
                }
            });

            int status = user.getStatus();
            // Status 1 and status 6 each show their own label and apply the same tint to the
            // avatar. Any other status hides the label and replaces the filter with the other
            // value, so a recycled row does not keep an earlier status.
            if (status == 1) {
                tv_status.setText("呼叫中");
                tv_status.setVisibility(View.VISIBLE);
                iv_avatar.setColorFilter(0xB200C0FE);
            } else if (status == 6) {
                tv_status.setText("离线");
                tv_status.setVisibility(View.VISIBLE);
                iv_avatar.setColorFilter(0xB200C0FE);
            } else {
                tv_status.setVisibility(View.GONE);
                iv_avatar.setColorFilter(0X00000000);
            }
            // Visibility is set in both branches because holders are reused for different users.
            if (user.isMuteAudio()) {
                iv_mute.setVisibility(View.VISIBLE);
            } else {
                iv_mute.setVisibility(View.GONE);
            }
        }
    }

    public void setUsers(List<AgoraUser> users) {
        // The new list is used as given, and the full refresh rebinds every row, including the
        // join row.
        this.users = users;
        notifyDataSetChanged();
    }

    public void setListener(UserClickListener listener) {
        this.listener = listener;
    }
}
