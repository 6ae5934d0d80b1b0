/*
 * Lets a root user give another user an admin role over chosen departments, change that range, or
 * remove it. On create, two requests run. One loads the departments the current account manages;
 * these are grouped by parent id and flattened into a depth-ordered list for the picker. The other
 * loads the departments the target user already manages; this sets isAdmin, the range label and
 * selectedDeparts. Choosing in ChooseParentOrgActivity replaces selectedDeparts. The confirm menu
 * item then creates or updates the role, depending on isAdmin. The cancel control sends a role
 * update without ranges and, on success, returns the screen to the non-admin state.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSetAdminActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key carrying the target user's id string; onCreate reads the same "user" literal.
     */
    public static final String INTENT_USER = "user";

    private View nameRow;
    private View rangeRow;
    private View cancelRow;
    private View cancelAdminView;
    private TextView nameText;
    private TextView manageLabelText;
    private UserObj user;

    /**
     * Flattened department tree of the current account's managed departments. It stays null until
     * loadAdminDepartments succeeds, and the range row shows a wait toast while it is null.
     */
    private ArrayList<DepartObj> allDeparts;

    /**
     * The chosen range. Null means nothing is chosen, and saveAdminSettings then refuses to send.
     */
    private ArrayList<DepartObj> selectedDeparts;

    /**
     * True when the server already reports a range for this user. It decides between PUT (update)
     * and POST (create) when saving.
     */
    private boolean isAdmin;

    public static void runActivity(Context context, String userId) {
        Intent intent = new Intent(context, ContactSetAdminActivity.class);
        intent.putExtra(INTENT_USER, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_set_admin);
        initToolbar2();
        // Binds the views and click listeners. It must run after setContentView and before
        // nameText is used on the following lines.
        initViews();

        user = UserObj.fromUserId((String) getIntent().getSerializableExtra("user"));
        nameText.setText(user.getFullName());

        // Both requests run at the same time, and each callback writes only its own state, so the
        // order in which they answer does not matter.
        loadAdminDepartments();
        loadManageRange();
    }

    private void initViews() {

        setTitle("资料设置");
        nameRow = findViewById(R.id.name_row);
        rangeRow = findViewById(R.id.range_row);
        cancelRow = findViewById(R.id.cancelRow);
        cancelAdminView = findViewById(R.id.cancel_admin);
        nameText = (TextView) findViewById(R.id.name);
        manageLabelText = (TextView) findViewById(R.id.manageLabel);
        rangeRow.setOnClickListener(this);
        cancelAdminView.setOnClickListener(this);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.next_step).setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_ok,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step){
            saveAdminSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == rangeRow) {
            if (allDeparts == null) {
                AppHelper.showToast("正在获取部门数据，请稍后...");
            } else {
                ChooseParentOrgActivity.ChooseParentOrgParam config = new ChooseParentOrgActivity.ChooseParentOrgParam();
                config.preloadedDeparts = allDeparts;
                config.multiSelect = true;
                config.showRoot = true;

                // Ids of the current selection are passed as initialIds so the picker opens with
                // them preselected.
                if (selectedDeparts != null) {
                    ArrayList<Long> defaultKeys = new ArrayList<>();
                    for (DepartObj depart : selectedDeparts) {
                        defaultKeys.add(depart.getId());
                    }
                    config.initialIds = defaultKeys;
                }

                config.callback = new ChooseParentOrgActivity.ParentOrgSelectListener() {
                    @Override
                    public boolean onSelected(List<Long> ids) {
                        selectedDeparts = new ArrayList<>();
                        StringBuilder sb = new StringBuilder();
                        for (Long id : ids) {
                            for (DepartObj depart : allDeparts) {
                                if (depart.getId() == id) {
                                    selectedDeparts.add(depart);
                                    if (sb.length() > 0) sb.append("、");
                                    sb.append(depart.getFullName());
                                    break;
                                }
                            }
                        }
                        manageLabelText.setText(sb.toString());

                        return true;
                    }
                };

                ChooseParentOrgActivity.runActivity(ContactSetAdminActivity.this, config);
            }
        } else if(view == cancelAdminView){
            cancelAdmin();
        }

    }

    private void updateManageRange(boolean isAdmin, List<DepartObj> departs){

        // departs is read only when isAdmin is true; callers pass null for the false case.
        this.isAdmin = isAdmin;

        if (isAdmin) {
            cancelRow.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (DepartObj depart : departs) {
                if (sb.length() > 0) sb.append("、");
                sb.append(depart.getFullName());
            }
            manageLabelText.setText(sb.toString());
        } else {
            // Clearing the selection on the non-admin path means a range must be picked again
            // before saving.
            selectedDeparts = null;
            cancelRow.setVisibility(View.INVISIBLE);
            manageLabelText.setText("");
        }
    }

    /**
     * Sends a PUT to the role endpoint with the user's id and roleTemplate 1 but no ranges. On
     * success the screen switches to the non-admin state. On error it shows the message and closes
     * the activity.
     */
    private void cancelAdmin() {
        AppHelper.showProgress("请稍候");
        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject map, JSONArray array, String raw) {
                AppHelper.dismissProgress();
                if (error == null) {
                    updateManageRange(false, null);
                } else {
                    AppHelper.showToast(error);
                    ContactSetAdminActivity.this.finish();
                }
            }
        };

        // The id is formatted with %d, so getId must return an integral type, or String.format
        // throws an IllegalFormatConversionException.
        String text = String.format("{\n" +
                "    \"userIds\": [%d],\n" +
                "    \"roleTemplate\": 1\n" +
                "  }", user.getId());

        PelvaraRestClient.put(this, "security/employee/role", null, text, callback);
    }

    /**
     * Asks for the departments this user already manages under view role 1. A non-empty answer
     * marks the user as admin with that range. An empty answer goes through
     * updateManageRange(false), which sets selectedDeparts back to null right after it was set to
     * the empty list. Errors only show a toast and leave the screen open.
     */
    private void loadManageRange(){
        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject map, JSONArray array, String raw) {

                if (error == null){
                    ArrayList<DepartObj> departs = new ArrayList<>();
                    JSONArray items = JsonUtils2.getJSONArray(map, "items");
                    // Each array element is serialised back to JSON, parsed as an
                    // AddressBookModel, and wrapped in a new DepartObj. The element index is
                    // passed to getJSONObject as a string.
                    for (int i = 0; i < items.length(); ++i){
                        JSONObject obj = JsonUtils2.getJSONObject(items, i + "");
                        AddressBookModel m = JsonUtils.fromJson(obj.toString(), AddressBookModel.class);
                        DepartObj depart = new DepartObj();
                        depart.initWithData(m);
                        departs.add(depart);
                    }
                    selectedDeparts = departs;
                    if (departs.size() > 0){
                        updateManageRange(true, departs);
                    } else {
                        updateManageRange(false, null);
                    }
                } else {
                    AppHelper.showToast(error);
                }
            }
        };

        String text = "{\"viewRoles\": [1]}";
        PelvaraRestClient.post(this, "security/dept/manager/range/" + user.getId(), null, text, callback);
    }

    /**
     * Loads the departments the current account manages under view role 1 to populate the picker.
     * A progress indicator covers the request. On error the activity closes, since no range could
     * be chosen without this data.
     */
    private void loadAdminDepartments() {
        AppHelper.showProgress("请稍候");
        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject map, JSONArray array, String raw) {
                AppHelper.dismissProgress();
                if (error == null) {
                    ArrayList<DepartObj> departs = new ArrayList<>();
                    JSONArray items = JsonUtils2.getJSONArray(map, "items");
                    for (int i = 0; i < items.length(); ++i){
                        JSONObject obj = JsonUtils2.getJSONObject(items, i + "");
                        AddressBookModel m = JsonUtils.fromJson(obj.toString(), AddressBookModel.class);
                        DepartObj depart = new DepartObj();
                        depart.initWithData(m);
                        departs.add(depart);
                    }
                    // The parent map must be built before getRootDepartTree, which reads it.
                    buildParentMap(departs);
                    allDeparts = getRootDepartTree();
                } else {
                    AppHelper.showToast(error);
                    ContactSetAdminActivity.this.finish();
                }
            }
        };
        JSONObject body = new JSONObject();
        JSONArray roles = new JSONArray();
        JsonUtils2.addInt(roles, 1);
        JsonUtils2.putObject(body, "viewRoles", roles);
        PelvaraRestClient.post(this, "security/dept/manager/my", null, body.toString(), callback);
    }

    /**
     * Does nothing without a user, and shows a toast when no range is chosen. On success the label
     * is redrawn from selectedDeparts and isAdmin becomes true, so the next save sends an update
     * instead of a create. Server errors are shown in a dialog.
     */
    private void saveAdminSettings(){
        if (user == null) return;

        if (selectedDeparts == null) {
            AppHelper.showToast("请选择管理范围");
        } else {
                AppHelper.showProgress("请稍候");
                PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject map, JSONArray array, String raw) {
                        AppHelper.dismissProgress();
                        if (null == error) {
                            updateManageRange(true, selectedDeparts);
                            AppHelper.showToast("设置成功");
                        } else {
                            MaterialDialog dialog = new MaterialDialog.Builder(ContactSetAdminActivity.this)
                                    .content(error)
                                    .negativeText("")
                                    .positiveText("我知道了")
                                    .build();
                            dialog.show();
                        }
                    }
                };
                // Joins the chosen department ids with commas for roleRanges. Example: ids 12 and
                // 34 give "roleRanges": [12,34].
                StringBuilder sb = new StringBuilder();
                for (DepartObj depart : selectedDeparts) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(depart.getId());
                }
                String body = String.format("{\n" +
                        "        \"userIds\": [%d],\n" +
                        "        \"roleRanges\": [%s],\n" +
                        "        \"roleTemplate\": 1\n" +
                        "    }", user.getId(), sb.toString());
                if (isAdmin){ //已经是管理员，使用更新管理员权限范围
                    PelvaraRestClient.put(this, "security/employee/role/range", null, body, callback);
                } else { //新建设置管理员权限范围
                    PelvaraRestClient.post(this, "security/employee/role", null, body, callback);
                }
        }
    }

    /**
     * Maps each parent id to its direct child departments. It is rebuilt on every successful
     * loadAdminDepartments and read through getChildDeparts.
     */
    LongSparseArray<ArrayList<DepartObj>> parentDepartMap;

    private void buildParentMap(List<DepartObj> allDeparts) {
        parentDepartMap = new LongSparseArray<>();

        for (DepartObj depart : allDeparts) {
            Long key = depart.getParentId();
            // The first child seen for a parent creates that parent's list; later children are
            // appended to it.
            if (parentDepartMap.indexOfKey(key) >= 0) {
                ArrayList<DepartObj> list = parentDepartMap.get(key);
                list.add(depart);
            } else {
                ArrayList<DepartObj> list = new ArrayList<>();
                list.add(depart);
                parentDepartMap.put(key, list);
            }
        }

    }


    /**
     * Never returns null: a missing map or a parent with no children yields a new empty list, so
     * the recursion can iterate without checks.
     */
    private ArrayList<DepartObj> getChildDeparts(Long parentId) {

        ArrayList<DepartObj> departs = null;
        if (parentDepartMap != null) {
            if (parentDepartMap.indexOfKey(parentId) >= 0) {
                departs = parentDepartMap.get(parentId.longValue());
            }
        }
        return departs == null ? new ArrayList<DepartObj>() : departs;
    }

    private ArrayList<DepartObj> getRootDepartTree() {
        // The organization id string is converted to a Long. If no department has that id as its
        // parent, collection starts from key 0; otherwise it starts from the organization id.
        Long parentId = StringUtils.toLong(Account.getInstance().getOrganizationId());
        if (parentDepartMap.indexOfKey(parentId) < 0) {
            return collectDepartsRecursive(0L, 0);
        } else {
            return collectDepartsRecursive(parentId, 0);
        }
    }

    /**
     * Builds a depth-first, pre-order list: each department is followed by all of its descendants,
     * siblings are sorted by weight, and nLevel is set to the depth. Example: children A and B of
     * the start key, where A has child C, give [A(0), C(1), B(0)].
     */
    private ArrayList<DepartObj> collectDepartsRecursive(Long parentId, int level) {
        ArrayList<DepartObj> departs = new ArrayList<>();

        ArrayList<DepartObj> children = getChildDeparts(parentId);
        Contact.sortDepartByWeight(children);
        for (int i = 0; i < children.size(); ++i) {
            DepartObj depart = children.get(i);
            depart.nLevel = level;
            departs.add(depart);
            departs.addAll(collectDepartsRecursive(depart.getId(), level + 1));
        }
        return departs;
    }
}
