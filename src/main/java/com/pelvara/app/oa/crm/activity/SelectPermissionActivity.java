/*
 * Lets the user choose one of three permission levels and broadcasts the choice instead of
 * returning a result. The intent supplies the current level (0, 1 or 2), a description used as the
 * title and copied into the event, and a target id. Each row's click handler builds a
 * CrmPermissionEvent with its code, the matching hint string, the description and the target id.
 * It then posts the event through EventBus's default instance and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.CrmPermissionEvent;
import com.pelvara.design.SafeClickListener;

import de.greenrobot.event.EventBus;

public class SelectPermissionActivity extends RootActivity {

    @BindView(R.id.view_permission_no)
    View mBtnNo;
    @BindView(R.id.view_permission_access)
    View mBtnAccess;
    @BindView(R.id.view_permission_edit)
    View mBtnEdit;
    @BindView(R.id.view_divider1)
    View mDivider1;
    @BindView(R.id.view_divider2)
    View mDivider2;

    @BindView(R.id.cbNo)
    CheckBox mCbNo;
    @BindView(R.id.cbAccess)
    CheckBox mCbAccess;
    @BindView(R.id.cbEdit)
    CheckBox mCbEdit;

    /**
     * Incoming level: 0 checks mCbNo, 1 checks mCbAccess and 2 checks mCbEdit; any other value
     * leaves all three unchecked.
     */
    private int selectedPermission;
    private int targetId;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_permission);

        setupToolbar();
        // Binding runs after setContentView so the annotated ids exist in the view tree.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        selectedPermission = intent.getIntExtra("selected_permission", 0);
        description = intent.getStringExtra("description");
        targetId = intent.getIntExtra("targetId", 0);
        if (!TextUtils.isEmpty(description)) {
            setTitle(description);
        }

        // All boxes are cleared first so that at most one ends up checked.
        resetCheckBoxes();
        if (selectedPermission == 0) {
            mCbNo.setChecked(true);
        } else if (selectedPermission == 1) {
            mCbAccess.setChecked(true);
        } else if (selectedPermission == 2) {
            mCbEdit.setChecked(true);
        }
        // When the target id is 100, the no-permission row and its divider are hidden, so only
        // access and edit can be chosen.
        if (targetId == 100) {
            mBtnNo.setVisibility(View.GONE);
            mDivider1.setVisibility(View.GONE);
        } else {
            mBtnNo.setVisibility(View.VISIBLE);
            mDivider2.setVisibility(View.VISIBLE);
        }

        // Each handler posts its event and then finishes, so the screen closes as soon as a level
        // is tapped.
        mBtnNo.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 0;
                event.codeDescription = getResources().getString(R.string.crm_permission_no_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });

        mBtnAccess.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 1;
                event.codeDescription = getResources().getString(R.string.crm_permission_access_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });

        mBtnEdit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 2;
                event.codeDescription = getResources().getString(R.string.crm_permission_edit_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

    private void resetCheckBoxes() {
        mCbNo.setChecked(false);
        mCbAccess.setChecked(false);
        mCbEdit.setChecked(false);
    }
}
