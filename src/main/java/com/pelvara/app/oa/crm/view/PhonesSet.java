/*
 * A vertical list of editable phone rows, each inflated from the same row layout and tracked in
 * childViews in display order. Callers load numbers with setCreatedPhones and read them back as
 * one comma-joined string with getCreatedPhones. While editing, typing into the last row appends a
 * fresh blank row until mPhonesLimit is reached, and emptying any other row removes it with a
 * slide-out animation. After each removal, the rows are renumbered and only the first row shows
 * the required marker. The verify methods check the typed values and show a toast when one fails.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.selectitem.EditableItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhonesSet extends LinearLayout implements EditableItem {
    /**
     * Numbers last passed to setCreatedPhones with empty entries dropped; initView builds one row
     * per entry.
     */
    private List<String> createdPhones = new ArrayList<>();
    /**
     * Row views in display order; titles and the required marker are derived from each row's index
     * here.
     */
    private List<View> childViews = new ArrayList<>();
    private boolean isRequire;
    private boolean isEditable;
    private OnPhoneItemEventListener mListener;
    private Drawable drawableAdd, drawableDelete;
    /**
     * Upper bound on rows; -1 (the XML default) and Integer.MAX_VALUE both leave it unbounded in
     * practice.
     */
    private int mPhonesLimit = Integer.MAX_VALUE;
    /**
     * -1 means no input type was requested; any other value is applied to every row created
     * afterwards.
     */
    private int mInputType = -1;
    private String mDigits;//限制输入key

    public PhonesSet(Context context) {
        super(context);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);
        init();
    }

    public PhonesSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CrmPhonesSet);
        isRequire = ta.getBoolean(0, false);
        // Index 1 of the styleable is read as the row limit; a missing attribute gives -1, treated
        // as unlimited.
        mPhonesLimit = ta.getInt(1, -1);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);
        ta.recycle();
        init();
    }


    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView();
    }

    /**
     * Assumes the layout has no children yet, so getChildAt(i) is the row just inflated for phone
     * i. Example: limit 3 and phones ["a","b"] give filled rows 1 and 2, then a blank row 3,
     * because 3 > 2; with three phones no blank row is added.
     */
    private void initView() {
        for (int i = 0; i < createdPhones.size(); i++) {
            inflate(getContext(), R.layout.contact_phone_item2, this);
            View itemView = getChildAt(i);
            childViews.add(itemView);
            inputPhone(itemView, createdPhones.get(i));
            if (mInputType != -1) {
                ((EditText) itemView.findViewById(R.id.edit_phone)).setInputType(mInputType);
            }
        }
        refreshTitle();

        //  添加初始number的最后一位
        if (mPhonesLimit > childViews.size() || mPhonesLimit == -1) {
            inflate(getContext(), R.layout.contact_phone_item2, this);
            View itemView = getChildAt(getChildCount() - 1);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.edit_title);
            tvTitle.setText("电话" + (childViews.size() + 1));
            childViews.add(itemView);
            if (mInputType != -1) {
                ((EditText) itemView.findViewById(R.id.edit_phone)).setInputType(mInputType);
            }
        }
        // Runs last so every row, including the trailing blank one, gets its handlers and
        // visibility.
        setEditable(isEditable);
    }

    /**
     * 为每个子view赋值手机号
     */
    public void inputPhone(View itemView, String text) {
        // Writes the number into both the editable field and the read-only label, so the row shows
        // it in either mode.
        EditText tvPhone = (EditText) itemView.findViewById(R.id.edit_phone);
        tvPhone.setText(text);
        TextView tvInfo = (TextView) itemView.findViewById(R.id.tv_phone);
        tvInfo.setText(text);
    }

    /**
     * 当默认set的电话数量大于限制数量时,需要截掉超出的
     */
    public void correctPhones() {
        // Trims to the first mPhonesLimit phones and rebuilds the rows. With the default -1
        // nothing happens.
        if (mPhonesLimit != -1 && createdPhones.size() > mPhonesLimit) {
            List<String> _phones = new ArrayList<>(mPhonesLimit);
            // Keeps the first mPhonesLimit entries in their original order.
            for (int i = 0; i < mPhonesLimit; i++) {
                _phones.add(createdPhones.get(i));
            }
            setCreatedPhones(_phones);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.isEditable = editable;
        // Works from the layout's children rather than childViews; both hold the same rows in the
        // same order.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            setChildEditable(editable, itemView, i);
        }
    }

    /**
     * Wires the delete icon, visibility and click handlers for one row. A TextWatcher is added
     * only the first time the row is made editable, so repeated setEditable(true) calls keep a
     * single watcher on the same EditText.
     */
    private void setChildEditable(boolean editable, final View child, int position) {
        final EditText phoneEdit = (EditText) child.findViewById(R.id.edit_phone);
        // A row that already has text gets the delete icon now; an empty row keeps whatever icon
        // it had until the watcher changes it.
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            final ImageView deleteImg = (ImageView) child.findViewById(R.id.deleteImg);
            deleteImg.setImageDrawable(drawableDelete);
            deleteImg.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    deletePhoneItem(child);
                }
            });
        }
        if (editable) {
            phoneEdit.setVisibility(VISIBLE);

            // The view tag on the EditText, keyed by its own id, marks that a watcher is already
            // attached.
            if (phoneEdit.getTag(R.id.edit_phone) == null) {
                phoneEdit.setTag(R.id.edit_phone, Boolean.TRUE);
                setListenerEvent(child, position);
            }
        } else {
            phoneEdit.setVisibility(GONE);
        }

        // Click and long-click are reassigned on every call, so they always forward the row's
        // current text to whatever listener is set at the time.
        child.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener != null) {
                    mListener.onItemClickListener(v, phoneEdit.getText().toString());
                }
            }
        });
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long press is reported as not handled.
                return mListener != null && mListener.onItemLongClickListener(v, phoneEdit.getText().toString());
            }
        });
    }

    public void setPhoneLimit(int limit) {
        mPhonesLimit = limit;
    }


    /**
     * Only the first row carries the required marker, matching refreshTitle.
     */
    public void setRequired(boolean required) {
        this.isRequire = required;
        if (childViews.size() > 0) {
            View itemView = childViews.get(0);
            View rqView = itemView.findViewById(R.id.iv_required);
            rqView.setVisibility(required ? VISIBLE : GONE);
        }
    }

    private void deletePhoneItem(View view) {
        // When only one row is left, it is cleared and switched back to the add icon instead of
        // being removed, so the list never goes empty.
        if (getChildCount() == 1) {
            EditText tvPhone = (EditText) view.findViewById(R.id.edit_phone);
            tvPhone.setText("");
            ImageView deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
            deleteImg.setImageDrawable(drawableAdd);
            View rqView = view.findViewById(R.id.iv_required);
            rqView.setVisibility(isRequire ? VISIBLE : GONE);
            if (mListener != null) {
                mListener.onItemDeleteListener();
            }
        } else {
            removeViewWithAnimation(view);
        }
    }

    /**
     * remove子views后刷新标题
     */
    private void refreshTitle() {
        int count = childViews.size();
        for (int i = 0; i < count; i++) {
            View itemView = childViews.get(i);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.edit_title);
            tvTitle.setText("电话" + (i + 1));
            if (i == 0) {
                View rqView = itemView.findViewById(R.id.iv_required);
                rqView.setVisibility(isRequire ? VISIBLE : GONE);
            }
        }
    }

    /**
     * 滑出动画结束后移除该子view并刷新标题
     */
    private void removeViewWithAnimation(final View view) {
        // Slides the row left by its own width over 300 ms; the row is detached only when the
        // animation ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, -view.getWidth())
                .setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the view from the layout and from childViews together so the two stay
                // aligned before titles are renumbered.
                removeView(view);
                childViews.remove(view);
                refreshTitle();

                if (mListener != null) {
                    mListener.onItemDeleteListener();
                }
                // Runs after the listener so any restored blank row is added once the removal has
                // been reported.
                checkAfterDelete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 删除后若数量比限制少一个且最后一项有内容,则补充一个新增项
     */
    private void checkAfterDelete() {
        // Covers the case where deleting left the list one short of the limit with no blank row.
        // Example: limit 3 and three filled rows; deleting one leaves 2 == 3 - 1 with a filled
        // last row, so a blank row is appended. With limit -1 the size check never matches.
        View itemView = childViews.get(childViews.size() - 1);
        EditText etContent = (EditText) itemView.findViewById(R.id.edit_phone);

        if (childViews.size() == mPhonesLimit - 1) {
            if (!TextUtils.isEmpty(etContent.getText().toString())) {
                addPhoneElement();
            }
        }
    }

    private void setListenerEvent(final View convertView, int position) {
        final EditText etContent = (EditText) convertView.findViewById(R.id.edit_phone);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // A row grows the list only when it is the last child and the limit still
                    // allows another row, so typing in earlier rows never adds rows.
                    if (childViews.indexOf(convertView) == getChildCount() - 1
                            && (mPhonesLimit > childViews.size() || mPhonesLimit == -1)) {
                        addPhoneElement();
                    }
                }
                View itemView = convertView;
                final ImageView deleteImg = (ImageView) itemView.findViewById(R.id.deleteImg);
                if (!TextUtils.isEmpty(s)) {
                    TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_phone);
                    tvInfo.setVisibility(GONE);
                    deleteImg.setImageDrawable(drawableDelete);
                    deleteImg.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            deletePhoneItem(convertView);
                        }
                    });
                } else {
                    // Clearing a row that is not the last one deletes it. Clearing the last row
                    // only switches its icon back to add.
                    int index = childViews.indexOf(convertView);
                    if (index != childViews.size() - 1) {
                        deletePhoneItem(convertView);
                    } else {
                        deleteImg.setImageDrawable(drawableAdd);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void addPhoneElement() {
        // The inflated row is appended to the end, so it is the last child.
        inflate(getContext(), R.layout.contact_phone_item2, this);
        View itemView = getChildAt(getChildCount() - 1);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.edit_title);
        EditText etPhone = (EditText) itemView.findViewById(R.id.edit_phone);
        if (mInputType != -1) {
            etPhone.setInputType(mInputType);
        }
        // Applies the stored digit filter here because setDigits only covered rows that existed
        // when it was called.
        if (!TextUtils.isEmpty(mDigits)) {
            etPhone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        }
        tvTitle.setText("电话" + (childViews.size() + 1));
        childViews.add(itemView);
        setChildEditable(isEditable, itemView, getChildCount() - 1);
    }

    /**
     * Trims each row and skips empty ones, joining the rest with commas; rows " 123 ", "" and
     * "456" give "123,456", and no filled rows give "".
     */
    public String getCreatedPhones() {
        StringBuilder sb = new StringBuilder();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            EditText etContent = (EditText) childView.findViewById(R.id.edit_phone);
            String phone = etContent.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                sb.append(phone).append(',');
            }
        }
        if (!TextUtils.isEmpty(sb.toString()) && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void setCreatedPhones(List<String> phones) {
        createdPhones.clear();
        createdPhones.addAll(phones);
        //删除空的postion
        for (Iterator<String> it = createdPhones.listIterator(); it.hasNext(); ) {
            if (TextUtils.isEmpty(it.next())) {
                it.remove();
            }
        }
        // Views and childViews are cleared before initView, which relies on getChildAt(i) matching
        // phone i.
        removeAllViews();
        childViews.clear();
        initView();
        // Reapplies the stored digit filter to the new rows, since initView does not set it.
        setDigits(mDigits);
    }

    /**
     * 判断必填输入的的信息,若为必填且有一个不为空,则都算是通过
     *
     * @return null表示通过, view表示未通过的控件
     */
    public View verifyRequired() {
        // The check passes as soon as any row has text; it fails only when every row is empty, and
        // then the first row is returned.
        if (isRequire) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = getChildAt(i);
                EditText etContent = (EditText) childView.findViewById(R.id.edit_phone);
                if (!TextUtils.isEmpty(etContent.getText())) {
                    return null;
                }
            }

            if (count > 0) {
                Toast.makeText(getContext(), "电话必填,不能为空", Toast.LENGTH_SHORT).show();
                return getChildAt(0);
            }
        }
        return null;
    }

    /**
     * 手机号限制位数
     */
    public View verifyPhoneLength() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            EditText etContent = (EditText) childView.findViewById(R.id.edit_phone);
            // Whitespace at the ends is not counted, so a value of 31 characters with one trailing
            // space passes.
            if (TextUtils.getTrimmedLength(etContent.getText()) > 30) {
                Toast.makeText(getContext(), "电话字数不能超过30个字符", Toast.LENGTH_SHORT).show();
                return getChildAt(i);
            }
        }

        return null;
    }

    /**
     * 验证电话数据是否合法
     *
     * @return false 为不合法   true为合法
     */
    public boolean verifyPhoneNum() {
        String phone = getCreatedPhones();
        // An empty result still splits into one element, so "" is counted as zero phones. The
        // check uses ">", so with limit 3 exactly three phones are accepted.
        String[] phoneNum = phone.split(",");
        //-1表示没有限制
        if ((TextUtils.isEmpty(phone) ? 0 : phoneNum.length) > mPhonesLimit && mPhonesLimit >= 0) {
            Toast.makeText(getContext(), String.format("最多只能有%s个电话", mPhonesLimit), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * 设置输入的类型(inputType)
     */
    public void setInputType(int inputType) {
        // Looks up the first view in the tree with this id at call time; the stored mInputType is
        // also used by rows inflated later.
        EditText etPhone = (EditText) findViewById(R.id.edit_phone);
        this.mInputType = inputType;
        if (mInputType != -1) {
            etPhone.setInputType(mInputType);
        }
    }

    /**
     * 设置允许输入的字符,只允许输入指定类型
     */
    public void setDigits(String digits) {
        // An empty or null argument leaves the previous filter in place and changes no row.
        if (!TextUtils.isEmpty(digits)) {
            this.mDigits = digits;
            for (View itemView : childViews) {
                EditText etPhone = (EditText) itemView.findViewById(R.id.edit_phone);
                etPhone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
            }
        }
    }


    /**
     * 控制是否可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            ImageView deleteImg = (ImageView) itemView.findViewById(R.id.deleteImg);
            TextView tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);

            // When enabled, the last row's icon shows add if the row is empty and delete
            // otherwise; all other rows show delete.
            if (enabled) {
                deleteImg.setVisibility(VISIBLE);
                if (i == count - 1) {
                    if (TextUtils.isEmpty(((TextView) itemView.findViewById(R.id.edit_phone)).getText())) {
                        deleteImg.setImageDrawable(drawableAdd);
                    } else {
                        deleteImg.setImageDrawable(drawableDelete);
                    }
                } else {
                    deleteImg.setImageDrawable(drawableDelete);
                }
            } else {
                deleteImg.setVisibility(GONE);
                tvPhone.setHint("");
            }
        }

        //最后一项为空时随可用状态显示或隐藏
        View lastView = getChildAt(count - 1);
        TextView tvPhone = (TextView) lastView.findViewById(R.id.edit_phone);
        if (TextUtils.isEmpty(tvPhone.getText())) {
            lastView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public void setListener(OnPhoneItemEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks from the rows: a click or long-click passes the row's current text, and a deletion
     * is reported after the row is cleared or removed.
     */
    public interface OnPhoneItemEventListener {
        void onItemClickListener(View view, String text);

        boolean onItemLongClickListener(View view, String text);

        void onItemDeleteListener();
    }

}
