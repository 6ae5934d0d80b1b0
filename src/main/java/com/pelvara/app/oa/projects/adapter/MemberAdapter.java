/*
 * Adapts a caller-owned list of UserMeta entries to grid cells with an avatar and a name. An entry
 * whose id is "-1" is drawn as an add cell instead of a user. Views are recycled through a holder
 * kept in the view's tag, and each bind replaces the image, the text and the click handler. Taps
 * go to an optional OnClickUserImgListener: onAddClick for the add entry, onUserImgClick with the
 * entry's id for any other.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private List<UserMeta> mData = null;
    private Context mContext;

    public void setOnClickUserImgListener(OnClickUserImgListener onClickUserImgListener) {
        this.onClickUserImgListener = onClickUserImgListener;
    }

    /**
     * Optional. It is read at click time, so it can be set or replaced after views are bound.
     */
    private OnClickUserImgListener onClickUserImgListener;
    public interface OnClickUserImgListener {
        void onUserImgClick(String id);
        void onAddClick();
    }

    public MemberAdapter(Context mContext, List<UserMeta> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // mData must be non-null. It is the caller's own list, so changes to it need
        // notifyDataSetChanged to show.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's hashCode, so entries with equal hashes share an id.
        return mData.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        // The first bind of a cell inflates it and caches its child views in a holder; later binds
        // reuse that holder from the tag.
        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.like_grid_item, parent, false);

            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.image_avatar);
            holder.name = (TextView)convertView.findViewById(R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder)convertView.getTag();
        }


        final UserMeta userMeta = mData.get(position);
        // A null entry skips binding, so a recycled view keeps the image, name and listener it
        // last had.
        if(userMeta != null){
            // an id of "-1" marks the "add member" entry
            if("-1".equals(userMeta.id)) {
                holder.photo.setImageURI(Uri.parse("res:///2130839391"));
                // The name is cleared because a recycled view may still show a user's name.
                holder.name.setText("");
                holder.photo.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if(onClickUserImgListener != null)
                            onClickUserImgListener.onAddClick();
                    }
                });
            }else{
                holder.photo.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                holder.name.setText(userMeta.fullname);
                // The listener captures this entry, so a tap reports the id bound here even after
                // the view is recycled.
                holder.photo.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if(onClickUserImgListener != null)
                            onClickUserImgListener.onUserImgClick(userMeta.id);
                    }
                });
            }

        }
        return convertView;
    }

    class MemberViewHolder {
        private SimpleDraweeView photo;
        private TextView name;
    }
}
