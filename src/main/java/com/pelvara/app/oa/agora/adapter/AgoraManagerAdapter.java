/*
 * Builds the call management list from the shared call manager: a guests header, one row per guest
 * except the owner, an audience header and one row per audience member, with a placeholder row in
 * place of an empty group. Each ManagerItem's type is both its view type and the key for which
 * holder binds it. In edit mode user rows show checkboxes whose checked flags live on the items,
 * and every change reports the new count to the listener. Row action icons act on nothing
 * themselves and only forward the user id to the listener.
 */
package com.pelvara.app.oa.agora.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AgoraManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ManagerItem> items;
    private LayoutInflater inflater;
    /**
     * May stay null; every use is guarded.
     */
    private OnUserActionListener listener;
    private final AgoraCallManager agoraManager;
    /**
     * Read by every user row on bind, so changing it needs a full rebind.
     */
    private boolean editMode;

    public AgoraManagerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        agoraManager = AgoraCallManager.getInstance();
        loadItems();
    }

    /**
     * Rebuilding creates new items with checked false, so this always reports a count of 0 and
     * drops any selection.
     */
    public void refresh() {
        loadItems();
        if (listener != null) listener.onSelectedCountChanged(getSelectedUserIds().size());
        notifyDataSetChanged();
    }

    /**
     * Type codes: 0 header, 1 guest, 2 audience member, 3 placeholder message; headers and
     * placeholders carry text, user rows carry an AgoraUser.
     */
    private void loadItems() {
        items = new ArrayList<>();
        items.add(new ManagerItem(0, "参会嘉宾"));
        Collection<AgoraUser> guests = agoraManager.getGuestMap().values();
        // the guest map also holds the owner, who is not listed
        if (guests.size() <= 1) {
            // Example: a guest map holding only the owner has size 1 and yields the placeholder;
            // with the owner and two others, the loop adds two rows.
            items.add(new ManagerItem(3, "暂无参会嘉宾"));
        } else {
            for (AgoraUser u : guests) {
                if (u.getUserId() == agoraManager.getOwnerId()) {
                    continue;
                }
                items.add(new ManagerItem(1, u));
            }
        }
        items.add(new ManagerItem(0, "参会观众"));
        Collection<AgoraUser> audiences = agoraManager.getAudienceMap().values();
        // Audience members are listed without an owner check.
        if (audiences.size() == 0) {
            items.add(new ManagerItem(3, "暂无参会观众"));
        } else {
            for (AgoraUser u : audiences) {
                items.add(new ManagerItem(2, u));
            }
        }
    }

    /**
     * Checked flags are kept when edit mode is switched; only visibility and click handlers change
     * on the rebind.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (ManagerItem i : items) {
            // Only user rows are marked, because getSelectedUserIds reads user from each checked
            // item and header or placeholder items have none.
            if (i.type == 1 || i.type == 2) {
                i.checked = true;
            }
        }
        if (listener != null) listener.onSelectedCountChanged(getSelectedUserIds().size());
        notifyDataSetChanged();
    }

    /**
     * Ids come out in list order, guests before audience, rebuilt on each call.
     */
    public List<Long> getSelectedUserIds() {
        List<Long> result = new ArrayList<>();
        for (ManagerItem i : items) {
            if (i.checked) {
                result.add(i.user.getUserId());
            }
        }
        return result;
    }

    /**
     * One list entry; the two constructors set either title or user, and checked starts false
     * either way.
     */
    public class ManagerItem {
        int type;
        String title;
        boolean checked;
        AgoraUser user;

        public ManagerItem(int type, String title) {
            this.type = type;
            this.title = title;
            this.checked = false;
        }

        public ManagerItem(int type, AgoraUser user) {
            this.type = type;
            this.user = user;
            this.checked = false;
        }
    }

    /**
     * Receives row actions and selection counts; each action callback gets the clicked view and
     * that row's user id, and the adapter itself never changes the guest or audience maps.
     */
    public interface OnUserActionListener {
        void onToAudience(View view, long userId);

        void onToGuest(View view, long userId);

        void onRemove(View view, long userId);

        void onMute(View view, long userId);

        void onSelectedCountChanged(int count);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type code is returned as is, so onCreateViewHolder and onBindViewHolder must
        // handle the same four codes.
        ManagerItem item = items.get(position);
        return item.type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.agora_manager_title_item, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.agora_manager_empty_item, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            // Types 1 and 2 share the user row layout; bind tells them apart by item.type.
            View view = inflater.inflate(R.layout.agora_manager_user_item, parent, false);
            holder = new UserViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ManagerItem item = items.get(position);
        // The casts rely on onCreateViewHolder having made the holder for this same type.
        if (getItemViewType(position) == 0) {
            ((TitleViewHolder) holder).bind(item);
        } else if (getItemViewType(position) == 3) {
            ((EmptyViewHolder) holder).bind(item);
        } else {
            ((UserViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Static because it needs no adapter state, unlike the user holder.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;

        private TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ManagerItem item) {
            title.setText(item.title);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.msg)
        TextView msg;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ManagerItem item) {
            msg.setText(item.title);
        }
    }

    /**
     * Inner class, since bind reads editMode, listener and getSelectedUserIds from the adapter.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.toAudience)
        ImageView toAudience;
        @BindView(R.id.toGuest)
        ImageView toGuest;
        @BindView(R.id.remove)
        ImageView remove;
        @BindView(R.id.mute)
        ImageView mute;
        @BindView(R.id.check)
        CheckBox cb_check;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebinds a guest or audience row from scratch, since holders are recycled; it first
         * installs a fresh LayoutTransition, which animates visibility changes and needs the row
         * layout's root to be a RelativeLayout.
         */
        public void bind(final ManagerItem item) {
            ((RelativeLayout) itemView).setLayoutTransition(new LayoutTransition());
            if (editMode) {
                cb_check.setVisibility(View.VISIBLE);
                cb_check.setChecked(item.checked);
                cb_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox has already toggled itself by the time this runs, so its
                        // state is the new value.
                        item.checked = cb_check.isChecked();
                        if (listener != null) listener.onSelectedCountChanged(getSelectedUserIds().size());
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap flips the flag from the checkbox's current state and then
                        // updates the box to match.
                        item.checked = !cb_check.isChecked();
                        cb_check.setChecked(item.checked);
                        if (listener != null) listener.onSelectedCountChanged(getSelectedUserIds().size());
                    }
                });
            } else {
                cb_check.setVisibility(View.GONE);
                // Removing the handler stops a holder recycled from edit mode from still toggling
                // selection.
                itemView.setOnClickListener(null);
            }

            cb_check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            final Contact contact = item.user.getContact();
            // Click handlers capture this user, so they report the id of the row as last bound.
            final AgoraUser user = item.user;
            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String departPaths = AgoraUtils.getDepartPaths(contact.getId());
            String department = TextUtils.isEmpty(departPaths) ? "无" : departPaths;
            this.department.setText(department);

            // set admin user actions
            if (item.type == 1) {
                toGuest.setVisibility(View.GONE);
                toAudience.setVisibility(View.VISIBLE);
                toAudience.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onToAudience(v, user.getUserId());
                    }
                });

                // The mute icon appears only for guests with status 3, its selected state
                // following isMuteAudio.
                if (user.getStatus() == 3) {
                    mute.setVisibility(View.VISIBLE);
                    mute.setSelected(user.isMuteAudio());
                    mute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onMute(v, user.getUserId());
                        }
                    });
                } else {
                    mute.setVisibility(View.GONE);
                }
            } else if (item.type == 2) {
                // Audience rows hide mute and the to-audience icon, so handlers left on them by a
                // recycled guest row cannot be tapped.
                mute.setVisibility(View.GONE);
                toAudience.setVisibility(View.GONE);
                toGuest.setVisibility(View.VISIBLE);
                toGuest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onToGuest(v, user.getUserId());
                    }
                });
            }
            // Remove is wired for both guest and audience rows, and its visibility is never
            // changed here.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onRemove(v, user.getUserId());
                }
            });


            // Text colours are reset before the status check because a recycled holder may keep
            // the grey set for a status 6 row.
            name.setTextColor(Color.parseColor("#666666"));
            this.department.setTextColor(Color.parseColor("#666666"));
            // Statuses 1, 6 and 2 each show their own label text, 6 also greying name and
            // department; others hide the label.
            if (user.getStatus() == 1) {
                status.setVisibility(View.VISIBLE);
                status.setText("呼叫中");
            } else if (user.getStatus() == 6) {
                status.setVisibility(View.VISIBLE);
                status.setText("离线");
                name.setTextColor(Color.parseColor("#B3B3B3"));
                this.department.setTextColor(Color.parseColor("#B3B3B3"));
            } else if (user.getStatus() == 2) {
                status.setVisibility(View.VISIBLE);
                status.setText("拒接");
            } else {
                status.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing null is allowed and silences all callbacks.
     */
    public void setListener(OnUserActionListener listener) {
        this.listener = listener;
    }
}
