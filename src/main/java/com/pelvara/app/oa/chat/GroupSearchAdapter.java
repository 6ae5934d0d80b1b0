/*
 * Backs a list of group members that can be put into a selection mode. getView binds each
 * UserSelectModel row: avatar, name, a blocked marker, a role icon for the group owner, and a
 * checkbox shown only in delete mode. Checkbox taps are only reported to OnCheckListener with the
 * row position. The caller later pushes the chosen state back through onCheckChange, which writes
 * it into the shared data list and refreshes.
 */
package com.pelvara.app.oa.chat;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.UserSelectModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserObj;

import java.util.List;

public class GroupSearchAdapter extends BaseAdapter {

    /**
     * Only read in getView; changing it with setDeleteMode does not refresh, so the caller must
     * call notifyDataSetChanged.
     */
    private boolean mMode = false;

    class ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public CheckBox checkBox;
        public ImageView statusIconView;
        public ImageView roleIconView;
    }

    private List<UserSelectModel> mData;
    private Context mContext;
    /**
     * Compared by value against each row's user id to mark the owner.
     */
    private Long mOwnerId;
    private OnCheckListener mCheckListener;

    public GroupSearchAdapter(@NonNull Context context, @NonNull List<UserSelectModel> data,
                              @Nullable OnCheckListener checkListener, @NonNull Long ownerId) {
        mContext = context;
        mData = data;
        mCheckListener = checkListener;
        mOwnerId = ownerId;
    }

    public void setDeleteMode(boolean mode) {
        mMode = mode;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across data changes.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.groupuser_search_item_layout, parent, false);
            LinearLayout root = (LinearLayout) convertView;
            // Each newly inflated row animates its own layout changes, such as the checkbox
            // appearing or disappearing; LayoutTransition is why Honeycomb is targeted.
            LayoutTransition lt = new LayoutTransition();
            root.setLayoutTransition(lt);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.roleIconView = (ImageView) convertView.findViewById(R.id.user_role_icon);
            holder.statusIconView = (ImageView) convertView.findViewById(R.id.mStatusIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (TextUtils.isEmpty(mData.get(position).user.getAvatar())) {
            // Users without an avatar get a bundled resource image; others get the small-size URL
            // from ImageUtil.
            holder.avatarView.setImageURI(Uri.parse("res:///2130839187"));
        } else {
            holder.avatarView.setImageURI(ImageUtil.getImageUrl(mData.get(position).user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        }
        holder.nameView.setText(mData.get(position).user.getFullName());
        // Looks up the contact on every bind to decide whether the blocked status icon shows.
        UserObj contact = UserObj.fromUserId(mData.get(position).user.getId());
        if (contact.isBlocked()) {
            holder.statusIconView.setVisibility(View.VISIBLE);
        } else {
            holder.statusIconView.setVisibility(View.GONE);
        }
        if (mMode){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
        //checkbox
        UserSelectModel model=mData.get(position);
        holder.checkBox.setChecked(model.isSelect);
        //角色
        holder.roleIconView.setVisibility(model.user != null && mOwnerId.equals(Long.valueOf(model.user.getId())) ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!(model.user != null && mOwnerId.equals(Long.valueOf(model.user.getId()))));

        // The listener is replaced on each bind so a recycled row reports its current position;
        // the checkbox has already toggled itself when its new state is read.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckListener != null && v instanceof CheckBox) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    mCheckListener.onCheck(position, isChecked);
                }
            }
        });
        return convertView;
    }

    public void onCheckChange(UserSelectModel model,boolean isSelect){
        // Matching uses equals, and only the first equal entry is updated; the list is refreshed
        // even when no entry matched.
        if (mData.contains(model)){
            int index=mData.indexOf(model);
            if (index>=0){
                mData.get(index).isSelect=isSelect;
            }
        }
        notifyDataSetChanged();
    }
}
