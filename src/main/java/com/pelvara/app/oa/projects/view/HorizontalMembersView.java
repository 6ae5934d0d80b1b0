/*
 * Shows a horizontally scrolling row of member tiles, each an avatar over a name, with an optional
 * "add" tile first. setMembers rebuilds the whole row on every call from the list it is given. The
 * add tile opens the contact picker with the current members preselected and the current user also
 * marked gray. Tapping a member's photo reports that member's id through the result callback. All
 * tiles live in one inner LinearLayout, which is created once in init.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class HorizontalMembersView extends HorizontalScrollView {
    /**
     * HorizontalScrollView accepts a single direct child, so every tile is added to this layout
     * and never to the scroll view itself.
     */
    private LinearLayout mContainer;
    private LayoutInflater mInflater;

    public HorizontalMembersView(Context context) {
        super(context);
        init();
    }

    public HorizontalMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        int px = AndroidUtils.dipToPx(16.0F);
        // Side padding is 16dp converted to px. It is subtracted before the item width is
        // computed, so the tiles fill the space between the two paddings.
        mContainer.setPadding(px, 0, px, 0);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);

        mInflater = LayoutInflater.from(getContext());
    }

    public void setMembers(boolean isAddMember, final List<UserMeta> users, final ContactBookParam.SelectCallback selectCallback, final String title, final ResultCallback<String> callback) {
        // The old tiles are dropped first, so repeated calls replace the row rather than append to
        // it.
        mContainer.removeAllViews();
        if (users == null || users.isEmpty()) {
            // A null or empty list leaves the row empty, without even the add tile.
            return;
        }

        // Example: 3 users with isAddMember gives 4 tiles. Index 0 is the add tile and indices 1
        // to 3 map to users 0 to 2.
        final int count = isAddMember ? users.size() + 1 : users.size();
        // Each item gets one sixth of the inner width. For example, a measured width of 1080 with
        // 48px of padding on each side gives (1080-96)/6 = 164px. Called before layout,
        // getMeasuredWidth() is 0, so the screen width is used instead.
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (width - mContainer.getPaddingLeft() - mContainer.getPaddingRight()) / 6;
        SimpleDraweeView userPhoto;
        TextView userName;
        for (int i = 0; i < count; i++) {
            // The container is passed so the item's XML layout params resolve, but attachToRoot is
            // false because the tile is added below with its own fixed width.
            View itemView = mInflater.inflate(R.layout.item_project_user, mContainer, false);
            userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.user_photo);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            if (isAddMember && i <= 0) {
                // INVISIBLE keeps the name's space, so the add tile stays as tall as the member
                // tiles.
                userName.setVisibility(INVISIBLE);
                userPhoto.setImageURI(Uri.parse("res:///2130838848"));
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(title, selectCallback);
                        // users is the list captured from the call and read when the click
                        // happens. Each member id goes into selectedIds, and the current user's id
                        // also goes into selectedGrayIds.
                        param.selectedIds = new ArrayList<>(users.size());
                        param.selectedGrayIds = new ArrayList<>(users.size());
                        for (UserMeta userMeta : users) {
                            // The match is a string comparison of the member id with the current
                            // user's numeric id turned to text.
                            if (TextUtils.equals(userMeta.id, String.valueOf(ContactManager.getCurrentUserIdLong()))) {
                                param.selectedGrayIds.add(StringUtils.toLong(userMeta.id));
                            }
                            param.selectedIds.add(StringUtils.toLong(userMeta.id));
                        }
                        ContactBookActivity.runActivity(getContext(), param);
                    }
                });
            } else {
                final UserMeta meta = users.get(isAddMember ? i - 1 : i);
                // For a null entry the tile is still added, but with no photo, no name and no
                // click handler.
                if (meta != null) {
                    if (!TextUtils.isEmpty(meta.avatar)) {
                        userPhoto.setImageURI(ImageUtil.getImageUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    } else {
                        userPhoto.setImageURI(Uri.parse("res:///2130839187"));
                    }
                    // The listener is on the photo only, so tapping the name does nothing.
                    // callback must be non-null once a photo is tapped, because it is called
                    // without a check.
                    userPhoto.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.callback(meta.id);
                        }
                    });
                    userName.setText(meta.fullname);
                }
            }
            // Each tile gets the fixed itemWidth, so about six fit on screen and any more scroll.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mContainer.addView(itemView, param);
        }
    }
}
