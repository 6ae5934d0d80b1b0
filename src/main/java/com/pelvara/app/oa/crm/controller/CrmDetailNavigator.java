/*
 * Opens CRM detail screens from an id held as a string, on behalf of one Activity. Customer and
 * opportunity ids are first resolved through a network lookup while a small loading dialog is
 * shown. The dialog is hidden on both success and error, and lookup errors appear as a short
 * toast. Follow-record and approval ids are parsed to long and opened directly, with no lookup.
 * The loading dialog is the only shared state, and no new dialog is created while the activity is
 * finishing.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.OpportunityDetailActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.design.dialog.SmallLoadingDialog;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 负责用于跳转到 Crm 相应详情页面
 *
 */
public class CrmDetailNavigator {

    /**
     * Reused across lookups; a new dialog is created only when none is showing, so overlapping
     * lookups share one dialog.
     */
    private SmallLoadingDialog loadingDialog;
    private Activity activity;

    public CrmDetailNavigator(Activity activity) {
        this.activity = activity;
    }

    public void openCustomer(String objectId) {
        showLoading();

        CustomerApi.getCustomerByObjectId(activity, objectId, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... result) {
                hideLoading();
                // The customer screen opens only when the returned model lists the CUSTOMER_ACCESS
                // operation. A null model or a null operations list shows the no-permission toast
                // instead.
                CustomerModel customerModel = (CustomerModel) result[0];

                if (customerModel == null ||
                        customerModel.getOperations() == null ||
                        !customerModel.getOperations().contains("CUSTOMER_ACCESS")) {
                    Toast.makeText(activity, R.string.crm_no_permission_view_customer, Toast.LENGTH_SHORT).show();
                } else
                    startCustomerDetail(customerModel);
            }

            @Override
            public void onError(String error) {
                hideLoading();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openOpportunity(String objectId) {

        showLoading();

        OpportunityApi.getOpportunityPortalByObjectId(activity, objectId, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                // No permission check is made for opportunities; a null result is passed on and
                // ignored by startOpportunityDetail.
                Opportunity opportunity = (Opportunity) result;
                startOpportunityDetail(opportunity);
            }

            @Override
            public void onFailed(String error) {
                hideLoading();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openFollowRecord(String id) {
        // The string id is converted with StringUtils.toLong before the intent is built.
        activity.startActivity(FollowRecordDetailActivity.getIntent(activity, StringUtils.toLong(id)));
    }

    public void openApprovalDetail(String id) {
        activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity, StringUtils.toLong(id)));
    }

    private void startCustomerDetail(CustomerModel customerModel) {
        if (customerModel != null) {
            CustomerDetailActivity.navToCustomerDetail(activity, customerModel.getId());
        }

    }


    private void startOpportunityDetail(Opportunity result) {
        if (result != null) {
            Intent intent = new Intent(activity, OpportunityDetailActivity.class);
            intent.putExtra("customerType", 0);
            // The opportunity screen receives type 0, the opportunity id and a minimal customer
            // carrying only id and name as a serializable extra.
            intent.putExtra("opportunityId", result.item.getId());
            Bundle bundle = new Bundle();
            CustomerModel c = new CustomerModel();
            c.setId(result.item.getCustomerId());
            c.setName(result.item.customerName);
            bundle.putSerializable("customer", c);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

    }

    private void showLoading() {
        // The keyboard is hidden even when no dialog ends up being shown.
        AndroidUtils.hideKeyboard(activity);
        if (isLoadingShowing() || activity.isFinishing()) {
            return;
        }
        loadingDialog = new SmallLoadingDialog(activity);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (isLoadingShowing()) {
            loadingDialog.dismissLoading();
        }
    }

    private boolean isLoadingShowing() {
        // A dialog on a finishing activity counts as not showing, so hideLoading does not dismiss
        // it then.
        return loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing();
    }
}
