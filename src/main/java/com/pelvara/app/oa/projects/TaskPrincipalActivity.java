/*
 * Lists the principals of one TaskDetail from the intent in an always-expanded ExpandableListView,
 * with an unfinished section and a finished section, each present only when it has users. Users
 * with edit permission can change the list by removing one principal from a row or by picking a
 * new set in the contact book. Both paths rewrite task.principalIds and call saveTask, which sends
 * the whole task to ProjectStatisticApi.editTask. On success saveTask swaps in the returned task,
 * rebuilds groupTitles and groupedUsers and refreshes the adapter. Those two collections are the
 * state PrincipalAdapter reads, so they must be rebuilt before notifyDataSetChanged.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务负责人列表
 */
public class TaskPrincipalActivity extends BaseActivity implements ContactBookParam.SelectCallback {

    /**
     * onCreate casts and uses this extra directly, so callers must supply it, as getIntent does.
     */
    public static final String REQUEST_TASK = "request_task";

    public static Intent getIntent(Context context, TaskDetail taskDetail) {
        Intent intent = new Intent(context, TaskPrincipalActivity.class);
        intent.putExtra(REQUEST_TASK, taskDetail);
        return intent;
    }

    /**
     * Replaced by the server's copy after each successful save.
     */
    private TaskDetail task;
    private ExpandableListView listView;
    private TaskPrincipalActivity.PrincipalAdapter adapter;
    private LayoutInflater inflater;
    /**
     * The title at index i labels the users stored under key i in groupedUsers.
     */
    private ArrayList<String> groupTitles = new ArrayList<>(2);
    /**
     * Keys are always 0..n-1 in insertion order, because buildGroups uses the current size as the
     * next key.
     */
    private SparseArray<ArrayList<UserMeta>> groupedUsers = new SparseArray<>();

    /**
     * Computed once in onCreate; it decides whether the add item and the per-row delete buttons
     * appear.
     */
    private boolean canEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_principal);
        inflater = LayoutInflater.from(this);
        initToolbar2();
        setTitle("负责人");
        task = (TaskDetail) getIntent().getSerializableExtra(REQUEST_TASK);
        buildGroups();
        canEdit = TaskPermissionUtils.hasEditPermission(task.getUserPermission());

        listView = (ExpandableListView) findViewById(R.id.listview);
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        // Returning true consumes group clicks, so sections cannot be collapsed by tapping their
        // headers.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Opens the tapped user's contact detail; returning false leaves the click to the
                // list's default handling as well.
                UserMeta user = adapter.getUser(groupPosition, childPosition);
                UserContactDetailActivity.runActivity(TaskPrincipalActivity.this, user.id);
                return false;
            }
        });

        adapter = new PrincipalAdapter();
        listView.setAdapter(adapter);
        // Groups start collapsed, so each one is expanded after the adapter is attached.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Example: with no unfinished principals and two finished ones, groupTitles becomes ["已完成 "]
     * and groupedUsers {0: the two finished users}, so the finished section is group 0. When both
     * lists are empty, the empty view is shown.
     */
    private void buildGroups() {
        groupTitles.clear();
        groupedUsers.clear();
        if (task.uncompletedPrincipalIdsInfo != null && !task.uncompletedPrincipalIdsInfo.isEmpty()) {
            groupTitles.add("未完成 ");
            groupedUsers.put(groupedUsers.size(), task.uncompletedPrincipalIdsInfo);
        }
        if (task.completedPrincipalIdsInfo != null && !task.completedPrincipalIdsInfo.isEmpty()) {
            groupTitles.add("已完成 ");
            groupedUsers.put(groupedUsers.size(), task.completedPrincipalIdsInfo);
        }
        updateEmptyView();
    }

    /**
     * Shows no dialog when the task has no principal ids; otherwise the removal happens only after
     * the user confirms.
     */
    private void confirmRemove(final String userId) {
        if (task.principalIds == null || task.principalIds.length == 0) {
            return;
        }

        new MaterialDialog.Builder(this)
                .content(getString(R.string.task_delete_principal_toast))
                .positiveText(getString(R.string.delete))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Arrays.asList returns a fixed-size list, so it is copied into an
                        // ArrayList before removal; the shortened list is then written back as a
                        // new array.
                        List<Long> list = new ArrayList<Long>(Arrays.asList(task.principalIds));
                        list.remove(StringUtils.toLong(userId));
                        task.principalIds = new Long[list.size()];
                        list.toArray(task.principalIds);
                        saveTask();
                    }
                })
                .build()
                .show();
    }

    private void saveTask() {
        // The progress dialog is dismissed on every exit path: success, an error callback, or an
        // exception thrown by the call itself.
        showDialog();

        try {
            ProjectStatisticApi.editTask(task, new TaskDataSource.Callback<TaskDetail>() {

                @Override
                public void onSuccess(TaskDetail newTask) {
                    dismissDialog();
                    if (newTask != null) {
                        task = newTask;
                        // The groups are rebuilt from the returned task, so sections can appear or
                        // vanish, for example when the first principal finishes.
                        buildGroups();
                        adapter.notifyDataSetChanged();
                        // Re-expands every group after the rebuild so that any newly added section
                        // is not left collapsed.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        // The event carries the project id as a string, the parent id or "" when
                        // there is no parent, and the task id.
                        EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(task.projectId),
                                task.parent == null ? "" : task.parent.id, task.id));
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    dismissDialog();
                    showToast(errorMessage);
                }
            });
        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
            showToast("网络异常");
        }
    }

    /**
     * Called back by the contact book started from onOptionsItemSelected, which passes this
     * activity as the callback. The selection replaces all principal ids, positionPurpose is not
     * read, and the task is saved at once.
     */
    @Override
    public boolean onSelect(List<Long> ids, int positionPurpose) {
        task.principalIds = new Long[ids.size()];
        ids.toArray(task.principalIds);

        saveTask();
        return true;
    }

    private void updateEmptyView() {
        if (groupedUsers.size() == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_create);

        // The add item shows only when the user can edit and the task status is not "2".
        if (canEdit && !TextUtils.equals(task.status, "2")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // Preselects the current principals in the picker so the result is the complete new
            // set rather than only additions.
            List<Long> longs = new ArrayList<>();
            if (task.principalIds != null && task.principalIds.length > 0) {
                longs.addAll(Arrays.asList(task.principalIds));
            }
            ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam(getString(R.string.task_add_principal), longs, this);
            //能否从相关项目中选择
            if (task.projectId != 0 && task.project != null) {
                //先添加项目成员
                contactBookParam.sourceItems = new ArrayList<>();
                if (task.project.participators != null)
                    contactBookParam.sourceItems.addAll(ContactManager.getInstance().getUsers(Arrays.asList(task.project.participators)));
                if (task.project.leaders != null)
                    contactBookParam.sourceItems.addAll(ContactManager.getInstance().getUsers(Arrays.asList(task.project.leaders)));
            }

            ContactBookActivity.runActivity(this, contactBookParam);
        }

        // Reached for every item, including action_create after the picker has been launched.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads groupTitles and groupedUsers directly, so it only reflects them after
     * notifyDataSetChanged.
     */
    private class PrincipalAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getUser(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupedUsers.get(groupPosition).size();
        }

        public String getGroupTitle(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        public UserMeta getUser(int groupPosition, int childPosition) {
            return groupedUsers.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The sum can collide across groups, for example (0,1) and (1,0) both give 1;
            // hasStableIds reports false.
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh TextView is built on each call and convertView is not reused. The title's
            // trailing space separates the count, so "未完成 " with 3 users reads "未完成 3".
            TextView textView = new TextView(TaskPrincipalActivity.this);
            textView.setText(getGroupTitle(groupPosition) + getChildrenCount(groupPosition));
            textView.setPadding(AndroidUtils.dipToPx(16), AndroidUtils.dipToPx(1), AndroidUtils.dipToPx(1), 0);
            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_task_principal, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                holder.deleteButton = convertView.findViewById(R.id.btn_delete);
                holder.statusView = convertView.findViewById(R.id.img_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserMeta user = getUser(groupPosition, childPosition);
            holder.nameView.setText(user.fullname);
            // The finished state is taken from the group title text, so the title must keep
            // containing "已完成" for completed rows to show grey text and the status icon.
            boolean isCompleted = getGroupTitle(groupPosition).contains("已完成");
            if (isCompleted) {
                holder.nameView.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.color_333333));
            }
            holder.avatarView.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));

            holder.statusView.setVisibility(isCompleted ? View.VISIBLE : View.GONE);

            if (canEdit) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The listener is set again on every bind because rows are recycled; a listener
                // left from an earlier bind would remove a different user.
                holder.deleteButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        confirmRemove(user.id);
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ViewHolder {

            TextView nameView;
            SimpleDraweeView avatarView;
            View deleteButton;
            View statusView;
        }
    }
}
