/*
 * Lets the user choose between the member and admin role for a project member, then returns the
 * choice to the activity that started it. runActivity stashes two booleans under this class
 * through AppHelper, and onCreate takes them back in the same order. The admin flag sets which
 * check mark is shown; the team flag picks team or project wording. Either row's click sets
 * RESULT_OK with "selected_rule" and closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

public class ProjectMemberRoleActivity extends BaseActivity {
    public static void runActivity(Activity context, boolean isAdmin, boolean isTeam) {
        AppHelper.stashByClass(ProjectMemberRoleActivity.class, isAdmin);
        AppHelper.stashByClass(ProjectMemberRoleActivity.class, isTeam);
        Intent it = new Intent(context, ProjectMemberRoleActivity.class);
        // Request code 1 is what ProjectMemberDetailActivity.onActivityResult checks for.
        context.startActivityForResult(it, 1);
    }

    @BindView(R.id.mInfoText)
    TextView mInfoText;
    @BindView(R.id.mText1)
    TextView mText1;
    @BindView(R.id.mText2)
    TextView mText2;
    @BindView(R.id.mCheck1)
    ImageView mCheck1;
    @BindView(R.id.mText3)
    TextView mText3;
    @BindView(R.id.mText4)
    TextView mText4;
    @BindView(R.id.mCheck2)
    ImageView mCheck2;
    boolean isAdmin;
    /**
     * Starts true but is overwritten in onCreate by the stashed value.
     */
    boolean isTeam = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_member_rights);

        ButterKnife.bind(this);
        initToolbar2();
        setTitle("可见性");

        // Taken in the order runActivity stashed them.
        isAdmin = (Boolean) AppHelper.takeByClass(getClass());
        isTeam = (Boolean) AppHelper.takeByClass(getClass());
        // Marks the role the caller passed in before the user chooses.
        updateCheckState(isAdmin);
    }

    @OnClick(R.id.mMemberRights)
    public void OnClickMemberRights() {
        finishWithRule(false);
    }

    /**
     * The parameter shadows the field, so the chosen role, not the initial one, is marked. The
     * launch intent is reused as the result data.
     */
    private void finishWithRule(boolean isAdmin) {
        updateCheckState(isAdmin);
        Intent it = getIntent();
        it.putExtra("selected_rule", isAdmin);
        setResult(RESULT_OK, it);
        finish();
    }

    @OnClick(R.id.mAdminRights)
    public void OnClickAdminRights() {
        finishWithRule(true);
    }

    /**
     * mCheck1 marks the member row and mCheck2 the admin row; exactly one of them is visible. Only
     * the row labels and descriptions depend on isTeam.
     */
    void updateCheckState(boolean isAdmin) {
        mCheck1.setVisibility(isAdmin ? View.INVISIBLE : View.VISIBLE);
        mCheck2.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);

        if (isTeam) {
            mInfoText.setText("选择该项目的任务、文件、分享的可见范围和编辑权限");
            mText1.setText("团队成员");
            mText2.setText("可查看团队可见项目，成员可共享自己负责的项目给该团队");
            mText3.setText("团队管理员");
            mText4.setText("可查看团队可见项目，管理员可以共享自己负责的项目给该团队；管理员可以更改团队设置");
        } else {
            mInfoText.setText("选择该项目的任务、文件、分享的可见范围和编辑权限");
            mText1.setText("项目成员");
            mText2.setText("可以查看和编辑任务，不能更改团队项目设置");
            mText3.setText("项目管理员");
            mText4.setText("可以查看和编辑任务，删除成员，并更改项目设置");
        }
    }
}
