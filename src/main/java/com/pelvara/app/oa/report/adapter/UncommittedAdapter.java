/*
 * A list adapter that shows at most maxToShow users, 12 by default, each with an avatar and a
 * name. When there are more users than fit, the last visible cell becomes a "more" cell instead of
 * a user. setDatas copies the given users into the adapter's own list and notifies the view.
 * Images are loaded through the inherited getBitmap of ImageListCacheAdapter.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class UncommittedAdapter extends ImageListCacheAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The adapter's own copy; getDatas returns this list, not the caller's.
     */
    private List<UserMeta> mDatas = new ArrayList<>();
    private int maxToShow = 12;

    public UncommittedAdapter(Activity context, List<UserMeta> userMetas) {
        super(context);
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setDatas(userMetas);
    }

    /**
     * Null keeps the current users but still notifies; a non-null list replaces them.
     */
    public void setDatas(List<UserMeta> userMetas) {
        if (userMetas != null) {
            mDatas.clear();
            mDatas.addAll(userMetas);
        }
        notifyDataSetChanged();
    }

    public List<UserMeta> getDatas() {
        return mDatas;
    }

    /**
     * Does not notify by itself, so the new cap applies the next time the view rebinds.
     */
    public void setMaxToShow(int maxToShow) {
        this.maxToShow = maxToShow;
    }

    public int getMaxToShow() {
        return this.maxToShow;
    }

    @Override
    public int getCount() {
        // For example, with 20 users and the default cap of 12 the count is 12 and position 11 is
        // the "more" cell; with exactly 12 users all 12 cells are users.
        return Math.min(maxToShow, mDatas.size());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_commit_show, parent,
                    false);
            itemHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo);
            itemHolder.nameView = (TextView) convertView
                    .findViewById(R.id.textview_name);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // The last cell shows "more" only when some users do not fit.
        if (position == maxToShow - 1 && mDatas.size() > maxToShow) {
            itemHolder.nameView.setText(R.string.text_more);
            itemHolder.avatar.setImageResource(R.drawable.icon_more);
            itemHolder.avatar.setOnClickListener(null);
            itemHolder.avatar.setClickable(false);
        } else {
            // Because getCount caps at mDatas.size(), every position reaching this branch is a
            // valid index into mDatas.
            final UserMeta userMeta = mDatas.get(position);
            if (userMeta != null) {
                super.getBitmap(TextUtils.isEmpty(userMeta.avatar) ? "" : ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL), itemHolder.avatar, "avatar");
                itemHolder.nameView.setText(userMeta.fullname);
                itemHolder.avatar.setOnClickListener(null);
                itemHolder.avatar.setClickable(false);
            } else {
                // A null entry still gets a placeholder name, and an avatar that shows a toast
                // when tapped.
                super.getBitmap("", itemHolder.avatar, "avatar");
                itemHolder.nameView.setText("佚名");
                // This click listener is removed again when the view is recycled for a real user.
                itemHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, "该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return convertView;
    }

    private static class ItemHolder {
        SimpleDraweeView avatar;
        TextView nameView;
    }

}
