/*
 * Offers the approval forms a user can start: two built-in entries, followed by the company's
 * general forms loaded from the server. A tap opens the create path that matches the form. forms
 * and the adapter's names are kept in the same order, so a list position indexes forms directly.
 * The screen stays registered on EventBus for its whole lifetime so it can close itself when told.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择要发起的审批表单：报销、请假和企业的通用表单
 */
@DeepLink("qywzk://approve/create")
public class ApprovalSelectListActivity extends BaseActivity {

    /**
     * Form types matched in openForm; only the two built-in entries carry them.
     */
    private static final String TYPE_REIMBURSE = "reimburse";
    private static final String TYPE_VACATE = "vacate";

    /**
     * Kept in the same order as the adapter's rows, which is what makes forms.get(position) valid.
     */
    private List<ApprovalOptionsModel> forms = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_select_list_layout);
        initToolbar2();
        setTitle("发起审批");
        EventBus.getDefault().register(this);

        // The two built-in forms come first, the company's forms follow in server order.
        forms.add(ApprovalOptionsModel.buildApprovalOptionModel("报销", TYPE_REIMBURSE));
        forms.add(ApprovalOptionsModel.buildApprovalOptionModel("请假", TYPE_VACATE));

        ListView listView = (ListView) findViewById(R.id.list);
        // Shows only the two built-in names until loadForms returns.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, formNames());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openForm(forms.get(position));
            }
        });
        loadForms();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadForms() {
        showDialog();
        // The children of the general options become the extra forms.
        PelvaraRestClient.getWithJsonCallback(this, "options/general?depth=1", null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String path, JSONObject data) {
                dismissDialog();
                // A null body leaves the list with only the built-in forms.
                ApprovalOptionsModel general = data == null ? null : JsonUtils.fromJson(data.toString(), ApprovalOptionsModel.class);
                if (general != null && general.getChildren() != null) {
                    for (ApprovalOptionsModel form : general.getChildren()) {
                        // Null children are skipped, so formNames never reads a null form.
                        if (form != null) {
                            forms.add(form);
                        }
                    }
                    // The names are rebuilt from forms rather than appended, so rows and forms
                    // stay aligned index for index.
                    adapter.clear();
                    adapter.addAll(formNames());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private List<String> formNames() {
        List<String> names = new ArrayList<>();
        for (ApprovalOptionsModel form : forms) {
            names.add(form.getName());
        }
        return names;
    }

    /**
     * Reimbursements have a screen of their own; every other form is loaded by name and opened in
     * GeneralApprovalActivity, which posts a form-create event that closes this list.
     */
    private void openForm(ApprovalOptionsModel form) {
        if (TYPE_REIMBURSE.equals(form.getType())) {
            ReimburseCreateActivity.navReimburseCreateActivity(this);
            finish();
        } else if (TYPE_VACATE.equals(form.getType())) {
            // Leave is loaded by its type key, while company forms are loaded by their id.
            DataPreprocessUtil.loadOptions(this, TYPE_VACATE, null);
        } else {
            DataPreprocessUtil.loadOptions(this, form.getId(), null);
        }
    }

    public void onEvent(StatusEvent event) {
        // Only form-create events close the list; any other StatusEvent is ignored.
        if (event.isFormCreateEvent() && !isFinishing()) {
            finish();
        }
    }
}
