/*
 * Shows one project member's avatar, name, department-and-job-title line and role, plus a remove
 * or quit action. All of it is driven by a ProjectMemberHelper that runActivity hands over through
 * AppHelper, while the user id travels in the intent. onCreate takes the helper back and closes
 * the screen if it is absent; otherwise refreshAll fills every view. Tapping the role row opens
 * ProjectMemberRoleActivity with request code 1. The choice comes back through onActivityResult to
 * saveUserRule, which asks the helper to update the role and then redraws only the role row.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.statistic.ProjectMemberHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.ContactViews;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;

public class ProjectMemberDetailActivity extends BaseActivity {
    /**
     * Intent extra key that carries the member's id as a long.
     */
    public static final String USER_ID = "user_id";
    /**
     * Read from the intent in onCreate, where a missing extra becomes 0.
     */
    private Long userId;
    @BindView(R.id.mHeadIcon)
    SimpleDraweeView mHeadIcon;
    @BindView(R.id.mUserName)
    TextView mUserName;
    @BindView(R.id.mJobTitle)
    TextView mJobTitle;
    @BindView(R.id.mRightText)
    TextView mRightText;
    @BindView(R.id.mRightArrow)
    ImageView mRightArrow;
    @BindView(R.id.mRemoveRow)
    RelativeLayout mRemoveRow;
    @BindView(R.id.mRemoveBtn)
    TextView mRemoveBtn;
    @BindView(R.id.quit)
    RelativeLayout quit;
    @BindView(R.id.quitBtn)
    TextView quitBtn;
    /**
     * Taken from AppHelper in onCreate; every later method calls it without a null check, which
     * holds because onCreate finishes early when it is missing.
     */
    private ProjectMemberHelper controller;

    /**
     * Launch this screen through this method: without the stash under "ProjectMemberController",
     * onCreate finds no helper and finishes at once.
     */
    public static void runActivity(Context context, Long userId, ProjectMemberHelper controller) {
        // The controller is handed over through AppHelper, not through the intent.
        AppHelper.stash("ProjectMemberController", controller);
        // The key stashed above must match the one onCreate passes to takeValue.
        Intent it = new Intent(context, ProjectMemberDetailActivity.class);
        it.putExtra(USER_ID, userId);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_member_info);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("成员信息");
        userId = getIntent().getLongExtra(USER_ID, 0L);
        controller = (ProjectMemberHelper) AppHelper.takeValue("ProjectMemberController");
        // Nothing below can work without the helper, so the screen shows a toast and closes before
        // any listener or view is set up.
        if (controller == null) {
            showToast("信息丢失，请尝试重新打开");
            finish();
            return;
        }

        // Tapping the user block opens the contact detail screen, which takes the id as a string.
        findViewById(R.id.layout_user_info).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                UserContactDetailActivity.runActivity(ProjectMemberDetailActivity.this, String.valueOf(userId));
            }
        });

        // Runs only after the helper check, because all three refresh steps read from it.
        refreshAll();
    }

    /**
     * Joins the member's departments and job title, with two spaces only when departments exist.
     * For example, "Sales" and "Lead" give "Sales  Lead", and no departments gives just "Lead".
     */
    String buildSubtitle(UserObj u) {
        StringBuilder buffer = new StringBuilder();
        String departs = Contact.buildContactsString(ContactManager.getInstance().getDepartsOfMember(u.getId()));
        if (departs.length() > 0) {
            buffer.append(departs);
        }
        if (buffer.length() > 0) {
            buffer.append("  ");
        }
        buffer.append(u.getJobTitle());

        return buffer.toString();
    }

    /**
     * Loads the avatar, full name and subtitle from the UserObj built for userId.
     */
    public void setUserInfo() {
        if (userId != null) {
            UserObj u = UserObj.fromUserId(userId);
            ContactViews.loadAvatar(mHeadIcon, u);
            mUserName.setText(u.getFullName());
            mJobTitle.setText(buildSubtitle(u));
        }
    }

    /**
     * Shows at most one action row. For the signed-in member, the quit row appears when
     * canInviteMembers is true. For anyone else, the remove row appears when canEditRoles is true.
     * Each branch hides the other row.
     */
    public void setQuitOrRemove() {
        if (controller.isCurrentUser(userId)) {
            mRemoveRow.setVisibility(View.GONE);
            if (controller.canInviteMembers()) {
                quit.setVisibility(View.VISIBLE);
                quitBtn.setText(controller.getQuitLabel());
                quit.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        quitProject();
                    }
                });
            } else {
                quit.setVisibility(View.GONE);
            }
        } else {
            quit.setVisibility(View.GONE);
            if (controller.canEditRoles()) {
                mRemoveRow.setVisibility(View.VISIBLE);
                mRemoveBtn.setText(controller.getRemoveLabel());
                mRemoveRow.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        removeMember();
                    }
                });
            } else {
                mRemoveRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a progress dialog while the helper removes the member. The success callback dismisses
     * the dialog and closes the screen, and failures go to createErrorCallback().
     */
    private void removeMember() {
        showDialog();
        controller.removeMember(this, userId, createErrorCallback(), new ResultCallback() {
            @Override
            public void callback(Object message) {
                dismissDialog();
                finish();
            }
        });
    }

    /**
     * Same flow as removeMember, but through quitMember for the signed-in member.
     */
    private void quitProject() {
        showDialog();
        controller.quitMember(this, userId, createErrorCallback(), new ResultCallback() {
            @Override
            public void callback(Object message) {
                dismissDialog();
                finish();
            }
        });
    }

    public void setUserRule(boolean curUserIsAdmin, String rule) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the role text does not shift.
        mRightArrow.setVisibility(curUserIsAdmin ? View.VISIBLE : View.INVISIBLE);
        mRightText.setText(rule);
        if (curUserIsAdmin) {
            findViewById(R.id.mRoleRow).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Passes isLeader(userId) as the role picker's initial admin flag and isTeam
                    // to choose its wording; the picker replies with request code 1.
                    ProjectMemberRoleActivity.runActivity(
                            ProjectMemberDetailActivity.this, controller
                                    .isLeader(userId), controller.isTeam);
                }
            });
        } else {
            // Clears any listener set by an earlier call, so the row stops responding once editing
            // is no longer allowed.
            findViewById(R.id.mRoleRow).setOnClickListener(null);
        }
    }

    void refreshAll() {
        setUserInfo();
        setUserRule(controller.canEditProject(), controller.getRoleName(userId));
        setQuitOrRemove();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one ProjectMemberRoleActivity.runActivity uses; "selected_rule" is
        // true when the admin choice was picked.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isAdmin = data.getBooleanExtra("selected_rule", false);
                saveUserRule(isAdmin);
            }
        }
    }

    private void saveUserRule(boolean isAdmin) {
        showDialog();
        // On success only the role row is redrawn, with fresh values from the helper.
        controller.updateMemberRole(this, userId, isAdmin, createErrorCallback(), new ResultCallback() {
            @Override
            public void callback(Object message) {
                dismissDialog();
                setUserRule(controller.canEditProject(), controller.getRoleName(userId));
            }
        });
    }
}
