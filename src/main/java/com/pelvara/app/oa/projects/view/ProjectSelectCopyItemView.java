/*
 * Shows one selectable row with a title, subtitle, icon, a main check mark and an optional
 * principal check. The main check box is made non-interactive at construction, so its state
 * changes only through toggle() or the initial attribute. Any listener set with setOnChecked hears
 * those changes. The principal check stays clickable and is driven by its own visibility, enable
 * and checked setters.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class ProjectSelectCopyItemView extends RelativeLayout {

    private TextView itemTitle, itemContent;
    private ImageView itemIcon;
    private CheckBox checkBox;
    private View root_layout, principal_layout;
    private CheckBox principal_check;

    public ProjectSelectCopyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_select_copyitem_view, this);

        itemTitle = (TextView) findViewById(R.id.item_title);
        itemContent = (TextView) findViewById(R.id.item_content);
        itemIcon = (ImageView) findViewById(R.id.itemIcon);
        checkBox = (CheckBox) findViewById(R.id.checkbox1);
        root_layout = findViewById(R.id.root_layout);
        principal_layout = findViewById(R.id.principal_layout);
        principal_check = (CheckBox) findViewById(R.id.principal_check);
        // Disabling the box, removing its focus and making it unclickable lets touches reach the
        // row instead, so the box only reflects state that code sets.
        checkBox.setEnabled(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setClickable(false);
        checkBox.setLongClickable(false);

        // Attributes are read by index: 0 is the title, 1 the content, 2 the icon resource
        // (default -1) and 3 the initial check state; no listener is attached yet, so the initial
        // state fires no callback.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProjectSelectCopyItemView);
        itemTitle.setText(ta.getString(0));
        itemContent.setText(ta.getString(1));
        itemIcon.setImageResource(ta.getResourceId(2, -1));
        checkBox.setChecked(ta.getBoolean(3, false));

        ta.recycle();
    }

    public void toggle() {
        checkBox.toggle();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setPrincipalCheck(boolean check) {
        if (principal_check != null) {
            principal_check.setChecked(check);
        }
    }

    public boolean isPrincipalCheckd() {
        // Returns false when the layout has no principal check box.
        return null != principal_check && principal_check.isChecked();
    }

    public void setPrincipalVisible(boolean isVisible) {
        if (null != principal_layout) {
            principal_layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnable(boolean enable) {
        // Only the disabled case changes anything: it greys the check box, the row background and
        // both texts; passing true leaves the current look as it is.
        if (!enable) {
            checkBox.setEnabled(enable);
            checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.project_copy_check_nouse_icon));
            root_layout.setBackgroundColor(getResources().getColor(R.color.color_F2F2F2));
            itemTitle.setTextColor(getResources().getColor(R.color.color_999999));
            itemContent.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    public void setPrincipalEnable(boolean enble) {
        principal_check.setEnabled(enble);
        // Disabling also clears the principal check, so isPrincipalCheckd reports false for a
        // disabled row.
        if (!enble) {
            principal_check.setChecked(false);
            principal_check.setButtonDrawable(getResources().getDrawable(R.drawable.project_copy_pincipal_check_normal));
        } else {
            principal_check.setButtonDrawable(getResources().getDrawable(R.drawable.project_principal_check_selector));
        }
    }

    public void setOnChecked(CompoundButton.OnCheckedChangeListener listener) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setItemIcon(int resId) {
        if (itemIcon != null) {
            itemIcon.setImageResource(resId);
        }
    }
}
