/*
 * Receives the three CRM create deep links, fetches what the matching create screen needs, opens
 * that screen and then closes itself. handleDeepLink picks a branch by URI prefix. Each branch
 * starts a load through its API class and does all further work in the callback, and every success
 * and failure path in those callbacks ends in finish(). When this activity was itself started for
 * a result, the new screen is flagged to forward its result back to that original caller.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.model.PreModel;
import com.qiyu.wbg.AnimUtils;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * DeepLinkDispatch routes these three URIs to this activity, and handleDeepLink keeps a matching
 * prefix branch for each one.
 */
@DeepLink({"qywzk://crm/customer/create", "qywzk://crm/contract/create",
        "qywzk://crm/opportunity/create"})
public class CrmDeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set, so nothing of this activity is drawn while the request runs.
        super.onCreate(savedInstanceState);
        // The full data string of the intent is matched, so a URI with a query or extra path still
        // reaches its branch through startsWith.
        handleDeepLink(getIntent().getDataString());
    }

    private void handleDeepLink(String uri) {
        if (uri.startsWith("qywzk://crm/customer/create")) {
            CustomerApi.loadCreateInfo(this, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... objects) {
                    // The varargs are positional: index 0 is the permission flag, 1 is the
                    // custom-field JSON array (may be null) and 2 is the permission-field string.
                    // Indexes 1 and 2 are read only when permission is true.
                    boolean permission = (boolean) objects[0];
                    if (permission) {
                        JSONArray myDefineView = (JSONArray) objects[1];
                        String needPermissionFields = (String) objects[2];
                        // A null array is passed on as null rather than converted to text.
                        Intent intent = CrmCustomerActivity.getIntent(CrmDeepLinkActivity.this,
                                myDefineView != null ? myDefineView.toString() : null,
                                needPermissionFields);
                        // getCallingActivity() is non-null only when this activity was started
                        // with startActivityForResult. FLAG_ACTIVITY_FORWARD_RESULT hands that
                        // pending result to the new screen, which is why finish() follows and this
                        // activity returns nothing itself.
                        if (getCallingActivity() != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            intent.putExtra("create_need_result", true);
                        }
                        startActivity(intent);
                        // overridePendingTransition applies to the startActivity just above, and
                        // its animation resources are resolved by name through AnimUtils.
                        overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
                    } else {
                        Toast.makeText(CrmDeepLinkActivity.this,
                                R.string.crm_no_permission_create_customer, Toast.LENGTH_SHORT).show();
                    }
                    // Finishing on both the allowed and the denied path keeps this screen from
                    // lingering behind the create screen or after the toast.
                    finish();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(CrmDeepLinkActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (uri.startsWith("qywzk://crm/contract/create")) {
            ContractApi.getCreatePreInfo(this, 0L, new ContractApi.ContractCallback() {
                @Override
                public void onSuccess(Object o) {
                    HashMap<String, Object> map = (HashMap<String, Object>) o;
                    // isCreate must be present as an Integer. 1 opens the contract screen; any
                    // other value shows the map's message instead.
                    int isCreate = (int) map.get("isCreate");
                    if (isCreate == 1) {
                        String customFieldView = (String) map.get("customFieldView");
                        String fieldRule = (String) map.get("fieldRule");
                        Intent intent = CrmContractActivity.buildIntent(CrmDeepLinkActivity.this,
                                customFieldView,
                                fieldRule);
                        if (getCallingActivity() != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            intent.putExtra("create_need_result", true);
                        }
                        startActivity(intent);
                        overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
                    } else {
                        String message = (String) map.get("message");
                        Toast.makeText(CrmDeepLinkActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(CrmDeepLinkActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (uri.startsWith("qywzk://crm/opportunity/create")) {
            OpportunityApi.getCreatePreModel(this, new OpportunityApi.OpportunityCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Unlike the other two branches, no permission check is made here, and the
                    // PreModel goes straight to the opportunity screen.
                    PreModel preModel = (PreModel) o;
                    Intent intent = CrmOpportunityActivity.getIntent(CrmDeepLinkActivity.this, preModel);
                    if (getCallingActivity() != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.putExtra("create_need_result", true);
                    }
                    startActivity(intent);
                    overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
                    finish();
                }

                @Override
                public void onFailed(String message) {
                    Toast.makeText(CrmDeepLinkActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }
}
