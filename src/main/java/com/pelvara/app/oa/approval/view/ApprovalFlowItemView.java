/*
 * Shows one approval-flow card that is either selectable or deletable, switched by
 * enterSeletableMode, enterDeletableMode or toggle. setApprovalFlow fills the title through
 * RoleTextView, whose two registered tag parsers turn marked text into image spans, and sets a
 * system or custom badge. In select mode a tap on the card checks it and reports this to the
 * StatusListener. In delete mode the delete button opens a dialog; confirming on a custom flow
 * detaches the card from its parent and then reports the removal. isSystemFlow, set in
 * setApprovalFlow, decides both the dialog wording and whether confirming removes anything.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalFlow;

public class ApprovalFlowItemView extends RelativeLayout {

    /**
     * Codes compared with ApprovalFlow.getType; only TYPE_SYSTEM is tested, so any other value,
     * null included, is shown as custom.
     */
    public static final String TYPE_SYSTEM = "0";
    public static final String TYPE_CUSTOM = "1";

    private ImageButton mBtnDelete;
    private ImageView mImgChecked;
    private TextView mImgType;
    private RoleTextView mTitleLayout;

    private ApprovalFlow mApprovalFlow;
    private StatusListener mStatusListener;

    /**
     * isDeleteMode gates both click handlers; isChecked is reported to the listener on check and
     * on removal.
     */
    private boolean isSystemFlow;
    private boolean isDeleteMode;
    private boolean isChecked;

    public ApprovalFlowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ApprovalFlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApprovalFlowItemView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout is inflated straight into this view, so the findViewById lookups below search
     * this card's own children.
     */
    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.item_approval_flow, this);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.approval_element_round_bg);
        mBtnDelete = (ImageButton) findViewById(R.id.btn_delete);
        mImgType = (TextView) findViewById(R.id.img_flow_type);
        mTitleLayout = (RoleTextView) findViewById(R.id.approval_flow_layout);
        mTitleLayout.addTagParser(new MRTagParser(getContext()));
        mTitleLayout.addTagParser(new RedTagParser(getContext()));
        mImgChecked = (ImageView) findViewById(R.id.img_checked_type);

        // A tap can only set checked to true, never back to false; in delete mode taps on the card
        // body do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode) {
                    setChecked(true);
                }
            }
        });

        mBtnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteMode) {
                    showDeleteDialog();
                }
            }
        });
    }

    /**
     * System flows get a notice with an empty positive label and a single confirm button; custom
     * flows get a yes/no question. The positive callback checks isSystemFlow again, so only a
     * custom flow can be removed.
     */
    private void showDeleteDialog() {
        String title = isSystemFlow ? "系统审批流不可删除" : "是否删除该审批流？";
        String positiveText = isSystemFlow ? "" : "是";
        String negativeText = isSystemFlow ? "确定" : "否";

        new MaterialDialog
                .Builder(getContext())
                .content(title)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (!isSystemFlow) {
                            onItemRemoved();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * A null flow is ignored and the earlier flow, title and badge stay as they were. The type
     * check uses the constant's equals, so a null type does not throw and falls into the custom
     * branch.
     */
    public void setApprovalFlow(ApprovalFlow flow) {
        if (flow == null) {
            return;
        }
        mApprovalFlow = flow;
        mTitleLayout.setRoleText(flow.getNewTitle());
        isSystemFlow = TYPE_SYSTEM.equals(flow.getType());
        if (isSystemFlow) {
            mImgType.setVisibility(VISIBLE);
            mImgType.setText("系统");
            mImgType.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.approval_flow_status_system_bg));
        } else {
            mImgType.setVisibility(VISIBLE);
            mImgType.setText("自定义");
            mImgType.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.approval_flow_status_customer_bg));
        }
    }

    /**
     * Updates the icon and notifies the listener on every call, even when the state does not
     * change, so each tap in select mode reports true again.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked) {
            mImgChecked.setImageResource(R.drawable.contacts_icon_select_pressed);
        } else {
            mImgChecked.setImageResource(R.drawable.contacts_icon_select_normal);
        }
        if (mStatusListener != null) {
            mStatusListener.onItemChecked(this, mApprovalFlow, checked);
        }
    }

    public ApprovalFlow getApprovalFlow() {
        return mApprovalFlow;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Shows the delete button in place of the check mark; isChecked is left unchanged.
     */
    public void enterDeletableMode() {
        mBtnDelete.setVisibility(View.VISIBLE);
        mImgChecked.setVisibility(View.GONE);
        isDeleteMode = true;
    }

    public void enterSeletableMode() {
        mBtnDelete.setVisibility(View.GONE);
        mImgChecked.setVisibility(View.VISIBLE);
        isDeleteMode = false;
    }

    /**
     * Flips between the two modes according to isDeleteMode.
     */
    public void toggle() {
        if (isDeleteMode) {
            enterSeletableMode();
        } else {
            enterDeletableMode();
        }
    }

    public void setOnItemStatusListener(StatusListener listener) {
        mStatusListener = listener;
    }

    /**
     * The card is detached first, then the listener gets the flow and whether it was checked, so
     * the listener can react to a selected flow being removed.
     */
    private void onItemRemoved() {
        ViewParent viewGroup = getParent();
        if (viewGroup instanceof ViewGroup) {
            ((ViewGroup) viewGroup).removeView(this);
        }
        if (mStatusListener != null) {
            mStatusListener.onItemRemoved(this, mApprovalFlow, isChecked);
        }
    }

    public interface StatusListener {
        void onItemRemoved(ApprovalFlowItemView itemView, ApprovalFlow flow, boolean isChecked);

        void onItemChecked(ApprovalFlowItemView itemView, ApprovalFlow flow, boolean isChecked);
    }

    /**
     * Handles text between <MR> and </MR>: it draws the text in a label-backed TextView, turns
     * that view into a bitmap, and wraps it in a bottom-aligned ImageSpan.
     */
    public static class MRTagParser implements RoleTextView.TagParser {
        private Context context;

        public MRTagParser(Context context) {
            this.context = context;
        }

        @Override
        public String getEndTag() {
            return "</MR>";
        }

        @Override
        public String getStartTag() {
            return "<MR>";
        }

        @Override
        public CharacterStyle createSpan(String text) {
            TextView t = new TextView(context);
            t.setGravity(Gravity.CENTER_VERTICAL);
            t.setBackgroundResource(R.drawable.label_bg);
            t.setTextColor(Color.parseColor("#20d152"));
            t.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // setPadding takes raw pixels, so 22 px is added on each side whatever the screen
            // density.
            t.setPadding(22, 0, 22, 0);
            t.setText(text);
            Bitmap bmp = RoleTextView.convertViewToBitmap(t);
            ImageSpan imageSpan = null;
            // If the bitmap comes back recycled, no span is made and null is returned; drawable
            // bounds use the TextView's width and height as they are after the conversion.
            if (!bmp.isRecycled()) {
                Drawable drawable = new BitmapDrawable(bmp);
                drawable.setBounds(0, 0, t.getWidth(), t.getHeight());
                imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            }
            return imageSpan;
        }
    }

    /**
     * Handles text between <red> and </red> the same way as MRTagParser, but with no background
     * drawable or padding and a different text colour.
     */
    public static class RedTagParser implements RoleTextView.TagParser {
        private Context context;

        public RedTagParser(Context context) {
            this.context = context;
        }

        @Override
        public String getEndTag() {
            return "</red>";
        }

        @Override
        public String getStartTag() {
            return "<red>";
        }

        @Override
        public CharacterStyle createSpan(String text) {
            TextView t = new TextView(context);
            t.setGravity(Gravity.CENTER_VERTICAL);
            t.setTextColor(Color.parseColor("#ff662b"));
            t.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            t.setText(text);
            Bitmap bmp = RoleTextView.convertViewToBitmap(t);
            ImageSpan imageSpan = null;
            if (!bmp.isRecycled()) {
                Drawable drawable = new BitmapDrawable(bmp);
                drawable.setBounds(0, 0, t.getWidth(), t.getHeight());
                imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            }
            return imageSpan;
        }
    }

}
