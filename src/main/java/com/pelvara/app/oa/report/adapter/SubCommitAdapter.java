/*
 * A ListView adapter that shows a list of id strings as contact rows, where each id may name a
 * user, a group or a department. For each row it looks the id up as all three kinds and shows the
 * first valid match in the order user, group, department; an id that matches none gives a blank
 * row. Rows are recycled through an ItemHolder stored as the view's tag, so every branch sets the
 * visibility of each view it uses. Avatar images are loaded through the inherited getBitmap of
 * ImageListCacheAdapter.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import java.util.List;

public class SubCommitAdapter extends ImageListCacheAdapter {

    private Context context;
    /**
     * Held by reference; the count and each row's lookup read it directly.
     */
    private List<String> subordinates;

    public SubCommitAdapter(Activity context, List<String> subordinates) {
        super(context);
        this.context = context;
        this.subordinates = subordinates;
    }


    @Override
    public int getCount() {
        return subordinates.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getItemId returns the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // A new row is inflated only when no recycled view is passed in; otherwise the holder
        // saved in the tag is reused.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.setsubreportlistview_item,
                    parent, false);
            itemHolder.avatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_photo);
            itemHolder.name = (TextView) convertView
                    .findViewById(R.id.user_name);
            itemHolder.jobView = (TextView) convertView.findViewById(R.id.user_job);
            itemHolder.initialView = (TextView) convertView.findViewById(R.id.tv_photo);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // The same id is tried as a user, a department and a group. The order of the checks below
        // decides which result is shown.
        UserObj user = UserObj.fromUserId(this.subordinates.get(position));
        DepartObj depart = DepartObj.fromDepartId(this.subordinates.get(position));
        GroupObj group = GroupObj.fromGroupId(this.subordinates.get(position));
        // When nothing matches, the recycled row is cleared.
        if (UserObj.isValidUser(user)) {
            itemHolder.initialView.setVisibility(View.INVISIBLE);
            itemHolder.avatar.setVisibility(View.VISIBLE);
            // A user without an avatar gets a bundled default image instead of a loaded one.
            if (!TextUtils.isEmpty(user.getAvatar()))
                super.getBitmap(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL), itemHolder.avatar, "avatar");
            else
                itemHolder.avatar
                        .setImageResource(R.drawable.man100);
            itemHolder.name.setText(user.getFullName());
            // The user branch sets jobView visible again, since a row recycled from a group or
            // department has the job hidden.
            itemHolder.jobView.setVisibility(View.VISIBLE);
            itemHolder.jobView.setText(user.getJobTitle());
        } else if (GroupObj.isValidGroup(group)) {
            itemHolder.initialView.setVisibility(View.INVISIBLE);
            itemHolder.avatar.setVisibility(View.VISIBLE);
            itemHolder.jobView.setVisibility(View.INVISIBLE);
            itemHolder.name.setText(group.getFullName());
            // A group without an avatar falls back to the group icon.
            if (!TextUtils.isEmpty(group.getAvatar()))
                super.getBitmap(ImageUtil.getImageUrl(group.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL), itemHolder.avatar, "avatar");
            else
                itemHolder.avatar.setImageResource(R.drawable.contacts_icon_group);
        } else if (DepartObj.isValidDepart(depart)) {
            String dname = depart.getFullName();
            itemHolder.name.setText(dname);
            // A department shows a text initial in place of an image.
            itemHolder.initialView.setVisibility(View.VISIBLE);
            itemHolder.avatar.setVisibility(View.INVISIBLE);
            itemHolder.jobView.setVisibility(View.INVISIBLE);
            // Checked after trimming, so a name of only spaces shows the fallback.
            if (dname.trim().length() > 0) {
                // For example, the name " Sales " is trimmed to "Sales", giving the initial "S".
                String init = String.valueOf(dname.trim().charAt(0));
                itemHolder.initialView.setText(init);
            } else {
                itemHolder.initialView.setText("部");
            }
        } else {
            itemHolder.name.setText("");
            itemHolder.jobView.setVisibility(View.INVISIBLE);
            itemHolder.initialView.setVisibility(View.INVISIBLE);
            itemHolder.avatar.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ItemHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView jobView;
        TextView initialView;
    }
}
