/*
 * Static view helpers for contact screens: loading an avatar into a SimpleDraweeView from a
 * Contact or a UserMeta, and wiring a double-click on one view to scroll another back to its
 * start.
 */
package com.lanritor.contact;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.DoubleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;

public class ContactViews {

    public static void loadAvatar(SimpleDraweeView image, Contact contact) {
        if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
            image.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            image.setImageURI(Uri.parse("res:///" + R.drawable.man100));
        }
    }
    
    public static void loadAvatar(SimpleDraweeView image, UserMeta um) {
        if (um != null && !TextUtils.isEmpty(um.avatar)) {
            image.setImageURI(ImageUtil.getImageUrl(um.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            image.setImageURI(Uri.parse("res:///" + R.drawable.man100));
        }
    }

    /**
     * Does nothing when either view is null; the double-click scrolls a ScrollView to 0,0, selects
     * row 0 of a ListView or scrolls a RecyclerView to position 0, and ignores any other view
     * type.
     */
    public static void bindScrollToTop(View viewPoster, final View target) {
        if (viewPoster == null || target == null) {
            return;
        }

        viewPoster.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (target instanceof ScrollView) {
                    ScrollView sv = (ScrollView) target;
                    sv.scrollTo(0, 0);
                } else if (target instanceof ListView) {
                    ListView sv = (ListView) target;
                    sv.setSelection(0);
                } else if (target instanceof RecyclerView) {
                    RecyclerView sv = (RecyclerView) target;
                    sv.scrollToPosition(0);
                }
            }
        });
    }
}
