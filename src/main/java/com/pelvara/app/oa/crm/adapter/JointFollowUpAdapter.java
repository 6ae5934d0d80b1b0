/*
 * Shows the joint follow-up people of a record as tiles, optionally led by two action tiles. When
 * canModify is true, position 0 opens the contact book to add people, position 1 toggles
 * editStatus, and each later position shows userList entry position minus 2; otherwise positions
 * map straight onto userList. editStatus is shared state: it decides whether person tiles show a
 * delete icon, and every tap that changes it calls notifyDataSetChanged so all tiles rebind.
 * Picked ids go out through PrincipalListener.onPrincipalsSelected without touching userList, a
 * delete removes the entry from userList before onPrincipalRemoved, and photo taps go to
 * PrincipalClickListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class JointFollowUpAdapter extends ImageListCacheAdapter {

    private LayoutInflater layoutInflater;

    private PrincipalListener listener;
    private PrincipalClickListener mPrincipalClickListener;

    public void setListener(PrincipalListener listener) {
        this.listener = listener;
    }

    public void setOnPrincipalClickListener(PrincipalClickListener principalClickListener){
        this.mPrincipalClickListener = principalClickListener;
    }

    /**
     * When true, person tiles show their delete icon and a tap on the add tile only leaves this
     * mode.
     */
    public boolean editStatus;
    /**
     * Read by getCount; true adds the two action tiles at positions 0 and 1.
     */
    public boolean canModify;

    // 联合跟进人列表
    private ArrayList<PrincipalModel> userList;
    /**
     * Set by setOwner; its id heads the pre-selected ids handed to the contact book.
     */
    private UserMeta mOwner;

    public JointFollowUpAdapter(Activity context) {
        super(context);

        layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<PrincipalModel> getUserList() {
        return userList;
    }

    /**
     * The list is stored by reference, so a delete tap also removes the entry from the caller's
     * list; a null list makes getCount return 0.
     */
    public void setUserList(ArrayList<PrincipalModel> userList) {
        this.userList = userList;
    }

    public void setOwner(UserMeta mOwner) {
        this.mOwner = mOwner;
    }

    @Override
    public int getCount() {
        // Example: three people give 5 rows with canModify (two action tiles plus three people)
        // and 3 rows without.
        if (userList != null) {
            if (canModify)
                return userList.size() + 2;
            else
                return userList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as item and id; getView looks the person up in userList
        // instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        SimpleDraweeView photoView;
        TextView nameView;
        ImageView deleteView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holders are made once per inflated view and kept in its tag, so recycled views skip
        // findViewById.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_joint_follow_up_user,
                    parent, false);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.user_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.image_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This holds only when canModify is true, since getCount adds 2 in no other case.
        if (getCount() == userList.size() + 2) {
            if (position == 0 || position == 1) {
                holder.deleteView.setVisibility(View.GONE);
                // INVISIBLE keeps the name's space in the layout while hiding any text left from a
                // recycled person tile.
                holder.nameView.setVisibility(View.INVISIBLE);
                // A recycled person tile carries a photo click listener, cleared here so tapping
                // an action tile never reports a principal.
                holder.photoView.setOnClickListener(null);
                holder.photoView.setClickable(false);

                if (position == 0) {
                    holder.photoView.setImageURI(Uri.parse("res:///2130839502"));
                    // 点击选择联合跟进
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In edit mode the add tile acts as a done button: the tap leaves edit
                            // mode and rebinds instead of opening the picker.
                            if (editStatus) {
                                editStatus = false;
                                notifyDataSetChanged();
                            } else {
                                // Owner id first, then every listed person's id, each converted
                                // from its string id with StringUtils.toLong.
                                ArrayList<Long> preSelectedIds = new ArrayList<>();
                                if (mOwner != null) {
                                    preSelectedIds.add(StringUtils.toLong(mOwner.id));
                                }
                                for (PrincipalModel model : userList) {
                                    // Entries without principalIdInfo are skipped, as when binding.
                                    if (model == null || model.principalIdInfo == null) {
                                        continue;
                                    }
                                    preSelectedIds.add(StringUtils.toLong(model.principalIdInfo.id));
                                }
                                ContactBookParam contactBookParam = ContactBookParam.buildMultiUserSelectParam("选择联合跟进人", new ContactBookParam.SelectCallback() {
                                    @Override
                                    public boolean onSelect(List<Long> ids, int role) {
                                        // The chosen ids are forwarded as they come; userList
                                        // stays unchanged here, so updating it is left to the
                                        // listener.
                                        if (JointFollowUpAdapter.this.listener != null) {
                                            JointFollowUpAdapter.this.listener.onPrincipalsSelected(ids);
                                        }
                                        return true;
                                    }
                                });
                                contactBookParam.selectedGrayIds = preSelectedIds;
                                ContactBookActivity.runActivity(mContext, contactBookParam);
                            }
                        }
                    });
                } else {
                    holder.photoView.setImageURI(Uri.parse("res:///2130839503"));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editStatus = !editStatus;
                            notifyDataSetChanged();
                        }
                    });
                }
            } else
                updateContactView(holder, position - 2);
        } else {
            updateContactView(holder, position);
        }
        return convertView;
    }

    private void updateContactView(ViewHolder holder, int position) {
        // Out-of-range or null entries leave the recycled tile's views as they were.
        if (position >= 0 && position < userList.size()) {
            final PrincipalModel principal = userList.get(position);
            if (principal != null) {
                if (editStatus)
                    holder.deleteView.setVisibility(View.VISIBLE);
                else
                    holder.deleteView.setVisibility(View.GONE);

                if (principal.principalIdInfo != null && !TextUtils.isEmpty(principal.principalIdInfo.avatar)) {
                    getBitmap(ImageUtil.getImageUrl(principal.principalIdInfo
                            .avatar, ImageUtil.ImageType.IAMGAE_SMALL), holder.photoView, "avatar");
                } else {
                    holder.photoView.setImageURI(Uri.parse("res:///2130839187"));
                }
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPrincipalClickListener != null){
                            mPrincipalClickListener.onPrincipalClick(principal);
                        }
                    }
                });
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(
                        principal.principalIdInfo == null ? "" : principal.principalIdInfo.fullname);
                // 提交协作移除
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (JointFollowUpAdapter.this.listener != null) {
                            // modifiedList is the same object as userList, so the entry leaves the
                            // adapter's own data before the listener runs; nothing is removed when
                            // no listener is set, and no refresh is triggered here.
                            ArrayList<PrincipalModel> modifiedList = userList;
                            modifiedList.remove(principal);
                            JointFollowUpAdapter.this.listener.onPrincipalRemoved(modifiedList, principal);
                        }
                    }
                });
            }
        }
    }

    public interface PrincipalListener {

        void onPrincipalRemoved(ArrayList<PrincipalModel> list, PrincipalModel principal);

        void onPrincipalsSelected(List<Long> ids);
    }

    public interface PrincipalClickListener{
        void onPrincipalClick(PrincipalModel principal);
    }
}
