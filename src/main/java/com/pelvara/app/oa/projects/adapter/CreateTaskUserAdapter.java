/*
 * Backs a list of chosen users with a fixed "add" cell at position 0, followed by one cell per
 * user. setUserList replaces the shown users and refreshes the view. getView binds each user's
 * avatar, name and a tap that opens their detail screen. Tapping the add cell opens the multi-user
 * picker, seeded with the constructor's candidate members and the ids of the users already shown.
 * The picker's outcome is handed to the stored callback, so the cells only change after
 * setUserList is called again.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建项目里面的UserAdapter
 */
public class CreateTaskUserAdapter extends ImageListCacheAdapter {
    private LayoutInflater layoutInflater;

    /**
     * Users drawn after the add cell: position p (p >= 1) shows userList.get(p - 1). setUserList
     * stores the caller's list itself, not a copy.
     */
    private ArrayList<UserObj> userList = new ArrayList<>();

    /**
     * Candidate users for the picker. They are copied once in the constructor, so later changes to
     * the caller's list are not seen here.
     */
    private ArrayList<UserObj> members = new ArrayList<>();
    /**
     * Cap on getCount that includes the add cell. The default means no cap.
     */
    public int mnMaxDisplayNum = Integer.MAX_VALUE;

    private ContactBookParam.SelectCallback mSelect;

    public CreateTaskUserAdapter(Activity mContext, List<UserObj> mData, ContactBookParam.SelectCallback mSelect) {
        super(mContext);
        this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mData must be non-null, since addAll throws on null.
        this.members.addAll(mData);
        this.mSelect = mSelect;
    }

    public ArrayList<UserObj> getUserList() {
        return this.userList;
    }

    public void setUserList(ArrayList<UserObj> datas) {
        // A null argument becomes an empty list, so getCount and extractIds never see null.
        if (datas == null) datas = new ArrayList<>();
        this.userList = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add entry, then capped. With 3 users and mnMaxDisplayNum 3 this
        // gives 3, so the last user is not drawn. With a cap of 0, not even the add cell appears.
        int ment = userList.size() + 1;
        if (ment >= mnMaxDisplayNum) {
            ment = mnMaxDisplayNum;
        }
        return ment;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the user.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreateTaskViewHolder holder;
        holder = new CreateTaskViewHolder();
        // A fresh view is inflated on every call instead of reusing convertView. This way the
        // INVISIBLE name and click listener set for the add cell never carry over to a user cell.
        convertView = layoutInflater.inflate(R.layout.item_project_user, parent, false);

        holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.user_photo);
        holder.name = (TextView) convertView.findViewById(R.id.user_name);

        convertView.setTag(holder);
        if (position > 0) {

            // Shifted by one because position 0 is the add cell. A null entry leaves the inflated
            // layout with no name and no click handler.
            final UserObj user = userList.get(position - 1);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    getBitmap(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL), holder.photo, "avatar");
                } else {
                    // Users without an avatar get a fixed local resource image instead of a loaded
                    // one.
                    holder.photo.setImageURI(Uri.parse("res:///2130839187"));
                }
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserContactDetailActivity.runActivity(mContext, user.getSId());
                    }
                });
                holder.name.setText(user.getFullName());
            }
        } else {
            holder.name.setVisibility(View.INVISIBLE);
            holder.photo.setImageURI(Uri.parse("res:///2130838848"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加用户", mSelect);

                    // sourceItems is set only when there are candidates. Otherwise it keeps
                    // whatever buildMultiUserSelectParam gave it.
                    if (!members.isEmpty()) {
                        param.sourceItems = new ArrayList<>(members.size());
                        param.sourceItems.addAll(members);
                    }
                    // Ids of the users currently shown go into selectedIds, and the adapter itself
                    // changes only after setUserList is called.
                    param.selectedIds = Contact.extractIds(userList);
                    ContactBookActivity.runActivity(mContext, param);

                }
            });
        }
        return convertView;
    }

    private static class CreateTaskViewHolder {
        private SimpleDraweeView photo;
        private TextView name;
    }
}
