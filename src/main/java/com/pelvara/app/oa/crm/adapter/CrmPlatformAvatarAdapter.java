/*
 * Shows up to five contact avatars in a RecyclerView, followed by a "more" icon in the sixth slot;
 * later positions are still bound but hidden. A contact with an avatar shows its small image. One
 * without an avatar shows a letter background with the first character of the trimmed full name on
 * top.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.List;

public class CrmPlatformAvatarAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<Contact> contacts;

    private static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView avatarTextView;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView)itemView.findViewById(R.id.iv_avatar);
            avatarTextView = (TextView) itemView.findViewById(R.id.tv_avatar);
        }
    }

    public CrmPlatformAvatarAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_avatar, parent, false);
        return new AvatarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemCount counts every contact, so positions above 5 exist but are set GONE; the else
        // branch sets VISIBLE again for reused holders.
        if (position > 5) {
            holder.itemView.setVisibility(View.GONE);
        }else {
            AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder;
            holder.itemView.setVisibility(View.VISIBLE);
            // Position 5 shows the "more" icon and never reads contacts.get(5).
            if(position == 5){
                avatarViewHolder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_crm_platform_avatar_more));
                avatarViewHolder.avatarTextView.setVisibility(View.GONE);
            } else {
                Contact contact = contacts.get(position);
                if (!TextUtils.isEmpty(contact.getAvatar())) {
                    avatarViewHolder.avatarView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                    avatarViewHolder.avatarTextView.setVisibility(View.GONE);
                } else {
                    avatarViewHolder.avatarView.setImageURI("res:///" + R.drawable.letter_head_bg_earth);
                    avatarViewHolder.avatarTextView.setVisibility(View.VISIBLE);
                    String name = contact.getFullName().trim();
                    // A name that is blank after trimming falls back to a fixed character.
                    if (name.length() > 0)
                        avatarViewHolder.avatarTextView.setText(name.charAt(0) + "");
                    else
                        avatarViewHolder.avatarTextView.setText("部");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.sizeOf(contacts);
    }
}
