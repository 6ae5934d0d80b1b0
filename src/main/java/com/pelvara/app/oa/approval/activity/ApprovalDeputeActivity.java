/*
 * Screen for delegating an approval (TYPE_DEPUTE) or passing it to a next approver (TYPE_NEXT).
 * Each case takes a note, attachments and optional contacts to notify. Launch values arrive as
 * extras set by navToApprovalDeputeActivity. A single-user picker fills approvers; it excludes the
 * current user and rejects the person given as filterId. A multi-select picker fills
 * selectedContactIds for notification. getApi() builds the request only once an approver is
 * chosen. On success it posts the returned ApprovalDetailModel as a DeputeEvent and closes the
 * screen.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.DeputeEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 委托下一人
 */
public class ApprovalDeputeActivity extends BaseCreateActivity implements View.OnClickListener {

    /**
     * These values are also sent as "type" in the request body. TYPE_DEFAULT is also 0, so a
     * launch without the type extra behaves as delegation.
     */
    public static final int TYPE_DEPUTE = 0;
    public static final int TYPE_NEXT = 1;

    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_APPROVAL_ID = "_intent_approval_id";
    public static final String INTENT_APPROVAL_TYPE = "_intent_approval_type";
    public static final String INTENT_TYPE = "_intent_type";
    public static final String INTENT_FILTER_ID = "_intent_filter_id";

    private String title;
    private String approvalType;
    private String approvalId;
    private String filterId;
    private View contactSelectLayout;
    /**
     * Replaced wholesale by the picker, and only element 0 is sent as approverId.
     */
    private List<Contact> approvers = new ArrayList<>();
    private TextView titleView;
    private EditText noteEdit;
    private TextView contentView;
    private int type = TYPE_DEFAULT;
    public static final int TYPE_DEFAULT = 0;

    private TextView notifyView;

    public static void navToApprovalDeputeActivity(Context context, int type, String title,
                                                   String approvalType, String approvalId, String filterId) {
        Intent intent = new Intent(context, ApprovalDeputeActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_APPROVAL_TYPE, approvalType);
        intent.putExtra(INTENT_APPROVAL_ID, approvalId);
        intent.putExtra(INTENT_FILTER_ID, filterId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is read only when present, so missing ones keep type 0 and null strings.
        if (getIntent().hasExtra(INTENT_TYPE)) {
            type = getIntent().getIntExtra(INTENT_TYPE, TYPE_DEFAULT);
        }

        if (getIntent().hasExtra(INTENT_TITLE)) {
            title = getIntent().getStringExtra(INTENT_TITLE);
        }

        if (getIntent().hasExtra(INTENT_APPROVAL_TYPE)) {
            approvalType = getIntent().getStringExtra(INTENT_APPROVAL_TYPE);
        }

        if (getIntent().hasExtra(INTENT_APPROVAL_ID)) {
            approvalId = getIntent().getStringExtra(INTENT_APPROVAL_ID);
        }

        if (getIntent().hasExtra(INTENT_FILTER_ID)) {
            filterId = getIntent().getStringExtra(INTENT_FILTER_ID);
        }

        setContentView(R.layout.approval_depute_activity_layout);
        initToolbar2();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            loadBlacklistStatus();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the views, applies the per-type title and hint, registers the note field and the
     * attachment bar with the base class, and wires the notify picker.
     */
    private void initViews() {
        contactSelectLayout = findViewById(R.id.contact_select_layout);
        if (contactSelectLayout != null) {
            contactSelectLayout.setOnClickListener(this);
        }
        titleView = (TextView) findViewById(R.id.depute_title);
        noteEdit = (EditText) findViewById(R.id.note_edit);
        noteEdit.setHintTextColor(Color.parseColor("#CCCCCC"));
        contentView = (TextView) findViewById(R.id.depute_content);
        // TYPE_DEPUTE keeps the layout's own heading and hint; only TYPE_NEXT swaps them. Any
        // other type value sets no title.
        switch (type) {
            case TYPE_DEPUTE:
                setTitle(title);
                break;
            case TYPE_NEXT:
                titleView.setText(getResources().getString(R.string.nextperson_title));
                setTitle(title);
                noteEdit.setHint(getResources().getString(R.string.pass_and_next_hint));
                break;
        }

        bindInput(noteEdit);
        ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachment_container);
        View bottomBar = findViewById(R.id.bottom_bar);
        setupAttachmentButtons(bottomBar, 3);
        addBottomView(attachmentContainer);
        // Draws the dashed divider on a software layer. setLayerType is only called when
        // getSdkVersion() reports a level above 11.
        if (AndroidUtils.getSdkVersion() > 11) {
            View line = findViewById(R.id.dash_mid_line);
            if (line != null) {
                line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        notifyView = (TextView) findViewById(R.id.notify_content);
        notifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with the current selectedContactIds so reopening shows
                // earlier choices. The callback replaces the list wholesale and always returns
                // true.
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                        getResources().getString(R.string.tab_contact),
                        selectedContactIds,
                        new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int currentCount) {
                                selectedContactIds.clear();
                                selectedContactIds.addAll(selectedIds);
                                String content = Contact.buildIdsString(selectedIds);
                                notifyView.setText(content);
                                return true;
                            }
                        });
                // The organisation id is excluded, so the whole-organisation entry cannot be
                // picked as a notify target.
                param.excludeIds = new ArrayList<>();
                param.excludeIds.add(Long.valueOf(ContactManager.getOrganizationIdLong()));
                ContactBookActivity.runActivity(ApprovalDeputeActivity.this, param);
            }
        });
    }

    @Override
    protected RequestConfig getApi() {
        RequestConfig request = null;
        // Without an approver, no request is built: a type-specific toast is shown and null is
        // returned.
        if (hasApprovers()) {
            setInProgress(true);
            final String note = noteEdit.getText().toString();
            JSONObject params = new JSONObject();
            JSONArray newScopeMbr = new JSONArray();
            // Notify ids are sent as longs in newScopeMbr. The array is empty when nobody was
            // picked.
            for (Long contact : selectedContactIds) {
                JsonUtils2.addLong(newScopeMbr, contact);
            }
            JsonUtils2.putObject(params, "newScopeMbr", newScopeMbr);
            JsonUtils2.putInt(params, "type", type);
            // approverId is sent as a string, while type goes as an int.
            JsonUtils2.putObject(params, "approverId", String.valueOf(approvers.get(0).getId()));
            JsonUtils2.putObject(params, "cause", note);
            DataPreprocessUtil.putAttachmentsJson(params, attachmentContainer);
            showDialog();
            request = new RequestConfig();
            // The path given to setUrl is formatted from approvalType and approvalId; for
            // example, "leave" and "42" give "leave/42/depute".
            request.setTag(this)
                    .setType(2)
                    .setUrl(String.format("%s/%s/depute", approvalType, approvalId))
                    .setJsonBody(params.toString())
                    .setCallback(new ResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                        @Override
                        public void onError(String errCode, String errorMsg) {
                            AppHelper.showToast(errorMsg);
                        }

                        /**
                         * handle the accepted response
                         * @param wbgResponse the wbg object of accepted response
                         */
                        @Override
                        public void onSuccess(WbgResponse<ApprovalDetailModel> wbgResponse) {
                            EventBus.getDefault().post(new DeputeEvent(wbgResponse.data));
                            ApprovalDeputeActivity.this.finish();
                        }

                        @Override
                        public void onFinish() {
                            // Hides the dialog, clears the in-progress flag and closes the
                            // keyboard over the note field.
                            super.onFinish();
                            dismissDialog();
                            setInProgress(false);
                            hideSoftKeyboard(noteEdit);
                        }
                    });
        } else {
            if (type == TYPE_DEPUTE) {
                showToast(R.string.depute_contact_error);
            } else {
                showToast(R.string.passandnext_contact_error);
            }
        }
        return request;

    }

    private boolean hasApprovers() {
        return approvers != null && !approvers.isEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_select_layout:
                ContactBookParam.SelectCallback selectCallback = new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> selectedIds, int currentCount) {
                        boolean result = false;
                        // filterId is converted with StringUtils.toLong. If the picked ids contain
                        // it, a toast is shown, approvers is left untouched and the callback
                        // returns false.
                        if (selectedIds.contains(StringUtils.toLong(filterId))) {
                            AppHelper.showToast("不能选择审批发起人");
                        } else {
                            if (approvers != null) {
                                approvers.clear();
                                // The picker's contacts replace any earlier approver, and the
                                // first one's full name is shown as the chosen person.
                                approvers.addAll(ContactManager.getInstance().getContacts(selectedIds));
                                if (approvers.size() > 0) {
                                    contentView.setText(approvers.get(0).getFullName());
                                }
                            }
                            result = true;
                        }
                        return result;
                    }
                };
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(type == TYPE_DEPUTE ? "选择委托人" : "选择下一个审批人", selectCallback);
                // Global search is turned off and the current user is excluded, so nobody can
                // delegate to or name themselves.
                param.bGlobalSearch = false;
                param.excludeIds = Collections.singletonList(ContactManager.getCurrentUser().getId());
                ContactBookActivity.runActivity(this, param);
                break;
        }
    }
}
