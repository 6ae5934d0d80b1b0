/*
 * Shows a customer's owner and joint follow-up people, and lets a permitted user change the owner
 * or add and remove joint people through REST calls. onCreate reads the customer id and starts the
 * load, and the result is parsed on a background task. It is stored in customerPrincipal and drawn
 * on the UI thread by refreshOwner and refreshPrincipals. Operation codes sent by the server
 * decide what the screen offers. Without JOINT_ACCESS it closes, OWNER_CHANGE shows the edit
 * button, and JOINT_CHANGE sets the adapter's canModify. Changes go out as EventBus events: one
 * after a successful owner change, one on back press.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.JointFollowUpAdapter;
import com.pelvara.app.oa.crm.dialog.OwnerChangeDialog;
import com.pelvara.app.oa.crm.event.OnJointFollowUpPeopleChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerPrincipal;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.view.MyGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class JointPeopleActivity extends RootActivity {

    public static final String KEY_PRINCIPAL = "principal";

    private SimpleDraweeView ownerAvatar;
    private TextView ownerName, ownerGroup;
    private View editButton;
    private JointFollowUpAdapter principalAdapter;
    private CustomerPrincipal customerPrincipal;
    /**
     * The customer whose people are shown; it is 0 when the intent has no extra, and it goes into
     * every request path.
     */
    private long customerId;

    /**
     * The extra key written here must match the one onCreate reads.
     */
    public static Intent getIntent(Context context, long customerId) {
        Intent intent = new Intent(context, JointPeopleActivity.class);
        intent.putExtra("customerid", customerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_follow_up_people);
        setupToolbar();
        setTitle("联合跟进人");
        customerId = getIntent().getLongExtra("customerid", 0);
        loadPrincipals();
        initViews();
        // customerPrincipal is still null here, so this call changes nothing; the screen is drawn
        // when loadPrincipals finishes.
        refreshOwner();
    }

    private void initViews() {
        ownerAvatar = (SimpleDraweeView) findViewById(R.id.img_ower_avatar);
        ownerAvatar.setOnClickListener(clickListener);
        ownerName = (TextView) findViewById(R.id.tv_owner_name);
        ownerGroup = (TextView) findViewById(R.id.tv_owner_group);
        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(clickListener);

        MyGridView usersView = (MyGridView) findViewById(R.id.users_grid);
        principalAdapter = new JointFollowUpAdapter(JointPeopleActivity.this);
        usersView.setAdapter(principalAdapter);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == editButton) {
                // Opens the contact picker for a single user. onSelect returns true only when
                // exactly one user was picked, and it still returns true when that user is not
                // found in ContactManager.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择负责人", new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> users, int nCallerData) {
                        if (users.size() == 1) {
                            final Contact contact = ContactManager.getInstance().getContact(users.get(0));
                            if (contact != null) {
                                // Confirming the dialog passes its flag on to changeOwner as
                                // addToJoint, together with the picked contact's id.
                                final OwnerChangeDialog dialog = new OwnerChangeDialog(JointPeopleActivity.this, contact.getFullName(), new OwnerChangeDialog.OnOwnerChangeConfirmedListener() {
                                    @Override
                                    public void onConfirmed(boolean isChecked) {
                                        changeOwner(contact.getSId(), isChecked);
                                    }
                                });
                                // The dialog is not shown if the activity is already finishing,
                                // since the picker result can arrive after that.
                                if (!isFinishing()) {
                                    dialog.show();
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                param.nCallerData = 3000;
                ContactBookActivity.runActivity(JointPeopleActivity.this, param);
            } else if (v == ownerAvatar) {
                if (customerPrincipal != null && null != customerPrincipal.ownerInfo) {
                    //跳到同事中的个人资料页面
                    UserContactDetailActivity.runActivity(JointPeopleActivity.this, customerPrincipal.ownerInfo.id);
                }
            }
        }
    };

    /**
     * Draws the owner block from customerPrincipal and then the joint list; if customerPrincipal
     * is null, nothing changes.
     */
    private void refreshOwner() {
        if (null != customerPrincipal) {
            // With no owner info, the name and avatar are blanked, but the department line and the
            // edit button are still set from the owner id and the operations.
            if (customerPrincipal.ownerInfo == null) {
                ownerName.setText("");
                ownerAvatar.setImageURI("");
            } else {
                ownerName.setText(customerPrincipal.ownerInfo.fullname);
                ownerAvatar.setImageURI(ImageUtil.getImageUrl(customerPrincipal.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            }
            ArrayList<DepartObj> departs = ContactManager.getInstance().getDepartsOfMember(customerPrincipal.owner);
            ownerGroup.setText(Contact.buildContactsString(departs));
            // The edit button appears only when the server granted OWNER_CHANGE.
            editButton.setVisibility((customerPrincipal.opreations.contains("OWNER_CHANGE")) ? View.VISIBLE : View.GONE);
            //根据获取的数据信息设置主要负责人
            refreshPrincipals();
        }
    }

    /**
     * 设置 联合跟进人列表
     */
    private void refreshPrincipals() {
        // Expects a non-null customerPrincipal, which refreshOwner checks before calling. The
        // listeners are installed again on every refresh and replace the earlier ones.
        principalAdapter.setUserList(customerPrincipal.principals);
        principalAdapter.setOwner(customerPrincipal.ownerInfo);
        // canModify is true exactly when the operations include JOINT_CHANGE.
        principalAdapter.canModify = customerPrincipal.opreations.contains("JOINT_CHANGE") ? true : false;
        principalAdapter.setListener(new JointFollowUpAdapter.PrincipalListener() {
            @Override
            public void onPrincipalRemoved(ArrayList<PrincipalModel> principals, PrincipalModel mPrincipalModel) {
                removePrincipal(mPrincipalModel);
            }

            @Override
            public void onPrincipalsSelected(List<Long> users) {
                addPrincipals(users);
            }
        });
        principalAdapter.setOnPrincipalClickListener(new JointFollowUpAdapter.PrincipalClickListener() {
            @Override
            public void onPrincipalClick(PrincipalModel model) {
                //如果当前用户是主要负责人 , 且点击跟进人 跳转到联合跟进人详情页面
                if (customerPrincipal.ownerInfo != null && Account.getInstance().isCurrentUserId(customerPrincipal.ownerInfo.id) && null != model.principalIdInfo) {
                    Intent intent = new Intent(JointPeopleActivity.this, PermissionSetActivity.class);
                    intent.putExtra("customerId", customerId);
                    AppHelper.stashByClass(PermissionSetActivity.class, model);
                    startActivity(intent);
                } else if (null != model.principalIdInfo) {
                    UserContactDetailActivity.runActivity(JointPeopleActivity.this, model.principalIdInfo.id);
                }
            }
        });

        principalAdapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * 移除联合跟进人
     *
     * @param mPrincipalModel
     */
    private void removePrincipal(final PrincipalModel mPrincipalModel) {
        showLoading();

        // For customer 42 and person 7 this builds customer/42/joint?principalId=7, and an empty
        // JSON object is sent as the body.
        String checkedIdSpit = String.format("customer/%s/joint?principalId=%s", customerId, mPrincipalModel.principalId);
        PelvaraRestClient.deleteWithResultCallback(this, checkedIdSpit, null, "{}", new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject json, JSONArray jsonArray, String message) {
                if (null != error) {
                    AppHelper.showToast(error);
                } else {
                    // On success the person is removed from the adapter's list locally instead of
                    // reloading, and the title count is updated to match.
                    List<PrincipalModel> principalModels = principalAdapter.getUserList();
                    principalModels.remove(mPrincipalModel);
                    // When the last person is removed, the adapter's editStatus is toggled.
                    if (principalModels.isEmpty()) {
                        principalAdapter.editStatus = !principalAdapter.editStatus;
                    }
                    principalAdapter.notifyDataSetChanged();
                    updateTitle();
                }
                // The loading indicator is dismissed on both the error and the success path.
                dismissLoading();
            }
        });
    }

    /**
     * 重置标题，标题带有联合跟进人的人数数量
     */
    private void updateTitle() {
        // The title counts joint people plus one for the owner when there is owner info: two joint
        // people and an owner give 联合跟进人(3人).
        if (null != customerPrincipal) {
            int principalCount = 0;
            if (null != principalAdapter && null != principalAdapter.getUserList()) {
                principalCount = principalAdapter.getUserList().size();
            }
            if (null != customerPrincipal.ownerInfo) {
                principalCount = principalCount + 1;
            }
            setTitle("联合跟进人(" + principalCount + "人)");
        }
    }

    /**
     * Used both for the first load and to reload after addPrincipals succeeds.
     */
    private void loadPrincipals() {
        final String URL = String.format("customer/%s/joint/view", customerId);
        showLoading();
        PelvaraRestClient.getWithResultCallback(JointPeopleActivity.this, URL, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, final JSONObject json, JSONArray jsonArray, String message) {
                // Parsing runs on a background thread, and the continuation passed
                // Task.UI_THREAD_EXECUTOR brings the result back to the UI thread.
                Task.callInBackground(new Callable<CustomerPrincipal>() {
                    @Override
                    public CustomerPrincipal call() throws Exception {
                        List<String> operations = new ArrayList<String>();
                        JSONArray operationArray = json.optJSONArray("operations");
                        // operations collects the permission codes from the server; a missing or
                        // empty array leaves it empty.
                        if (operationArray != null && operationArray.length() > 0) {
                            int len = operationArray.length();
                            for (int i = 0; i < len; i++) {
                                operations.add(operationArray.optString(i));
                            }
                        }
                        CustomerPrincipal item = null;
                        JSONObject itemJson = json.optJSONObject("item");
                        // A CustomerPrincipal is built only when JOINT_ACCESS is granted and an
                        // item object is present. A parse failure is printed and leaves item null.
                        if (operations.contains("JOINT_ACCESS") && null != itemJson) {
                            try {
                                item = JsonUtils.fromJson(itemJson.toString(), CustomerPrincipal.class);
                                // The codes are attached to the parsed item because every later
                                // permission check reads them from there.
                                item.opreations = (ArrayList<String>) operations;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return item;
                    }
                }).continueWith(new Continuation<CustomerPrincipal, Boolean>() {
                    @Override
                    public Boolean then(Task<CustomerPrincipal> task) throws Exception {
                        // A null result, from missing permission or a failed parse, shows the
                        // no-permission toast and closes the screen.
                        customerPrincipal = task.getResult();
                        if (null != customerPrincipal && customerPrincipal.opreations.contains("JOINT_ACCESS")) {
                            refreshOwner();
                        } else {
                            // 没有权限查看联合跟进人详情页
                            Toast.makeText(JointPeopleActivity.this, R.string.crm_no_permission_view_followup_people, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        dismissLoading();

                        return true;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * 更换负责人
     *
     * @param principalId
     * @param addToJoint
     */
    private void changeOwner(String principalId, boolean addToJoint) {
        showLoading();
        String URL = String.format("customer/%s/owner", customerId);
        Map<String, String> params = new HashMap<>();
        params.put("principalId", principalId);
        // addToJoint is sent as "1" or "0" among the form parameters of the PUT.
        params.put("addToJoint", addToJoint ? "1" : "0");
        PelvaraRestClient.putWithResultCallback(this, URL, params, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject json, JSONArray jsonArray, String message) {
                dismissLoading();
                if (null != error) {
                    AppHelper.showToast(error);
                } else {
                    AppHelper.showToast("负责人变更成功");
                    // The event is posted after a short delay on the UI thread, while this screen
                    // finishes right away.
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnOwnerChangedEvent());
                        }
                    });
                    finish();
                }
            }
        });
    }

    /**
     * 添加联合跟进人
     *
     * @param users
     */
    private void addPrincipals(List<Long> users) {
        showLoading();
        String URL = String.format("customer/%s/joint", customerId);

        // For users 12 and 34 the body is {"principalIds":[12,34]}. A JSON failure is printed, and
        // the request still goes out with whatever was built.
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            int size = users.size();
            for (int i = 0; i < size; i++) {
                jsonArray.put(users.get(i));
            }
            json.put("principalIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(this, URL, null, json.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject json, JSONArray jsonArray, String message) {
                dismissLoading();
                if (null != error) {
                    AppHelper.showToast(error);
                } else {
                    // After a successful add, the whole list is fetched again rather than merged
                    // locally.
                    loadPrincipals();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Posts the current customerPrincipal before the normal back handling; it is null if no
        // data has arrived yet.
        EventBus.getDefault().post(new OnJointFollowUpPeopleChangedEvent(customerPrincipal));
        super.onBackPressed();
    }
}
