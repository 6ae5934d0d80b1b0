/*
 * Shows one department's details, or a form for creating a new one, depending on whether the id
 * stashed by runActivity resolves to a valid contact. onCreate builds the grid with a header
 * (parent, name and manager rows) and a footer (delete button). initData then picks create
 * or view mode; in view mode it loads the members and posts the manager to updateHandler. In
 * create mode the name, manager, parent and members stay in fields until the OK menu item posts
 * them all in one request. In view mode each change is sent to the server at once. Member and
 * manager picks come back through onSelect, and removals through the adapter's delete callbacks.
 */
package com.lanritor.contact;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.GridViewWithHeaderAndFooter;
import com.pelvara.design.widget.selectitem.SelectItemSingleView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.design.utils.AndroidVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.SelectCallback, DepartmentAdapter.DepartmentListener {
    /**
     * Intent extra key that is read into parentId, so a caller can preset the parent of a new sub
     * department.
     */
    public static final String ADD_SUB_ORG = "parentId";
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Contact> members = new ArrayList<Contact>();
    private DepartmentAdapter adapter;
    private SelectItemSingleView nameView, managerView, parentDepartmentView;
    private Button deleteButton;
    private GridViewWithHeaderAndFooter usersGrid;
    private Contact department;
    private String parentId;
    //====参数
    private boolean isCreating = true;
    private long departmentId;
    private String departmentName;
    /**
     * Zero means no manager; editDepartment and createDepartment both leave managerId out of the
     * request in that case.
     */
    private long managerId;
    /**
     * Set only when a manager is picked in onSelect; editDepartment's success handler shows it in
     * the manager row.
     */
    private String managerName;
    /**
     * Set to 16 on the create path, which shows the OK item, and to 1 on the view path, which
     * hides it; onPrepareOptionsMenu reads it after each invalidateOptionsMenu.
     */
    private int mode = 1;
    //====管理员
    private boolean isAdmin;

    /**
     * The id travels through AppHelper.stashByClass rather than the Intent; initData takes
     * it back under this class. A start that skips this method reads no id, uses 0 and opens in
     * create mode.
     */
    public static void runActivity(Context context, long departId) {
        AppHelper.stashByClass(DepartmentInfoActivity.class, departId);
        Intent intent = new Intent(context, DepartmentInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_info_layout);
        // Read before initViews, which uses it to lock the name and manager rows for
        // non-admins.
        isAdmin = Account.getInstance().isAdmin();
        initToolbar2();
        // initViews creates the views and the adapter that initData uses, so the
        // two calls must stay in this order.
        initViews();
        initData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only values 16 and 1 are handled; any other mode leaves the item as the menu inflated
        // it.
        if (mode == 16) {
            menu.findItem(R.id.ok).setVisible(true);
        } else if (mode == 1) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The OK item is visible only in create mode, so createDepartment is reached only from
            // a new department form.
            case R.id.ok:
                createDepartment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Create title by default; the view path in initData overwrites it.
        setTitle(R.string.create_new_department);
        //=======添加HeaderView
        usersGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.users_grid);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.header_department_info, usersGrid, false);
        usersGrid.addHeaderView(headerView);

        //=======添加FooterView
        View footView = inflater.inflate(R.layout.footer_department_info, usersGrid, false);
        usersGrid.addFooterView(footView);


        //=======Footer子View
        deleteButton = (Button) footView.findViewById(R.id.btn_delete_exit);
        deleteButton.setOnClickListener(this);

        //=======Head子View
        parentDepartmentView = (SelectItemSingleView) headerView.findViewById(R.id.parent_dep_btn);
        parentDepartmentView.setOnClickListener(this);
        nameView = (SelectItemSingleView) headerView.findViewById(R.id.name_layout);
        nameView.setOnClickListener(this);
        managerView = (SelectItemSingleView) headerView.findViewById(R.id.manager_layout);
        managerView.setOnClickListener(this);

        //=======创建适配器
        adapter = new DepartmentAdapter(this, members);

        // Non-admins get read-only name and manager rows; onClick also checks isAdmin before
        // opening either editor.
        if (isAdmin == false) {
            nameView.setEditable(false);
            managerView.setEditable(false);
        }
    }

    private void initData() {
        // Off by default; it is turned on only in create mode, or in view mode for an admin.
        adapter.isOwer = false;
        usersGrid.setAdapter(adapter);
        usersGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on empty grid space leaves the edit mode
                if (!usersGrid.isEnabled()) {
                    // A disabled grid still consumes the touch when it is clickable or
                    // long-clickable, which keeps it from passing through.
                    return usersGrid.isClickable() || usersGrid.isLongClickable();
                }
                // Only a finger lift is checked. If it lands outside every cell while the adapter
                // is in edit status, edit status is cleared and the grid redraws. Returning false
                // lets the grid handle the event as usual.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    final int position = usersGrid.pointToPosition((int) event.getX(), (int) event.getY());
                    if (position == GridViewWithHeaderAndFooter.INVALID_POSITION && adapter.editStatus) {
                        adapter.editStatus = false;
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
        Long departId = (Long) AppHelper.takeByClass(DepartmentInfoActivity.class);
        // A missing stash becomes id 0, which ContactManager is expected not to resolve, leading
        // to create mode below.
        departId = departId == null ? 0L : departId;
        department = ContactManager.getInstance().getContact(departId);
        //==========处理Intent传递的参数
        parentId = getIntent().getStringExtra(ADD_SUB_ORG);
        // No valid contact for the stashed id means a new department is being created.
        if (!Contact.isValidContact(department)) {
            adapter.setCreate(true);
            setTitle(R.string.create_new_department);
            adapter.setListener(this);
            adapter.isOwer = true;
            parentDepartmentView.setVisibility(View.VISIBLE);
            mode = 16;
            invalidateOptionsMenu();
        } else {
            adapter.setCreate(false);
            adapter.setListener(this);
            departmentId = department.getId();
            isCreating = false;
            setTitle(R.string.department_info);
            // Hidden for everyone first, then shown again only for admins with the dismiss label.
            deleteButton.setVisibility(View.GONE);
            if (isAdmin) {
                deleteButton.setVisibility(View.VISIBLE);
                adapter.isOwer = true;
                deleteButton.setText(R.string.dismissdepartment);
            }
            mode = 1;
            invalidateOptionsMenu();
            // Called after departmentId is assigned, because loadMembers looks the department up
            // by that field.
            loadMembers();
        }
    }

    /**
     * Refills members in place from the department's member ids. It looks the manager up only when
     * the manager id is non-zero, and posts a message with what 0 whose obj is the manager or
     * null.
     */
    private void loadMembers() {
        ContactManager manager = ContactManager.getInstance();
        DepartObj depart = manager.getDepart(departmentId);
        ArrayList<Contact> userList = manager.getContacts(depart.getMembers());
        members.clear();
        members.addAll(userList);
        // With manager id 0 the message carries null, and the handler then leaves the manager row
        // and managerId untouched.
        UserObj user = depart.getManagerId() != 0 ? manager.getUser(depart.getManagerId()) : null;
        Message message = new Message();
        message.what = 0;
        message.obj = user;
        updateHandler.sendMessage(message);
    }

    /**
     * Handles only what 0. It fills the name row from department and, when a manager came along,
     * sets the manager row, managerId and the adapter's manager. It then focuses the name row and
     * scrolls the grid to the top.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                nameView.setContent(department.getFullName());
                Contact managerObj = (Contact) msg.obj;
                if (managerObj != null) {
                    managerView.setContent(managerObj.getFullName());
                    managerId = managerObj.getId();
                    adapter.setmManager(managerObj);
                }
                nameView.requestFocus();
                usersGrid.smoothScrollToPosition(0);
            }
        }
    };

    @Override
    public boolean onSelect(List<Long> items, int code) {
        // Code 1000 appends the picked contacts. In create mode that only redraws; in view mode
        // only the new users are sent as an addition.
        if (code == 1000) {
            ArrayList<Contact> Users = ContactManager.getInstance().getContacts(items);
            if (Users != null) {
                // The contacts join the local list before the request, so they show even while the
                // server call is still running.
                members.addAll(Users);
                if (isCreating) {
                    adapter.notifyDataSetChanged();
                } else {
                    updateMembers(Users, true);
                }
            }
        } else if (code == 3000) {
            // 3000 is the caller code set when onClick opens the manager picker; only a single
            // pick is accepted.
            if (items.size() == 1) {
                Contact user = ContactManager.getInstance().getContact(items.get(0));
                if (user != null) {
                    managerId = user.getId();
                    managerName = user.getFullName();
                    // The manager is also made a member when not already one.
                    addManagerToUsers(user);
                    adapter.setmManager(user);
                    if (isCreating) {
                        managerView.setContent(user.getFullName());
                    } else {
                        // With both arguments null, editDepartment sends only managerId.
                        editDepartment(null, null);
                    }
                }
            }
        }
        // Always reports the selection as handled.
        return true;
    }

    /**
     * Builds either {"addition":[ids]} or {"deletion":[ids]} from the ids given by
     * Contact.extractStringIds and PUTs it to the member path. Removing a contact whose id string
     * is "42" sends {"deletion":["42"]}. On success it redraws and resyncs the address book.
     * onFinish closes the progress dialog for both outcomes.
     */
    private void updateMembers(final List<Contact> users, final boolean isAdd) {
        showDialog();
        ArrayList<String> deleteIds = Contact.extractStringIds(users);
        JSONObject contacts = new JSONObject();
        // If no ids come back, the body stays "{}".
        if (deleteIds != null) {
            try {
                JSONArray strings = new JSONArray();
                for (String id : deleteIds) {
                    strings.put(id);
                }
                if (isAdd) {
                    contacts.put("addition", strings);
                } else {
                    contacts.put("deletion", strings);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PelvaraRestClient.putBuilder("security/dept/member_v2/" + departmentId)
                .jsonBody(contacts.toString())
                .execute(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        if (isAdd) {
                            for (Contact user : users) {
                                int index = members.lastIndexOf(user);
                                if (index >= 0) {
                                    members.remove(index);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(DepartmentInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(DepartmentInfoActivity.this, " 修改成功", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        ContactManager.getInstance().syncAddressBook();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Sends only the fields that are set: fullname when the name is non-empty, managerId when
     * non-zero, and contactIds when ownerIds is non-null. On success it updates only the rows for
     * what changed; each callback closes the progress dialog itself.
     */
    public void editDepartment(final String newDepartmentName, final ArrayList<String> ownerIds) {
        showDialog();
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(newDepartmentName)) {
                params.put("fullname", newDepartmentName);
            }
            if (managerId != 0) {
                params.put("managerId", managerId);
            }
            if (ownerIds != null) {
                JSONArray ownerArray = new JSONArray();
                for (String str : ownerIds) {
                    ownerArray.put(str);
                }
                params.put("contactIds", ownerArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putWithJsonCallback(DepartmentInfoActivity.this,
                "organizations/" + departmentId,
                null, params.toString(), new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, " 修改成功", Toast.LENGTH_SHORT).show();
                        if (!TextUtils.isEmpty(newDepartmentName)) {
                            nameView.setContent(newDepartmentName);
                        }
                        // managerName holds the last picked manager, so a rename alone also
                        // rewrites the manager row when a manager was picked earlier.
                        if (!TextUtils.isEmpty(managerName)) {
                            managerView.setContent(managerName);
                        }
                        if (ownerIds != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    public void addManagerToUsers(Contact managerObj) {
        // Duplicate check relies on Contact equality, so the manager is added once at most.
        if (!members.contains(managerObj)) {
            members.add(managerObj);
        }
        adapter.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        if (v == nameView) {
            if (isAdmin) {
                // The name dialog trims the input and ignores an empty result. In create mode the
                // name is only stored and shown; in view mode it is sent as a rename.
                final EditText editText = new EditText(this);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
                inputDialog.setTitle("输入部门名称").setIcon(android.R.drawable.ic_dialog_info).setView(editText).setNegativeButton("取消", null);
                inputDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored in both modes; createDepartment reads this field as the
                                // required name.
                                departmentName = editText.getText().toString().trim();
                                if (!TextUtils.isEmpty(departmentName)) {
                                    if (isCreating) {
                                        nameView.setContent(departmentName);
                                    } else {
                                        editDepartment(departmentName, null);
                                    }
                                }
                                hideSoftKeyboard(editText);
                            }
                        });
                // On JELLY_BEAN_MR1 and later a dismiss listener hides the keyboard on any close.
                // Older versions instead replace the negative button with one that hides it.
                if (AndroidVersion.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideSoftKeyboard(editText);
                        }
                    });
                } else {
                    inputDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSoftKeyboard(editText);
                        }
                    });
                }
                inputDialog.show();
            }
        } else if (v == managerView) {
            if (isAdmin) {
                ContactBookParam contactBookParam = ContactBookParam.buildSingleUserSelectParam("选择部门负责人", this);
                // This value returns as the code argument of onSelect, which routes the pick to
                // the manager branch.
                contactBookParam.nCallerData = 3000;
                ContactBookActivity.runActivity(this, contactBookParam);
            }
        } else if (v == deleteButton) {
            // Asks for confirmation first; only the confirm callback runs deleteDepartment.
            new MaterialDialog.Builder(this).content("确认解散该部门?").positiveText(getString(R.string.confirm)).negativeText(getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteDepartment();
                }
            }).build().show();
        } else if (v == parentDepartmentView) {
            // Single choice with the root hidden. The callback accepts exactly one id and returns
            // false for any other count.
            ChooseParentOrgActivity.ChooseParentOrgParam param = new ChooseParentOrgActivity.ChooseParentOrgParam();
            param.multiSelect = false;
            param.showRoot = false;
            param.callback = new ChooseParentOrgActivity.ParentOrgSelectListener() {
                @Override
                public boolean onSelected(List<Long> ids) {
                    if (ids.size() == 1) {
                        setParentDepartment(ids.get(0));
                        return true;
                    }
                    return false;
                }
            };
            ChooseParentOrgActivity.runActivity(this, param);
        }
    }

    /**
     * parentId is kept as a string because createDepartment compares and sends it as text; the row
     * shows the parent's name.
     */
    void setParentDepartment(long parentDepartId) {
        this.parentId = String.valueOf(parentDepartId);
        Contact depContact = Contact.fromId(parentDepartId);
        parentDepartmentView.setContent(depContact.getFullName());
    }

    /**
     * Gathers member ids and adds the manager id when it is set and not already present. It
     * defaults the parent, requires a name, then POSTs. If extractStringIds gives "5" and "7" and
     * managerId is 9, contactIds is ["5","7","9"] and managerId is "9".
     */
    public void createDepartment() {
        ArrayList<String> ids = Contact.extractStringIds(members);
        String manager = String.valueOf(managerId);
        // String.valueOf of 0 is "0", so this test means a manager has been picked.
        if (!TextUtils.equals(manager, "0")) {
            if (!ids.contains(manager)) {
                ids.add(manager);
            }
        }
        // An empty or "0" parent falls back to the account's organization, so the new department
        // goes under the root.
        if (TextUtils.isEmpty(parentId) || TextUtils.equals(parentId, "0")) {
            parentId = Account.getInstance().getOrganizationId();
        }
        // Without a name no request is made; only a toast is shown.
        if (TextUtils.isEmpty(departmentName)) {
            Toast.makeText(this, R.string.no_department_name, Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            JSONObject params = new JSONObject();
            try {
                params.put("fullname", departmentName);
                if (!TextUtils.equals(manager, "0")) {
                    // Sent here as a string, while editDepartment sends managerId as a long.
                    params.put("managerId", manager);
                }
                params.put("parentId", parentId);
                JSONArray ownerArray = new JSONArray();
                for (String str : ids) {
                    ownerArray.put(str);
                }
                params.put("contactIds", ownerArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.postWithJsonCallback(this,
                    "organizations",
                    null, params.toString(), new ResponseCallback<WbgResponse<Void>>() {
                        @Override
                        public void onError(String code, String message) {
                            dismissDialog();
                            Toast.makeText(DepartmentInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(WbgResponse<Void> response) {
                            dismissDialog();
                            Toast.makeText(DepartmentInfoActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                            // A successful create closes the screen; the local contact cache is
                            // not touched here.
                            finish();
                        }
                    });
        }
    }

    /**
     * DELETEs the department by departmentId. On success it also removes the department from
     * ContactManager, when one was loaded, before finishing.
     */
    private void deleteDepartment() {
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.deleteWithJsonCallback(DepartmentInfoActivity.this,
                "organizations/" + departmentId, null, null, new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, "部门解散成功", Toast.LENGTH_SHORT).show();
                        if (department != null) {
                            ContactManager.getInstance().removeContact(department.getId());
                        }
                        finish();
                    }
                });
    }

    @Override
    public void userDeleteCallback(ArrayList<Contact> contacts, Contact deleteContact, boolean isManagerDelete) {
        updateMembers(Collections.singletonList(deleteContact), false);
    }

    @Override
    public void userDeleteInCreateModel(int userId, boolean isManagerDelete) {
        // Create-mode removal touches nothing on the server; only a removed manager clears
        // managerId and the manager row.
        if (isManagerDelete) {
            managerId = 0;
            managerView.setContent("");
        }
    }
}
