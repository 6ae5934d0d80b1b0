/*
 * A centred dialog shows a title with the like count above a list of likers, each with name and
 * small avatar. setLikeList replaces the dialog's own copy of the list, refreshes the adapter and
 * rewrites the title. Because the title view only exists after onCreate, updateTitle skips the
 * write until then, and onCreate calls it once to catch up.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.LikeModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the people who liked a follow-up record. The list may be handed over before or after the
 * dialog is shown.
 */
public class LikesDialog extends Dialog {
    /**
     * The dialog's own list. setLikeList copies entries into it, so later edits to the caller's
     * list do not show here.
     */
    private final List<LikeModel> likes = new ArrayList<>();
    private final LikeAdapter adapter = new LikeAdapter();
    /**
     * Null until onCreate runs; updateTitle checks for that.
     */
    private TextView titleView;

    public LikesDialog(Activity activity) {
        super(activity, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_likes);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);
        titleView = (TextView) findViewById(R.id.tv_title);
        ((ListView) findViewById(R.id.lv_likes)).setAdapter(adapter);
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        // Writes the title for a list that was handed over before the dialog was shown, when there
        // was no view to write to.
        updateTitle();
    }

    /**
     * A null list clears the likes, so the title then shows a count of 0.
     */
    public void setLikeList(List<LikeModel> likeList) {
        likes.clear();
        if (likeList != null) {
            likes.addAll(likeList);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        if (titleView != null) {
            // The count comes first, followed by fixed text: three likes give "3" and then that
            // text.
            titleView.setText(likes.size() + "人觉得很赞");
        }
    }

    private class LikeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return likes.size();
        }

        @Override
        public LikeModel getItem(int position) {
            return likes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position serves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is none to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_like_user, parent, false);
            }
            SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.sd_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            LikeModel like = getItem(position);
            // A like without creator info gets a blank name and image. Both have to be cleared, or
            // a reused row would keep the previous liker's.
            if (like.createdByIdInfo != null) {
                name.setText(like.createdByIdInfo.fullname);
                avatar.setImageURI(ImageUtil.getImageUrl(like.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                name.setText("");
                avatar.setImageURI("");
            }
            return convertView;
        }
    }
}
