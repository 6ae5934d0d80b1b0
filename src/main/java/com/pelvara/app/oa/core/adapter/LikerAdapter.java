/*
 * Shows the people who liked an item as a grid of avatars with names, built on
 * ImageListCacheAdapter. setLikers must be called with a non-null list before the adapter is used,
 * because getCount, getItem and getView all read that list directly. Each row looks up the contact
 * by the liker's creator id and shows the contact's small avatar URL and full name. Tapping the
 * avatar opens that contact's detail screen.
 */
package com.pelvara.app.oa.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.List;

public class LikerAdapter extends ImageListCacheAdapter {
    List<BasicDetailModel.Liker> mLikers;
    private Activity mContext;
    public LikerAdapter(Activity context) {
        super(context);
        this.mContext = context;
    }
    @Override
    public int getCount() {
        // A null list throws here, so the list has to be set before the adapter is attached to a
        // view.
        return mLikers.size();
    }

    @Override
    public Object getItem(int position) {
        return mLikers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLikers(List<BasicDetailModel.Liker> likers) {
        this.mLikers = likers;
    }

    /**
     * Caches the row's two child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BasicDetailModel.Liker like = mLikers.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mContext.getLayoutInflater().inflate(R.layout.like_grid_item, parent, false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.image_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The contact is resolved on every bind from the liker's creator id.
        final Contact contact = Contact.fromId(like.createdById);
        holder.avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(),
                ImageUtil.ImageType.IAMGAE_SMALL));
        holder.name.setText(contact.getFullName());
        // A new listener is set on each bind, so a recycled row opens the contact of its current
        // position and not of the one it first showed.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(mContext, contact.getSId());
            }
        };
        holder.avatar.setOnClickListener(listener);
        return convertView;
    }
}
