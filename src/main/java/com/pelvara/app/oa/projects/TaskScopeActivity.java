/*
 * Shows which contacts can see a task and lets users with edit permission add or remove them. The
 * task arrives as an intent extra, and showScopeContacts rebuilds the list from it. onSelect runs
 * when the contact picker returns, and the delete confirmation runs when a row's delete button is
 * tapped; both rewrite the task's id arrays and then call saveTask to send the task to the server.
 * A successful save replaces task with the server's copy, redraws the list and posts a
 * task-changed event. A failed save sets hasUnsavedChanges, so the next add or remove sends the
 * task even if it changes no id.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.statistic.TaskDataSource;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TaskScopeActivity extends BaseActivity implements ContactBookParam.SelectCallback {
    /**
     * Intent extra key: getIntent stores the task under it, and onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String REQUEST_TASK = "request_id";
    @BindView(R.id.listview)
    ListView listview;
    /**
     * The contacts on screen. showScopeContacts clears and refills it; the adapter reads it, and
     * the picker receives its ids.
     */
    private ArrayList<Contact> scopeContacts = new ArrayList<>();
    private ScopeAdapter adapter = new ScopeAdapter();
    private TaskDetail task;
    private LayoutInflater inflater;
    /**
     * Set once in onCreate from the task's permissions and not recomputed when a save replaces
     * task. When false, the add menu item and every delete button are hidden.
     */
    private boolean canEdit;
    /**
     * Stays false until the blacklist check succeeds, so tapping add before that reply arrives
     * opens the picker without the exclusion.
     */
    private boolean excludeSelf;
    /**
     * True after a save has failed. It makes the next add or remove send the task even when no id
     * changes.
     */
    private boolean hasUnsavedChanges;

    /**
     * onCreate calls task.getUserPermission() without a null check, so this extra is required.
     */
    public static Intent getIntent(Context context, TaskDetail project) {
        Intent intent = new Intent(context, TaskScopeActivity.class);
        intent.putExtra(REQUEST_TASK, project);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_scope);
        // Binding sets listview, so it must run before setAdapter below.
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("可见范围");
        task = (TaskDetail) getIntent().getSerializableExtra(REQUEST_TASK);
        canEdit = TaskPermissionUtils.hasEditPermission(task.getUserPermission());
        inflater = LayoutInflater.from(this);
        listview.setAdapter(adapter);
        // Draws the list from the task that was passed in, before any server call.
        showScopeContacts();
        if (canEdit) {
            // Only editors make this check. An error leaves excludeSelf false.
            ProjectStatisticApi.checkBlacklist(this, new TaskDataSource.Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean excl) {
                    excludeSelf = excl.booleanValue();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Selected ids are merged into userScope without duplicates; the server is called only if at
     * least one id is new or an earlier save failed. Returning true in every case ends the selection.
     */
    @Override
    public boolean onSelect(List<Long> ids, int requestCode) {
        ArrayList<Long> idList = new ArrayList<>();

        // A null or empty userScope starts the merge from an empty list.
        if (task.userScope != null && task.userScope.length > 0) {
            Collections.addAll(idList, task.userScope);
        }
        boolean added = false;
        // contains scans the growing list, so an id repeated within ids is also added only once.
        // Example: userScope {1,2} and ids {2,3,3} give {1,2,3} with added true.
        for (Long newId : ids) {
            if (!idList.contains(newId)) {
                idList.add(newId);
                added = true;
            }
        }
        if (added || hasUnsavedChanges) {
            // The merged ids are written into the local task before saving. If the save fails, the
            // task keeps them, and hasUnsavedChanges makes the next change send them again.
            task.userScope = new Long[idList.size()];
            idList.toArray(task.userScope);
            saveTask();
        }
        return true;
    }

    /**
     * Sends the whole task, not just the scope fields. The progress dialog shown here is dismissed
     * on success, on the error callback and on a thrown exception.
     */
    private void saveTask() {
        showDialog();
        // An exception thrown by editTask itself is handled like the error callback: the dialog
        // closes, the retry flag is set and a fixed message is shown.
        try {
            ProjectStatisticApi.editTask(task, new TaskDataSource.Callback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail projectDetail) {
                    dismissDialog();
                    hasUnsavedChanges = false;
                    // Later edits start from the server's copy of the task, not from the locally
                    // changed one.
                    task = projectDetail;
                    showScopeContacts();
                    // Listeners receive the project id as a string, the parent's id (or an empty
                    // string for a task with no parent) and the task id.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(task.projectId), task.parent != null ? task.parent.id : "", task.id));
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dismissDialog();
                    hasUnsavedChanges = true;
                    Toast.makeText(TaskScopeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dismissDialog();
            hasUnsavedChanges = true;
            e.printStackTrace();
            Toast.makeText(TaskScopeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The shown contacts come from TaskPermissionUtils applied to the task, not from the raw id
     * arrays. The empty view's visibility follows whether any contact was found.
     */
    private void showScopeContacts() {
        scopeContacts.clear();
        List<Contact> contacts = TaskPermissionUtils.getScopeContacts(this.task);
        scopeContacts.addAll(contacts);
        adapter.notifyDataSetChanged();
        if (contacts.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * After the user confirms, the contact's id is taken out of userScope, scope, atScope and
     * atUser. The task is saved only if at least one of them actually changed or an earlier save
     * failed.
     */
    private void confirmRemoveMember(final Contact contact) {
        new MaterialDialog.Builder(this).content(getString(R.string.task_reconfirm_delete_scope_member, contact.getFullName())).positiveText(getString(R.string.dialog_del_button)).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                boolean changed = false;

                // Arrays.equals treats two nulls as equal, so a null field stays null and counts
                // as unchanged. An array without the id comes back as an equal copy and also
                // counts as unchanged.
                Long[] userScope = removeIdFromArray(task.userScope, Long.valueOf(contact.getId()));
                if (!Arrays.equals(userScope, task.userScope)) {
                    task.userScope = userScope;
                    changed = true;
                }
                Long[] scope = removeIdFromArray(task.scope, Long.valueOf(contact.getId()));
                if (!Arrays.equals(scope, task.scope)) {
                    task.scope = scope;
                    changed = true;
                }
                Long[] atScope = removeIdFromArray(task.atScope, Long.valueOf(contact.getId()));
                if (!Arrays.equals(atScope, task.atScope)) {
                    task.atScope = atScope;
                    changed = true;
                }
                // remove reports whether the id was present, and that result is the change test
                // for atUser.
                if (task.atUser != null && task.atUser.remove(Long.valueOf(contact.getId()))) {
                    changed = true;
                }
                if (changed || hasUnsavedChanges) {
                    saveTask();
                }
            }
        }).build().show();
    }

    /**
     * Builds a new array without the first occurrence of the id and leaves the input untouched. A
     * null input gives a null result.
     */
    private Long[] removeIdFromArray(Long[] original, Long idToRemove) {
        Long[] result = null;
        if (original != null) {
            ArrayList<Long> ids = new ArrayList<>();
            Collections.addAll(ids, original);

            // idToRemove is a Long, so this is remove(Object), which removes by value rather than
            // by index and drops only the first match. Example: {5,7,5} minus 5 gives {7,5}.
            ids.remove(idToRemove);

            result = new Long[ids.size()];
            ids.toArray(result);

        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem actionCreate = menu.findItem(R.id.action_create);
        if (actionCreate.getItemId() == R.id.action_create) {
            // Users without edit permission keep the menu but lose the add item.
            if (!canEdit) {
                actionCreate.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // Opens the multi-select contact book with the ids of the shown contacts and this
            // activity as the callback, so the choice comes back through onSelect.
            final ContactBookParam param = ContactBookParam.buildMultiSelectParam("可见范围", Contact.extractIds(scopeContacts), this);
            if (excludeSelf) {
                param.excludeIds = new ArrayList<>();
                // The excluded id is the value returned by ContactManager.getOrganizationIdLong.
                // It is added only when the blacklist check returned true.
                param.excludeIds.add(Long.valueOf(ContactManager.getOrganizationIdLong()));
            }
            ContactBookActivity.runActivity(this, param);
        }

        // Every item, including the add item, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads scopeContacts directly, so every change to that list must be followed by
     * notifyDataSetChanged, as showScopeContacts does.
     */
    private class ScopeAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        @Override
        public int getCount() {
            return scopeContacts.size();
        }

        public Contact getContact(int position) {
            return scopeContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not follow a contact across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder itemView;
            // A recycled row keeps its holder in the view tag, so each row view is inflated and
            // bound only once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_task_principal, parent, false);
                itemView = new ViewHolder(convertView);
                convertView.setTag(itemView);
            } else {
                itemView = (ViewHolder) convertView.getTag();
            }

            final Contact contact = getContact(position);
            // Each branch sets the text visibility and the avatar hierarchy, because a recycled
            // row may have shown a different kind of contact.
            itemView.imageTx.setVisibility(View.GONE);
            // A fresh circular, fit-center hierarchy is built on every bind; only the placeholder
            // differs between the three branches.
            GenericDraweeHierarchyBuilder heirBuilder = new GenericDraweeHierarchyBuilder(getResources());
            heirBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            heirBuilder.setRoundingParams(roundingParams);

            // Groups and users load an avatar URL. Every other contact gets the department
            // placeholder with the first character of its name drawn over it.
            if (contact.isGroup()) {
                heirBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.contacts_icon_group), ScalingUtils.ScaleType.FIT_CENTER);
                itemView.avatar.setHierarchy(heirBuilder.build());
                itemView.avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else if (contact.isUser()) {
                heirBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
                itemView.avatar.setHierarchy(heirBuilder.build());
                itemView.avatar.setImageURI(Uri.parse(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            } else {
                itemView.imageTx.setVisibility(View.VISIBLE);
                heirBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.department_icon_default), ScalingUtils.ScaleType.FIT_CENTER);
                itemView.avatar.setHierarchy(heirBuilder.build());
                itemView.avatar.setImageURI("");
                String firstWord = contact.getFullName();
                // Example: the name "Sales" shows "S". An empty name shows a fixed character
                // instead.
                if (firstWord.length() > 0) {
                    firstWord = String.valueOf(firstWord.charAt(0));
                    itemView.imageTx.setText(firstWord);
                } else {
                    itemView.imageTx.setText("部");
                }
            }
            itemView.tvName.setText(contact.getFullName());

            // The listener is set again on every bind, so a recycled row deletes its current
            // contact and not the one it showed before.
            if (canEdit) {
                itemView.btnDelete.setVisibility(View.VISIBLE);
                itemView.btnDelete.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        confirmRemoveMember(contact);
                    }
                });
            } else {
                itemView.btnDelete.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's views. The constructor fills the annotated fields by binding against the row
     * view, which must contain all four ids.
     */
    static class ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.image_tx)
        TextView imageTx;
        @BindView(R.id.btn_delete)
        View btnDelete;
        @BindView(R.id.tv_name)
        TextView tvName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
