/*
 * Shows one principal of a customer and lets the user change three permission levels: customer,
 * contact and contract. Each level is 0 for none, 1 for access and 2 for edit. The principal comes
 * from AppHelper.takeByClass, and its stored levels fill the fields and labels. Each row opens
 * SelectPermissionActivity with the current level and a target id. The choice comes back as a
 * CrmPermissionEvent, and onEvent updates one field and label and posts all three levels to the
 * server. On success the principal takes the new values; on error the fields revert to the
 * principal's values.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.CrmPermissionEvent;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作跟进人权限设置
 */

public class PermissionSetActivity extends RootActivity {

    @BindView(R.id.avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.tv_user_name)
    TextView mTvName;
    @BindView(R.id.tv_user_department)
    TextView mTvDepartment;

    @BindView(R.id.tv_customer_permission)
    TextView mTvCustomerPermission;
    @BindView(R.id.tv_contact_permission)
    TextView mTvContactPermission;
    @BindView(R.id.tv_contract_permission)
    TextView mTvContractPermission;

    /**
     * These level codes are what setPermissionText maps to labels and what is sent in the request
     * body.
     */
    public final static int PERMISSION_NO = 0;
    public final static int PERMISSION_ACCESS = 1;
    public final static int PERMISSION_EDIT = 2;

    /**
     * Target ids are sent as "targetId" to SelectPermissionActivity and matched against
     * event.permissionTargetId in onEvent.
     */
    public final static int PERMISSION_TARGET_CUSTOMER = 100;
    public final static int PERMISSION_TARGET_CONTACT = 200;
    public final static int PERMISSION_TARGET_CONTRACT = 300;

    /**
     * Read from the "customerId" extra with 0 as the default, and placed in the request path.
     */
    private long customerId;
    /**
     * Parsed from principal.principalIdInfo.id. It stays 0 when no principal id is available, and
     * it is also used for the contact lookup and the avatar click.
     */
    private long contactId;
    /**
     * Access is the level shown and submitted when no principal supplies stored values.
     */
    private int customerPermission = PERMISSION_ACCESS;
    private int contactPermission = PERMISSION_ACCESS;
    private int contractPermission = PERMISSION_ACCESS;

    /**
     * Holds the levels last accepted by the server; submitPermissions reverts to these values on
     * error.
     */
    private PrincipalModel principal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive choices from SelectPermissionActivity; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_permission_set);
        setupToolbar();
        // Binding comes after setContentView so the required views exist.
        ButterKnife.bind(this);
        setTitle("权限设置");
        //读取权限
        customerId = getIntent().getLongExtra("customerId", 0L);
        // The principal is retrieved by this activity's class as the key.
        principal = (PrincipalModel) AppHelper.takeByClass(PermissionSetActivity.class);
        // The contact header and stored levels load only when the principal has a non-empty id;
        // otherwise the labels show the default access level.
        if (principal != null && principal.principalIdInfo != null && !TextUtils.isEmpty(principal.principalIdInfo.id)) {
            contactId = StringUtils.toLong(principal.principalIdInfo.id);
            Contact contact = ContactManager.getInstance().getContact(contactId);
            // An empty avatar sets an empty URI; otherwise the small image URL is used.
            if (!TextUtils.isEmpty(contact.getAvatar())) {
                mAvatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                mAvatar.setImageURI("");
            }
            if (!TextUtils.isEmpty(contact.getFullName())) {
                mTvName.setText(contact.getFullName());
            } else {
                mTvName.setText("");
            }
            List<DepartObj> departObjList = ContactManager.getInstance().getDepartsOfMember(contactId);
            if (departObjList != null && departObjList.size() > 0) {
                // Only the first department in the list is shown.
                mTvDepartment.setText(departObjList.get(0).getFullName());
            } else {
                mTvDepartment.setText("");
            }
            customerPermission = principal.optionsCustomer;
            contactPermission = principal.optionsContact;
            contractPermission = principal.optionsContract;
        }
        setPermissionText(mTvCustomerPermission, customerPermission);
        setPermissionText(mTvContactPermission, contactPermission);
        setPermissionText(mTvContractPermission, contractPermission);

        findView(R.id.view_set_customer_permission).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                // Each row passes its current level, its target id and a description, and the
                // result returns through CrmPermissionEvent rather than an activity result.
                intent.putExtra("selected_permission", customerPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CUSTOMER);
                intent.putExtra("description", getResources().getString(R.string.crm_customer_permission_hint));
                startActivity(intent);
            }
        });

        findView(R.id.view_set_contact_permission).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", contactPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CONTACT);
                intent.putExtra("description", getResources().getString(R.string.crm_contact_permission_hint));
                startActivity(intent);
            }
        });

        findView(R.id.view_set_contract_permission).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", contractPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CONTRACT);
                intent.putExtra("description", getResources().getString(R.string.crm_contract_permission_hint));
                startActivity(intent);
            }
        });

        mAvatar.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The contact id is passed as a string.
                UserContactDetailActivity.runActivity(PermissionSetActivity.this, String.valueOf(contactId));
            }
        });
    }

    /**
     * A value other than 0, 1 or 2 leaves the label text unchanged.
     */
    private void setPermissionText(TextView textView, int permission) {
        if (permission == PERMISSION_NO) {
            textView.setText(getString(R.string.crm_permission_no_hint));
        } else if (permission == PERMISSION_ACCESS) {
            textView.setText(getString(R.string.crm_permission_access_hint));
        } else if (permission == PERMISSION_EDIT) {
            textView.setText(getString(R.string.crm_permission_edit_hint));
        }

    }

    /**
     * The request is skipped when the principal or its id info is missing. Otherwise all three
     * levels go in one body, even when only one changed.
     */
    private void submitPermissions() {
        if (principal == null || principal.principalIdInfo == null) return;
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("principalId", principal.principalIdInfo.id);
            jsonObject.put("optionsContract", contractPermission);
            jsonObject.put("optionsContact", contactPermission);
            jsonObject.put("optionsCustomer", customerPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With customerId 42 the path is "customer/42/joint/options", and the JSON is sent as a
        // string body.
        PelvaraRestClient.postWithResultCallback(this, String.format("customer/%s/joint/options", customerId), null,
                jsonObject.toString(), new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                        if (error != null) {
                            AppHelper.showToast(error);
                            customerPermission = principal.optionsCustomer;
                            contactPermission = principal.optionsContact;
                            contractPermission = principal.optionsContract;
                            setPermissionText(mTvCustomerPermission, customerPermission);
                            setPermissionText(mTvContactPermission, contactPermission);
                            setPermissionText(mTvContractPermission, contractPermission);
                        } else {
                            Toast.makeText(PermissionSetActivity.this, "修改联合跟进人权限成功", Toast.LENGTH_SHORT).show();
                            // The shared principal is updated only after the server accepts the
                            // change. On error, the local fields and labels return to the
                            // principal's values.
                            principal.optionsCustomer = customerPermission;
                            principal.optionsContact = contactPermission;
                            principal.optionsContract = contractPermission;
                        }
                        // The loading indicator is dismissed after either branch.
                        dismissLoading();
                    }
                });
    }

    @SuppressWarnings("unused")
    public void onEvent(CrmPermissionEvent event) {
        if (event.permissionTargetId == PERMISSION_TARGET_CUSTOMER) {
            if (customerPermission == event.code) return;
            customerPermission = event.code;
            mTvCustomerPermission.setText(event.codeDescription);
        } else if (event.permissionTargetId == PERMISSION_TARGET_CONTACT) {
            if (contactPermission == event.code) return;
            contactPermission = event.code;
            mTvContactPermission.setText(event.codeDescription);
        } else if (event.permissionTargetId == PERMISSION_TARGET_CONTRACT) {
            if (contractPermission == event.code) return;
            contractPermission = event.code;
            mTvContractPermission.setText(event.codeDescription);
        }
        submitPermissions();
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy, pairing with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
