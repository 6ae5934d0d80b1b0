package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批合同、收付款记录或发票：填写意见后通过或驳回
 */
public class ContractEditActivity extends BaseActivity {

    //审批对象
    public static final int MODULE_CONTRACT = 1;
    public static final int MODULE_RECORD = 3;
    public static final int MODULE_INVOICE = 4;

    private String id;
    private int module;
    private boolean pass;
    private EditText remarkEdit;

    public static void startAction(Activity activity, String id, int module, boolean pass) {
        Intent intent = new Intent(activity, ContractEditActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("module", module);
        intent.putExtra("pass", pass);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_edit);
        initToolbar2();
        id = getIntent().getStringExtra("id");
        module = getIntent().getIntExtra("module", MODULE_CONTRACT);
        pass = getIntent().getBooleanExtra("pass", false);
        setTitle(getString(R.string.contract_approval_record_str));
        remarkEdit = (EditText) findViewById(R.id.et_desc);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("pass", pass);
            params.put("remark", remarkEdit.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        ContractCallback callback = new ContractCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                dismissDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                AppHelper.showToast(msg);
            }
        };
        if (module == MODULE_RECORD) {
            ContractApi.grantPayRecord(params.toString(), null, callback);
        } else if (module == MODULE_INVOICE) {
            ContractApi.grantInvoice(params.toString(), null, callback);
        } else {
            ContractApi.grantContract(params.toString(), null, callback);
        }
    }
}
