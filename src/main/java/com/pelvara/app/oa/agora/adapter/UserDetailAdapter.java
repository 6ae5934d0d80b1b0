/*
 * Lists a host, members and audiences as one flat sequence of section titles and user rows. The
 * constructor builds all DetailItem entries once, in the order host, members, audiences, each
 * section under its own title. getItemViewType reads each entry's type, and onCreateViewHolder
 * picks the title or user layout from it. onBindViewHolder then casts to the matching holder.
 */
package com.pelvara.app.oa.agora.adapter;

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
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;

public class UserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<DetailItem> items;

    public UserDetailAdapter(Context context, int mode, long hostId, List<Long> members, List<Long>
            audiences) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        // The host section is always added, even when the other lists are null or empty.
        items.add(new DetailItem(0, "主持人"));
        items.add(new DetailItem(1, hostId));
        // A null or empty list adds no title, so no header appears without rows beneath it.
        // members and audiences must not contain null elements, since each one is unboxed to long
        // in the loops. For example, mode 0, host 7, members [8, 9] and no audiences give five
        // items: title, 7, title, 8, 9.
        if (members != null && members.size() > 0) {
            // mode 0 picks the first member title; any other mode picks the second.
            if (mode == 0) {
                items.add(new DetailItem(0, "成员"));
            } else {
                items.add(new DetailItem(0, "嘉宾"));
            }
            for (long member : members) {
                items.add(new DetailItem(1, member));
            }
        }
        if (audiences!=null && audiences.size() > 0) {
            items.add(new DetailItem(0, "观众"));
            for (long audience : audiences) {
                items.add(new DetailItem(1, audience));
            }
        }
    }

    /**
     * type 0 marks a title entry, which uses title; type 1 marks a user entry, which uses userId.
     * The unused field keeps its default value.
     */
    public class DetailItem {

        int type;
        long userId;
        String title;

        public DetailItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public DetailItem(int type, long userId) {
            this.type = type;
            this.userId = userId;
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar) SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_name) TextView tv_name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(DetailItem item) {
            Contact contact = ContactManager.getInstance().getContact(item.userId);
            // An unknown contact clears the avatar and name, so a reused row keeps nothing from an
            // earlier user.
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil
                        .ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title) TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(DetailItem detailItem) {
            title.setText(detailItem.title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only type 0 gets a title holder; any other type gets a user holder.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.agora_detail_title_item, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.agora_record_detail, parent, false);
            holder = new UserViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailItem item = items.get(position);
        if (getItemViewType(position) == 0) {
            ((TitleViewHolder) holder).bind(item);
        } else {
            ((UserViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items!=null ? items.size() : 0;
    }
}
