/*
 * Fills the parent's mContainer with one row of name tags for a task's responsible people.
 * Completed users come first in a filled style, and uncompleted users follow in grey. update
 * copies both lists, treating null as empty, and rebuilds the row; with no users a grey
 * placeholder prompt is shown instead. Names that do not fit the measured width are cut off, and a
 * single "more" icon takes their place.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class TaskItemPrincipalView extends TaskItemView {

    private int mHorizontalSpace;
    private int mEmptyTagWidth;
    private int mMoreSize;

    private ArrayList<UserMeta> mCompletedUser = new ArrayList<>();
    private ArrayList<UserMeta> mUncompletedUser = new ArrayList<>();

    public TaskItemPrincipalView(Context context) {
        super(context);
        init();
    }

    public TaskItemPrincipalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemPrincipalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Pixel sizes: an 8dp gap between tags, 16dp for a tag's left plus right padding, and 22dp
        // kept free for the more icon.
        mHorizontalSpace = AndroidUtils.dipToPx(8f);
        mEmptyTagWidth = AndroidUtils.dipToPx(16f);
        mMoreSize = AndroidUtils.dipToPx(22f);
    }

    public void update(List<UserMeta> completedUsers, List<UserMeta> uncompletedUsers) {
        mCompletedUser.clear();
        mUncompletedUser.clear();
        if (completedUsers != null) {
            mCompletedUser.addAll(completedUsers);
        }
        if (uncompletedUsers != null) {
            mUncompletedUser.addAll(uncompletedUsers);
        }
        updateView();
    }

    private void updateView() {
        mContainer.removeAllViews();
        if (mCompletedUser.isEmpty() && mUncompletedUser.isEmpty()) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(14f);
            textView.setTextColor(getResources().getColor(R.color.color_999999));
            textView.setText("选择负责人");
            mContainer.addView(textView);
        } else {
            drawTags();
        }
    }

    private void drawTags() {
        // Before layout the measured width is 0, so the very first tag already becomes the more
        // icon.
        int containerWidth = mContainer.getMeasuredWidth();
        float usedWidth = mContainer.getPaddingLeft() + mContainer.getPaddingRight();
        ArrayList<UserMeta> users = new ArrayList<>(mCompletedUser.size() + mUncompletedUser.size());
        users.addAll(mCompletedUser);
        users.addAll(mUncompletedUser);

        // Counts the tags already placed across both lists, so the first mCompletedUser.size()
        // tags get the completed style.
        int completedUserCount = 0;
        for (UserMeta userMeta : users) {
            TextView tagView = getTagView(completedUserCount < mCompletedUser.size());
            tagView.setText(userMeta.fullname);

            // The estimated tag width is the text width plus its horizontal padding, plus the gap
            // for every tag but the first.
            float itemWidth = tagView.getPaint().measureText(userMeta.fullname) + mEmptyTagWidth
                    + (completedUserCount > 0 ? mHorizontalSpace : 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (completedUserCount > 0) {
                params.leftMargin = mHorizontalSpace;
            }
            // Example at 1px per dp, width 300, zero padding and three 80px names: the first tag
            // needs 96, and 96+22 fits, so 96 is used; the second needs 104, and 200+22 fits, so
            // 200 is used; the third is last, so no room is kept for the icon, but 200+104 exceeds
            // 300, so it becomes the more icon and the loop stops.
            boolean needShowMore = completedUserCount < users.size() - 1 && (containerWidth <= (usedWidth + itemWidth + mMoreSize));
            if (needShowMore || (containerWidth <= (usedWidth + itemWidth))) {
                // The tag keeps its margin but loses its text and padding, so only the icon
                // background shows.
                tagView.setText("");
                tagView.setPadding(0, 0, 0, 0);
                tagView.setBackgroundResource(R.drawable.icon_task_principal_tags_more);
                mContainer.addView(tagView, params);
                break;
            } else {
                mContainer.addView(tagView, params);
                usedWidth += itemWidth;
                completedUserCount++;
            }
        }
    }
    private TextView getTagView(boolean completed) {
        TextView textView = new TextView(getContext());
        textView.setPadding(AndroidUtils.dipToPx(8f), AndroidUtils.dipToPx(5f), AndroidUtils.dipToPx(8f), AndroidUtils.dipToPx(5f));
        textView.setTextSize(14f);
        if (completed) {
            textView.setBackgroundResource(R.drawable.bg_task_principal_completed);
            textView.setTextColor(0xFFFFFFFF);
        } else {
            textView.setBackgroundResource(R.drawable.bg_task_principal_uncompleted);
            textView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        return textView;
    }
}
