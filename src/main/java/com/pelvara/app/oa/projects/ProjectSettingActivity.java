/*
 * Shows the settings screen of one project and sends each settings row to its own screen or
 * action. onCreate resolves the project id from a long extra or, for deep-link launches, from a
 * string extra. It then builds the presenter with a repository for that id, attaches one shared
 * click listener to every row, and sets up the member grid adapter before asking the presenter to
 * load the project. The presenter reports back through initViewByUserPermission, initMemberData,
 * finishSelf and startArchivePage, and every click handler reads managers, members and permission
 * from it at click time. EventBus events for the same project either close the screen or reload
 * it.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.MemberAdapter;
import com.pelvara.app.oa.projects.contract.ProjectContract;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.presenter.ProjectSettingPresenter;
import com.pelvara.app.oa.projects.statistic.ProjectMemberHelper;
import com.pelvara.app.oa.projects.statistic.ProjectRepository;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.app.oa.projects.view.CustomGridView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep-link launches carry the project id as a string extra with is_deep_link_flag set, which
 * onCreate handles separately from the long extra that startAction writes.
 */
@DeepLink("qywzk://project/setting")
public class ProjectSettingActivity extends BaseActivity implements com.pelvara.app.oa.projects.mvp.ProjectContract.ContractView {

    @BindView(R.id.member_gridView)
    CustomGridView memberGridView;
    @BindView(R.id.project_member_layout)
    RelativeLayout projectMemberLayout;
    @BindView(R.id.project_custom_layout)
    RelativeLayout projectCustomLayout;
    @BindView(R.id.project_approval_layout)
    RelativeLayout projectApprovalLayout;
    @BindView(R.id.project_copy_layout)
    RelativeLayout projectCopyLayout;
    @BindView(R.id.project_archive_layout)
    RelativeLayout projectArchiveLayout;
    @BindView(R.id.project_archive_txt)
    TextView archiveTxt;
    @BindView(R.id.project_delete_layout)
    TextView projectDeleteLayout;
    @BindView(R.id.project_member_count)
    TextView project_member_count;

    /**
     * Package-visible and replaceable through setPresenter; every handler below dereferences it
     * when the click happens, so it must be set before any row is tapped.
     */
    ProjectContract.ContractPresenter presenter;
    /**
     * The same list instance is handed to memberAdapter in onCreate, so initMemberData clears and
     * refills it in place instead of reassigning it.
     */
    private List<UserMeta> members = new ArrayList<>();
    private long projectId;
    private MemberAdapter memberAdapter;

    /**
     * One listener serves every row; initListeners attaches it, and the switch picks the action by
     * the clicked view's id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.project_member_layout:
                    // Shadows the field of the same name: this list holds managers first, then
                    // normal members, while userIds below collects only the managers' ids.
                    ArrayList<UserMeta> members = new ArrayList<>();
                    ListUtils.addAllSafely(members, presenter.getManagers());
                    ListUtils.addAllSafely(members, presenter.getNormalMembers());
                    ArrayList<Long> userIds = new ArrayList<>();
                    for (UserMeta userMeta : presenter.getManagers()) {
                        userIds.add(StringUtils.toLong(userMeta.id));
                    }
                    // The helper receives the combined list, the project id as a string, the
                    // manager ids and the current permission value.
                    ProjectMembersActivity.runActivity(ProjectSettingActivity.this,
                            new ProjectMemberHelper(members, String.valueOf(projectId),
                                    userIds, getString(R.string.project_member_rights2), presenter.getUserPermission(), false));
                    StatisticFacade.trackCustomEvent("M00067");
                    break;
                case R.id.project_custom_layout:
                    ProjectCustomerInfoActivity.startAction(ProjectSettingActivity.this, projectId,
                            presenter.getUserPermission(), null, false);
                    break;
                case R.id.project_approval_layout:
                    ProjectRouter.openProjectApproval(ProjectSettingActivity.this, String.valueOf(projectId));
                    break;
                case R.id.project_copy_layout:
                    ProjectCopySelectActivity.startAction(ProjectSettingActivity.this, String.valueOf(projectId), presenter.getUserPermission());
                    break;
                case R.id.project_archive_layout:
                    // Archive takes precedence: with both permissions the archive prompt is shown,
                    // and with neither the tap does nothing.
                    if (ProjectPermissions.hasArchiveProjectPermission(presenter.getUserPermission())) {
                        showConfirmDialog(getString(R.string.archive_toast), getString(R.string.archive));
                    } else if (ProjectPermissions.hasUnarchiveProjectPermission(presenter.getUserPermission())) {
                        showConfirmDialog(getString(R.string.restore_archive_toast), getString(R.string.restore));
                    }
                    break;
                case R.id.project_delete_layout:
                    // The project is deleted only from this dialog's positive button; cancel just
                    // dismisses.
                    new MaterialDialog.Builder(ProjectSettingActivity.this)
                            .content(getString(R.string.project_delete_toast))
                            .positiveText(getString(R.string.delete))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    presenter.deleteProject(projectId);
                                }
                            })
                            .build().show();
                    break;
                // This row has no bound field; initListeners finds it with findViewById.
                case R.id.project_info_layout:
                    startActivity(ProjectActivity.getIntent(ProjectSettingActivity.this,
                            Long.toString(projectId)));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a confirmation dialog with the given message and positive-button label, as chosen by
     * the archive branch of the click listener.
     */
    private void showConfirmDialog(String msg, String hint) {
        new MaterialDialog.Builder(this)
                .content(msg)
                .positiveText(hint)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Permission is re-read at confirm time rather than captured when the
                        // dialog opened, and archive again wins over restore.
                        if (ProjectPermissions.hasArchiveProjectPermission(presenter.getUserPermission())) {
                            presenter.archiveProject(projectId);
                        } else if (ProjectPermissions.hasUnarchiveProjectPermission(presenter.getUserPermission())) {
                            presenter.restoreProject(projectId);
                        }
                    }
                })
                .build().show();
    }

    /**
     * Handles taps inside the member grid, either on a member avatar or on the add cell.
     */
    private MemberAdapter.OnClickUserImgListener memberImgListener = new MemberAdapter.OnClickUserImgListener() {
        @Override
        public void onUserImgClick(String userId) {
            // Does nothing until the presenter has a project detail; manager ids are passed as
            // memberIgnores to the member detail screen.
            if (presenter.getProjectDetail() != null) {
                ArrayList<Long> memberIgnores = new ArrayList<>();
                for (UserMeta user : presenter.getManagers()) {
                    memberIgnores.add(StringUtils.toLong(user.id));
                }
                ProjectMemberHelper projectMemberHelper = new ProjectMemberHelper(String.valueOf(projectId),
                        memberIgnores, presenter.getUserPermission(), false);
                ProjectMemberDetailActivity.runActivity(ProjectSettingActivity.this, StringUtils.toLong(userId), projectMemberHelper);
            }
        }

        @Override
        public void onAddClick() {
            // A null participant list leaves both id lists empty, so the picker opens with nothing
            // preselected.
            List<UserMeta> paticipants = presenter.getParticipants();
            List<Long> participantIds = new ArrayList<>();
            List<Long> self = new ArrayList<>();
            if (paticipants != null) {
                for (UserMeta u : paticipants) {
                    // Every participant id is preselected; the current user's id, when found, is
                    // also collected into self.
                    if (TextUtils.equals(u.id, String.valueOf(ContactManager.getCurrentUserIdLong()))) {
                        self.add(StringUtils.toLong(u.id));
                    }
                    participantIds.add(StringUtils.toLong(u.id));
                }
            }

            // Opens a multi-select contact picker titled for adding project members; the chosen
            // ids go straight to presenter.addMembers for this project.
            ContactBookParam param = ContactBookParam.buildMultiSelectParam("添加项目成员",
                    participantIds,
                    new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> selected, int type) {
                            presenter.addMembers(projectId, selected);
                            return true;
                        }
                    });
            // selectedGrayIds is set only when the current user is a participant; otherwise the
            // param keeps its default.
            if (self.size() > 0) {
                param.selectedGrayIds = self;
            }
            ContactBookActivity.runActivity(ProjectSettingActivity.this, param);
        }
    };

    /**
     * Passes the id as a long extra under projectId, which is the first lookup onCreate tries.
     */
    public static void startAction(Context context, long id) {
        Intent intent = new Intent(context, ProjectSettingActivity.class);
        intent.putExtra("projectId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_setting_layout);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; onEventMainThread receives project change
        // events in between.
        EventBus.getDefault().register(this);
        initToolbar2();
        setTitle(R.string.project_setting);

        // A missing long extra yields 0, and only then, and only for deep-link launches, is the
        // string extra parsed; a deep link with an empty id leaves projectId at 0.
        projectId = getIntent().getLongExtra("projectId", 0);
        if (projectId == 0) {
            if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                String tempId = getIntent().getStringExtra("projectId");
                if (!TextUtils.isEmpty(tempId)) {
                    projectId = StringUtils.toLong(tempId);
                }
            }
        }
        // Views must already be bound here, because initListeners reads the ButterKnife
        // fields.
        presenter = new ProjectSettingPresenter(this, new ProjectRepository(projectId));
        initListeners();

        // The adapter must exist before initMemberData runs, because that method notifies it.
        memberAdapter = new MemberAdapter(this, members);
        memberAdapter.setOnClickUserImgListener(memberImgListener);
        memberGridView.setAdapter(memberAdapter);
        // With test_project set to true, the initial load is skipped and no project data is
        // requested.
        if (!getIntent().getBooleanExtra("test_project", false)) {
            presenter.loadProject(projectId);
        }
    }

    private void initListeners() {
        projectMemberLayout.setOnClickListener(clickListener);
        projectCustomLayout.setOnClickListener(clickListener);
        projectApprovalLayout.setOnClickListener(clickListener);
        projectCopyLayout.setOnClickListener(clickListener);
        projectArchiveLayout.setOnClickListener(clickListener);
        projectDeleteLayout.setOnClickListener(clickListener);
        findViewById(R.id.project_info_layout).setOnClickListener(clickListener);
    }

    /**
     * Toggles row visibility and the archive label from the permission value. The archive row
     * shows when either archive or unarchive is allowed, and its text reads archive when archive
     * is allowed and unarchive otherwise.
     */
    @Override
    public void initViewByUserPermission(int userPermission) {
        projectCopyLayout.setVisibility(ProjectPermissions.hasCopyProjectPermission(userPermission) ? View.VISIBLE : View.GONE);
        archiveTxt.setText(ProjectPermissions.hasArchiveProjectPermission(userPermission) ? getString(R.string.project_archive)
                : getString(R.string.project_unarchive));
        projectArchiveLayout.setVisibility(ProjectPermissions.hasArchiveProjectPermission(userPermission)
                || ProjectPermissions.hasUnarchiveProjectPermission(userPermission) ? View.VISIBLE : View.GONE);
        projectDeleteLayout.setVisibility(ProjectPermissions.hasDeleteProjectPermission(userPermission) ? View.VISIBLE : View.GONE);
        projectApprovalLayout.setVisibility(ProjectPermissions.hasVisitApprovalPermission(userPermission) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initMemberData(int userPermission, List<UserMeta> ms) {
        // The count label uses the full list size, taken before any trimming.
        project_member_count.setText(getString(R.string.project_all_member, ms.size()));
        members.clear();
        // The grid is capped at ten cells: with add permission, nine members plus an add
        // placeholder; without it, ten members. For example, 12 members with permission become
        // members 0 to 8 plus the placeholder, and without permission become members 0 to 9.
        boolean isEnableAddMember = ProjectPermissions.hasAddMembersPermission(userPermission);
        if (isEnableAddMember) {
            if (ms.size() > 9) {
                ms = ms.subList(0, 9);
            }
        } else if (ms.size() > 10) {
            ms = ms.subList(0, 10);
        }

        if (isEnableAddMember) {
            UserMeta addUser = new UserMeta();
            // The id "-1" marks the placeholder cell, which is appended last.
            addUser.id = "-1";
            ms.add(addUser);
        }
        members.addAll(ms);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * 项目相关操作消息
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        // Null events and events for other projects are ignored.
        if (event == null || event.projectId != this.projectId) return;

        // Type 2 closes the screen; types 6 and 8 reload the project.
        if (event.type == 2) {
            finish();
        } else if (event.type == 6) {
            presenter.loadProject(projectId);
        } else if (event.type == 7) {
            //变动的成员是当前用户时关闭页面
            if (Account.getInstance().isCurrentUserId(String.valueOf(event.memberId))) {
                EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(projectId));
                finish();
            } else {
                presenter.loadProject(projectId);
            }
        } else if (event.type == 8) {
            presenter.loadProject(projectId);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released first, then the EventBus registration made in onCreate is
        // removed.
        presenter.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    /**
     * The same project id string fills both id arguments of CopyProjectActivity, along with the
     * report URL and the mode value 2.
     */
    @Override
    public void startArchivePage(long projectId, String reportUrl) {
        CopyProjectActivity.startAction(this, String.valueOf(projectId),
                String.valueOf(projectId), reportUrl, 2);
    }

    /**
     * Replaces the presenter created in onCreate; later clicks and onDestroy use the new one.
     */
    public void setPresenter(ProjectContract.ContractPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The loading state maps onto BaseActivity's dialog helpers.
     */
    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }
}
