package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.view.ProjectSelectCopyItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 复制项目：选择要从原项目带到新项目的内容（基本信息、成员、任务版及其负责人、网盘），
 * 然后在 ProjectSubCreateActivity 中填写并创建。
 */
public class ProjectCopySelectActivity extends BaseActivity {

    private String projectId;
    private int userPermission;

    private ProjectSelectCopyItemView basicInfoItem;
    private ProjectSelectCopyItemView membersItem;
    private ProjectSelectCopyItemView taskBoardItem;
    private ProjectSelectCopyItemView onlineDiskItem;

    public static void startAction(Activity activity, String projectId, int userPermission) {
        Intent intent = new Intent(activity, ProjectCopySelectActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("userPermission", userPermission);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_copy_select_layout);
        initToolbar2();
        setTitle(getString(R.string.project_copy));
        EventBus.getDefault().register(this);

        projectId = getIntent().getStringExtra("project_id");
        userPermission = getIntent().getIntExtra("userPermission", 0);

        basicInfoItem = (ProjectSelectCopyItemView) findViewById(R.id.copy_basic_info);
        membersItem = (ProjectSelectCopyItemView) findViewById(R.id.copy_members);
        taskBoardItem = (ProjectSelectCopyItemView) findViewById(R.id.copy_task_board);
        onlineDiskItem = (ProjectSelectCopyItemView) findViewById(R.id.copy_online_disk);

        basicInfoItem.setOnClickListener(clickListener);
        membersItem.setOnClickListener(clickListener);
        taskBoardItem.setOnClickListener(clickListener);
        // 没有进入网盘权限时，网盘一项不可选
        if (ProjectPermissions.hasIntoProjectDiskPermission(userPermission)) {
            onlineDiskItem.setOnClickListener(clickListener);
        } else {
            onlineDiskItem.setEnable(false);
        }
        refreshPrincipalRow();
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            ((ProjectSelectCopyItemView) v).toggle();
            refreshPrincipalRow();
        }
    };

    /**
     * 任务负责人只有在复制任务版时可选，且只在同时复制成员时有效
     */
    private void refreshPrincipalRow() {
        taskBoardItem.setPrincipalVisible(taskBoardItem.isChecked());
        taskBoardItem.setPrincipalEnable(membersItem.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            Bundle bundle = new Bundle();
            // 子项目页读取的键名就是 "containBasinInfo"
            bundle.putBoolean("containBasinInfo", basicInfoItem.isChecked());
            bundle.putBoolean("containMembers", membersItem.isChecked());
            bundle.putBoolean("containTaskBoard", taskBoardItem.isChecked());
            bundle.putBoolean("containTaskPrincipals", taskBoardItem.isChecked()
                    && membersItem.isChecked() && taskBoardItem.isPrincipalCheckd());
            bundle.putBoolean("containOnlineDisk", onlineDiskItem.isChecked());
            startActivity(ProjectSubCreateActivity.getIntent(this, projectId, bundle));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 复制完成（类型 9）或原项目被关闭（类型 2）时退出
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) return;
        if (event.type == OnProjectChangedEvent.PROJECT_COPYED_BACK
                || (event.type == OnProjectChangedEvent.PROJECT_DELETED
                && event.projectId == StringUtils.toLong(projectId))) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
