/*
 * Turns committed-report entries into cells showing an avatar, a name and a red dot for late
 * entries, capped at maxToShow cells. setDatas copies the caller's list into mDatas and refreshes,
 * and getCount returns the smaller of the cap and the data size. getView turns the cell at
 * position maxToShow - 1 into a "more" cell when some entries do not fit. Avatars load through the
 * inherited getBitmap; tapping one opens that user's contact detail or, for a missing user, shows a
 * toast.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class CommittedAdapter extends ImageListCacheAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * A private copy, so later changes to the list passed to setDatas do not reach it.
     */
    final List<ReportManagerModel.CommittedUsersEntity> mDatas = new ArrayList<>();
    /**
     * The default cap of 12 cells; both getCount and the position of the "more" cell depend on it.
     */
    private int maxToShow = 12;

    public CommittedAdapter(Activity activity, List<ReportManagerModel.CommittedUsersEntity> datas) {
        super(activity);
        mContext = activity;
        inflater = activity.getLayoutInflater();
        setDatas(datas);
    }

    public void setDatas(List<ReportManagerModel.CommittedUsersEntity> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public List<ReportManagerModel.CommittedUsersEntity> getDatas() {
        return mDatas;
    }

    public void setMaxToShow(int maxToShow) {
        this.maxToShow = maxToShow;
    }

    public int getMaxToShow() {
        return maxToShow;
    }

    @Override
    public int getCount() {
        // Example: 20 entries with the default cap give 12 cells, and 5 entries give 5.
        return Math.min(maxToShow, mDatas.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommittedItemHolder holder;
        if (convertView == null) {
            holder = new CommittedItemHolder();

            convertView = inflater.inflate(R.layout.item_commit_show, parent, false);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo);
            holder.noticeView = (ImageView) convertView.findViewById(R.id.iv_notice);
            // The red-dot background is set once per inflated view and is reused together with the
            // holder.
            holder.noticeView.setBackgroundResource(R.drawable.red_spot);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (CommittedItemHolder) convertView.getTag();
        }

        // Example: with cap 12 and 15 entries, positions 0 to 10 show users and position 11 shows
        // the more icon. This cell only appears when there are more entries than the cap.
        if (position == maxToShow - 1 && mDatas.size() > maxToShow) {
            // 最后一项显示“更多”图标
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.avatarView.setImageResource(R.drawable.icon_more);
            holder.avatarView.setOnClickListener(null);
            holder.avatarView.setClickable(false);
            holder.noticeView.setVisibility(View.INVISIBLE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            // Entries marked delayed show the red dot; others have it removed from the layout.
            if (mDatas.get(position).delayed) {
                holder.noticeView.setVisibility(View.VISIBLE);
            } else {
                holder.noticeView.setVisibility(View.GONE);
            }
            final UserMeta user = mDatas.get(position).userIdInfo;
            if (user != null) {
                String avatar = user.avatar;
                // An empty avatar field passes an empty url to getBitmap instead of building a
                // small-image url.
                getBitmap(TextUtils.isEmpty(avatar) ? ""
                                : ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL),
                        holder.avatarView, "avatar");

                holder.nameView.setText(user.fullname);

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserContactDetailActivity.runActivity(mContext, user.id);
                    }
                });
            } else {
                // A null userIdInfo gets a default picture and a placeholder name, and tapping it
                // only shows a deleted-user toast.
                holder.avatarView.setImageResource(R.drawable.man100);
                holder.nameView.setText("佚名");

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, "该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return convertView;
    }

    private static class CommittedItemHolder {
        SimpleDraweeView avatarView;
        ImageView noticeView;
        TextView nameView;
    }
}
