/*
 * Shows one labelled project form field whose value appears either as read-only text or in an edit
 * box, with an optional arrow, required star and divider. A ProjectTypeModel passed to
 * setTypeModel picks the input mode through initTypeView. Each value setter then asks
 * ProjectFieldHelper for the display string and hands it to setContent, which fills the text view
 * and the edit box together so that whichever one is visible is current. setTypeModel must come
 * before the value setters, because they read or write the model directly.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.utils.ProjectFieldHelper;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.lib.sdk.utils.ResultCallback;

public class ProjectItemView extends RelativeLayout {
    private ProjectTypeModel typeModel;
    private String hideContent = "";
    /**
     * Starts from the styled attribute at index 5 and is overwritten by each setEditType call; it
     * decides which of the two content views is shown.
     */
    private boolean isEditType = false;
    private TextView tvTitle, mTvContent, tvIsnecessary;
    private EditText mEdContent;
    private ImageView mImgArrow;

    public ProjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_view_layout, this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mEdContent = (EditText) findViewById(R.id.ed_content);
        tvIsnecessary = (TextView) findViewById(R.id.select_star);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);

        // Attributes are read by index: 0 is the title, 2 turns the divider on, and 5 starts the
        // view in edit mode; a missing boolean counts as false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProjectItemView);
        tvTitle.setText(ta.getString(0));
        boolean showDivider = ta.getBoolean(2, false);
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : GONE);

        isEditType = ta.getBoolean(5, false);
        setEditType(isEditType);

        ta.recycle();
        setBackgroundResource(R.drawable.list_item_selector);

    }

    public ProjectTypeModel getTypeModel() {
        return typeModel;
    }

    public void setTypeModel(ProjectTypeModel typeModel) {
        this.typeModel = typeModel;
        initTypeView();
        // The value is set after initTypeView, so a number field already has its decimal input
        // type when the text arrives.
        setContent(ProjectFieldHelper.getDisplayValue(this.typeModel));
    }

    /**
     * 对于程序调用类型,应携带选择ItemId进来
     *
     * @param itemIds 选中项的id
     */
    public void setSelectItems(String itemIds) {
        ProjectFieldHelper.setSelectedDictFromIds(itemIds, typeModel);
        setContent(ProjectFieldHelper.getDisplayValue(typeModel));
    }

    public void selectUserItem(String itemIds) {
        ProjectFieldHelper.setSelectedMembersFromIds(itemIds, typeModel);
        setContent(ProjectFieldHelper.getDisplayValue(typeModel));
    }

    /**
     * 直接设置选择值,如编辑类型(Text,Number等)
     * @param text 选择值
     */
    public void setTextValue(String text) {
        // Stores the raw value in the model before formatting it, so the model and the display
        // stay in step; fails if no model has been set.
        typeModel.selectValue = text;
        setContent(ProjectFieldHelper.getDisplayValue(typeModel));
    }


    public void setEditable(boolean editable) {
        // Unlike setEditType, this also shows or hides the arrow and enables or disables the whole
        // row.
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
        mEdContent.setVisibility(editable ? VISIBLE : GONE);
        mTvContent.setVisibility(editable ? GONE : VISIBLE);
    }

    //设置项目标题icon
    public void setTitleLeftIcon(Drawable leftIcon, int padding) {
        if (leftIcon == null || tvTitle == null) {
            return;
        }
        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
        tvTitle.setCompoundDrawables(leftIcon, null, null, null);
        tvTitle.setCompoundDrawablePadding(padding);
    }

    //设置编辑状态
    public void setEditType(boolean isEditType) {
        this.isEditType = isEditType;
        mEdContent.setVisibility(isEditType ? VISIBLE : GONE);
        mTvContent.setVisibility(isEditType ? GONE : VISIBLE);
    }

    //初始化EditItem,设置输入/选择模式,如Number:不能以'.'开头
    public void initTypeView() {
        // Only TEXT and NUMBER switch to edit mode; any other type keeps the mode set by the
        // attribute or an earlier call.
        if (typeModel.type == ProjectTypeModel.DictType.TEXT.type) {
            setEditType(true);
        } else if (typeModel.type == ProjectTypeModel.DictType.NUMBER.type) {
            setEditType(true);
            mEdContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mEdContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing ".5" first fires with ".", which starts with a dot, so the box is
                    // emptied; the nested call then sees "" and leaves it alone, so only a leading
                    // dot is blocked.
                    if (s.toString().startsWith(".")) {
                        mEdContent.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // The arrow is only ever turned on here, never hidden.
        if (typeModel.isShowArrow()) {
            showArrow();
        }
    }

    public void showArrow() {
        mImgArrow.setVisibility(VISIBLE);
    }

    public boolean isNecessary() {
        // The required flag is simply the star's visibility, so showNecessaryMark is what sets it.
        return tvIsnecessary.getVisibility() == VISIBLE;
    }

    public void showNecessaryMark(boolean need) {
        if (tvIsnecessary != null) {
            tvIsnecessary.setVisibility(need ? VISIBLE : GONE);
        }
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void startAnimator() {
        ProjectPermissions.flashBackgroundThen(this, new ResultCallback() {
            @Override
            public void callback(Object o) {
                // Posting queues the reset on this view's message queue, so the background goes
                // back to the list selector on the UI thread, whichever thread runs the callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.list_item_selector);
                    }
                });
            }
        });
    }

    public void setContent(String content) {
        if (mTvContent != null) {
            // Null becomes an empty string in both views, so the text and edit copies always
            // match.
            mTvContent.setText(content == null ? "" : content);
            mEdContent.setText(content == null ? "" : content);
        }
    }

    public CharSequence getContent() {
        // Returns the read-only text from the last setContent call; what the user typed in the
        // edit box is read with getEditContent.
        return mTvContent.getText().toString();
    }

    public String getEditContent() {
        return mEdContent.getText().toString();
    }


}
