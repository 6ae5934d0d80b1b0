/*
 * Feeds a RecyclerView with one row per user id, optionally preceded by a single join row. The
 * view type decides the row kind: position 0 is the join row only while showJoinItem is set, and
 * the user holder shifts the position back by one to index userIds. Names and avatars come from
 * ContactManager at bind time. Taps on either row kind go to the listener, which is read when the
 * tap happens, so it may be set after rows are bound.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.List;

public class VideoSelectUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then counts only the join row, if any.
     */
    private List<Long> userIds;
    private boolean showJoinItem;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    /**
     * Only the layout inflater is taken from the activity; the list reference is kept as given,
     * not copied.
     */
    public VideoSelectUserAdapter(Activity context, List<Long> userIds, boolean showJoinItem) {
        this.userIds = userIds;
        this.showJoinItem = showJoinItem;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ?
                new JoinViewHolder(inflater.inflate(R.layout.agora_select_user_join, parent, false)) :
                new UserViewHolder(inflater.inflate(R.layout.agora_select_user_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means the join row and 1 a user row; onCreateViewHolder picks the layout from
        // this value.
        return showJoinItem && position == 0 ? 0 : 1;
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
        // For example, three ids give 4 rows with the join row and 3 without; a null list gives 1
        // or 0.
        return showJoinItem ? (userIds != null ? userIds.size() + 1 : 1) : (userIds != null ? userIds.size() : 0);
    }

    /**
     * Replaces the list reference and redraws every row, since no finer change is reported.
     */
    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class JoinViewHolder extends RecyclerView.ViewHolder {
        public JoinViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bind() {
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null)
                        listener.onJoinClick(v);
                }
            });
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;

        public UserViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bind(int position) {
            // The join item occupies the first row
            if (showJoinItem)
                position--;
            // With the join row shown, adapter position 2 becomes index 1 here.
            final long userId = userIds.get(position);
            Contact contact = ContactManager.getInstance().getContact(userId);
            // If the contact is not found, the avatar and name are cleared so that a recycled
            // row does not keep showing the previous user.
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(),
                        ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }
            // The listener gets this index into userIds, not the adapter position, together with
            // the id.
            final int itemPosition = position;
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null)
                        listener.onUserClick(v, itemPosition, userId);
                }
            });
        }
    }

    /**
     * Callbacks for the two row kinds; either is skipped when no listener is set.
     */
    public interface OnItemClickListener {
        void onJoinClick(View v);

        void onUserClick(View v, int position, long userId);
    }

}
