/*
 * Shows an editable, scrolling list of approver rows above an optional create row. addApprover
 * inflates a row for a contact, inserts it after the existing approvers, and appends the view and
 * the contact to two parallel lists. A row's delete button removes it from the container and both
 * lists and renumbers all titles; tapping a row's title reports its current position to the
 * ApproverClickListener. changeApprover replaces the contact and shown name at a position, and the
 * create row is inflated the first time setOnCreateClickListener is called.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.ChineseNumberUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.contact.Contact;

import java.util.LinkedList;
import java.util.List;

/**
 * 添加审批流程view
 */

public class AddApprovalFlowView extends ScrollView {
    private LinearLayout mContainer;
    private View mCreateView;
    private ApproverClickListener mChangeListener;

    public interface ApproverClickListener {
        /**
         * 经办人被点击
         * @param index 经办人的索引号
         */
        void onApproverClick(int index);
    }

    /**
     * These are parallel lists: position i in both belongs to the same row, and every add and
     * delete updates both.
     */
    private List<View> mApproverViews = new LinkedList<>();
    private List<Contact> mApprovers = new LinkedList<>();

    public AddApprovalFlowView(Context context) {
        super(context);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The container is the scroll view's single child and holds every row.
        addView(mContainer, param);
    }

    private void addCreateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.approval_flow_add_layout, mContainer);
        // The inflated create row is the last child; approvers are inserted before it.
        mCreateView = mContainer.getChildAt(mContainer.getChildCount() - 1);
    }

    public void setOnCreateClickListener(View.OnClickListener listener) {
        if (mCreateView == null) {
            addCreateView();
        }
        mCreateView.setOnClickListener(listener);
    }

    public void setOnChangeClickListener(ApproverClickListener listener) {
        mChangeListener = listener;
    }

    public void changeApprover(Contact contact, int index) {
        // An index at or beyond the list size is ignored; a negative one makes the list throw.
        if (index < mApprovers.size()) {
            mApprovers.remove(index);
            mApprovers.add(index, contact);
            View mItemView = mApproverViews.get(index).findViewById(R.id.tv_user_name);
            ((TextView) mItemView).setText(contact.getFullName());
        }
    }

    /**
     * 添加经办人
     */
    public void addApprover(final Contact contact) {
        final View approverView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_approval_flow, null);
        ImageButton btnDelete = (ImageButton) approverView.findViewById(R.id.btn_delete);

        // Captured once: the insertion position before the create row, used for layout only.
        final int childCount = mApproverViews.size();
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainer.removeView(approverView);
                // This removes the first contact equal to this one, and this exact row view.
                mApprovers.remove(contact);
                mApproverViews.remove(approverView);
                resetTitle();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dipToPx(48.0F));
        // Only a row inserted while no approver rows exist gets the rounded background; it is not
        // reassigned when rows are later deleted.
        if (childCount == 0) {
            approverView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_round_bg));
        }

        // Inserting at the approver count keeps the create row last. With two approvers and the
        // create row, the new row goes to index 2 and the create row moves to 3.
        mContainer.addView(approverView, childCount, params);
        mApproverViews.add(approverView);
        mApprovers.add(contact);

        final TextView title = (TextView) approverView.findViewById(R.id.text_title);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChangeListener != null) {
                    // The position is looked up at click time, so it stays correct after earlier
                    // rows are deleted.
                    mChangeListener.onApproverClick(mApproverViews.indexOf(approverView));
                }
            }
        });
        // Titles count from one: the third approver gets index 2, and the number 3 is converted by
        // ChineseNumberUtil.
        String t = getItemTitle(mApprovers.size() - 1);
        title.setText(t);

        TextView approverNameTV = (TextView) approverView.findViewById(R.id.tv_user_name);
        approverNameTV.setText(contact.getFullName());
        approverNameTV.setGravity(Gravity.RIGHT);
    }

    private void resetTitle() {
        for (int i = 0; i < mApproverViews.size(); i++) {
            TextView title = (TextView) mApproverViews.get(i).findViewById(R.id.text_title);
            title.setText(getItemTitle(i));
        }
    }

    private String getItemTitle(int index) {
        String number = ChineseNumberUtil.toChinese(index + 1);
        return "第" + number + "经办人";
    }


    /**
     * Returns the live list, so changes made by the caller change the view's own state.
     */
    public List<Contact> getApprovers() {
        return mApprovers;
    }
}
