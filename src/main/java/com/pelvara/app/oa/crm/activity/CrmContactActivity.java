/*
 * Creates a CRM contact or shows one for editing, with the same form rules as the other CRM
 * forms. An id of -1 builds an empty, editable form from the custom fields and field rules the
 * server handed out for creating (a deep link without them asks the server first); any other id
 * loads the contact and lets each field be changed on its own, saved at once. fieldViews holds the
 * fixed field views first and the custom field views after them.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactApi;
import com.pelvara.app.oa.crm.controller.CustomFieldViewBuilder;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.ActionThrottle;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建和查看联系人页面
 */
@DeepLink("qywzk://crm/contact/create")
public class CrmContactActivity extends RootActivity {
    /**
     * Request code passed to the options screen and checked again in the OnSelectDictEvent
     * handler, so that only answers meant for this screen's custom fields are applied.
     */
    private static final int REQUEST_CUSTOM_DICT = 4135;

    private CrmCustomEditText mEtName;
    private CrmCustomSelectItemView mItemCustomer;
    private CrmCustomEditText mEtPhone;
    private CrmCustomEditText mEtTitle;
    private CrmCustomEditText mEtDepartment;
    private CrmCustomEditText mEtEmail;
    private CrmCustomEditText mEtAddress;
    private CrmCustomEditText mEtDesc;
    private LinearLayout customFieldLayoutParent;

    /**
     * Filled in place while creating, and replaced by the server's copy when an existing contact
     * loads; each save sends the whole model.
     */
    private ContactModel contact = new ContactModel();
    private CustomerModel customer;
    /**
     * Rules matched by field name; each can hide a field, make it required or rename it.
     * applyFieldRules also accepts a null list.
     */
    private List<FieldRule> fieldRules = new ArrayList<>();
    /**
     * The customer row cannot be changed when the contact was started from one customer.
     */
    private boolean customerFixed;
    /**
     * True only while a new contact is being created. A loaded contact stays in view mode and is
     * saved one field at a time.
     */
    private boolean editMode;
    /**
     * For a loaded contact this comes from the CONTACT_EDIT operation; in create mode it stays
     * true.
     */
    private boolean editable = true;
    private CustomFieldViewBuilder customFieldHelper;
    private ActionThrottle clickThrottle;
    private MaterialDialog exitDialog;

    private final List<View> fieldViews = new ArrayList<>();
    /**
     * Set once in initViews to the 8 fixed fields; loops over the custom views start at this
     * index.
     */
    private int baseFieldCount;
    /**
     * Maps each custom field view to its index in the contact's custom field list. Clicks, saves
     * and option picks use it to find the model behind a view.
     */
    private final Map<View, Integer> viewIndexMap = new HashMap<>();
    /**
     * Index of the custom field whose option screen was opened last; the OnSelectDictEvent handler
     * writes the answer into that field.
     */
    private int selectedFieldIndex;
    /**
     * The field the last validateForm stopped at, its message already shown; the form is
     * checked once per save, so the message shows once.
     */
    private View invalidView;

    /**
     * 查看联系人
     */
    public static Intent getIntent(Activity activity, long contactId) {
        // Only the id is passed, so onCreate takes the view branch for any id other than -1.
        Intent intent = new Intent(activity, CrmContactActivity.class);
        intent.putExtra("contactId", contactId);
        return intent;
    }

    /**
     * 创建联系人
     *
     * @param customFieldView the custom fields of the form, as the server hands them out
     * @param fieldRule       the field rules of the form
     */
    public static Intent getIntent(Context context, String customFieldView, String fieldRule) {
        Intent intent = new Intent(context, CrmContactActivity.class);
        // -1 selects the create branch in onCreate, and preLoaded tells it to build the form from
        // these two strings instead of asking the server.
        intent.putExtra("contactId", -1L);
        intent.putExtra("customFieldView", customFieldView);
        intent.putExtra("fieldRule", fieldRule);
        intent.putExtra("preLoaded", true);
        return intent;
    }

    /**
     * 在客户下创建联系人
     *
     * @param editMode      open the form editable
     * @param customerFixed the customer row shows the customer and cannot be changed
     * @param needResult    hand the new contact back to the caller as the result
     */
    public static Intent getIntent(Activity activity, long contactId, long customerId, boolean editMode,
                                   boolean customerFixed, boolean needResult, String customFieldView, String fieldRule) {
        // Builds on the create intent and then overwrites the id. Passing -1 creates a contact
        // under the customer; any other id opens that contact for viewing, and onCreate does not
        // read the create extras.
        Intent intent = getIntent(activity, customFieldView, fieldRule);
        intent.putExtra("contactId", contactId);
        intent.putExtra("customerId", customerId);
        intent.putExtra("editMode", editMode);
        intent.putExtra("customerFixed", customerFixed);
        intent.putExtra("create_need_result", needResult);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact);
        EventBus.getDefault().register(this);
        // Save taps are checked against this 500 ms throttle before a contact is created.
        clickThrottle = new ActionThrottle(500L);
        setupToolbar();
        // Must run before either branch: both rely on the fixed part of fieldViews and on
        // baseFieldCount being set.
        initViews();

        long contactId = getIntent().getLongExtra("contactId", -1L);
        if (contactId == -1L) {
            setTitle("添加联系人");
            long customerId = getIntent().getLongExtra("customerId", 0L);
            // The customer is fixed only when the caller asked for it and gave a real customer id.
            // For example, customerFixed with id 0 leaves the row selectable.
            customerFixed = getIntent().getBooleanExtra("customerFixed", false) && customerId > 0;
            contact.setCustomerId(customerId);
            if (getIntent().getBooleanExtra("preLoaded", false)) {
                startCreate(getIntent().getStringExtra("customFieldView"), getIntent().getStringExtra("fieldRule"));
            } else {
                loadCreateInfo();
            }
        } else {
            setTitle("联系人信息");
            // View mode is set before loading, so the fields are read-only while the request is in
            // flight.
            setEditMode(false);
            loadContact(contactId);
        }
    }

    private void initViews() {
        mEtName = (CrmCustomEditText) findViewById(R.id.et_name);
        mItemCustomer = (CrmCustomSelectItemView) findViewById(R.id.item_customer);
        mEtPhone = (CrmCustomEditText) findViewById(R.id.et_phone);
        mEtTitle = (CrmCustomEditText) findViewById(R.id.et_title);
        mEtDepartment = (CrmCustomEditText) findViewById(R.id.et_department);
        mEtEmail = (CrmCustomEditText) findViewById(R.id.et_email);
        mEtAddress = (CrmCustomEditText) findViewById(R.id.et_address);
        mEtDesc = (CrmCustomEditText) findViewById(R.id.et_desc);
        customFieldLayoutParent = (LinearLayout) findViewById(R.id.my_define_view_parent);

        // Each view carries the parameter name that applyFieldRules matches against the rules'
        // field names.
        mEtName.setParamsField("name");
        mItemCustomer.setParamsField("customerId");
        mEtPhone.setParamsField("phone");
        mEtTitle.setParamsField("title");
        mEtDepartment.setParamsField("department");
        mEtEmail.setParamsField("email");
        mEtAddress.setParamsField("address");
        mEtDesc.setParamsField("description");
        fieldViews.add(mEtName);
        fieldViews.add(mItemCustomer);
        fieldViews.add(mEtPhone);
        fieldViews.add(mEtTitle);
        fieldViews.add(mEtDepartment);
        fieldViews.add(mEtEmail);
        fieldViews.add(mEtAddress);
        fieldViews.add(mEtDesc);
        // Taken before any custom field is added, so it counts only the fixed fields.
        baseFieldCount = fieldViews.size();
    }

    /**
     * A deep link brings no form description, so it is asked for first.
     */
    private void loadCreateInfo() {
        showLoading();
        // The callback's first value is the custom field description and the second the field
        // rules, the same pair the create intent carries.
        ContactApi.getPreCreateInfo(this, contact.getCustomerId(), new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... params) {
                dismissLoading();
                startCreate((String) params[0], (String) params[1]);
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                // Without the form description there is nothing to build, so the screen closes.
                finish();
            }
        });
    }

    private void startCreate(String customFieldView, String fieldRule) {
        // The custom fields go into the model first, because addCustomFields builds its views from
        // the model.
        contact.setCrmCustomFieldModels(CustomFieldViewBuilder.parseCustomFields(customFieldView, null));
        fieldRules = CustomFieldViewBuilder.parseFieldRules(fieldRule);
        // Edit mode is set before the custom views are built so they come out editable. The rules
        // are applied after that, once the custom views exist.
        setEditMode(true);
        addCustomFields();
        applyFieldRules();
        // A fixed customer's row is locked, and because its name is not in the intent, the name is
        // looked up.
        if (customerFixed) {
            mItemCustomer.setEditable(false);
            mItemCustomer.setEnabled(false);
            loadFixedCustomerName();
        }
        // Rebuilds the menu now that editMode is true, which brings in the Save item.
        supportInvalidateOptionsMenu();
    }

    /**
     * A contact started from a customer shows that customer's name, which the list of that
     * customer's contacts knows from the server.
     */
    private void loadFixedCustomerName() {
        // Asks for one contact of that customer at offset 0, only to read the customer name from
        // it; a failure leaves the row empty.
        ContactApi.getCustomerContactFeed(this, String.valueOf(contact.getCustomerId()), 0, 1, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... params) {
                List<ContactModel> contacts = (List<ContactModel>) params[0];
                // A name already in the row is not overwritten.
                if (!contacts.isEmpty() && TextUtils.isEmpty(mItemCustomer.getContent())) {
                    mItemCustomer.setContent(contacts.get(0).getCustomerName());
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    /**
     * Loads the contact; without CONTACT_ACCESS the page closes. Edit permission comes from
     * CONTACT_EDIT.
     */
    private void loadContact(long contactId) {
        showLoading();
        ContactApi.getContactDetail(this, contactId, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... params) {
                dismissLoading();
                // The callback gives the allowed operations, then the contact, then its field
                // rules.
                List<String> operations = (List<String>) params[0];
                ContactModel model = (ContactModel) params[1];
                // A missing contact is treated the same as a missing access right.
                if (model == null || !operations.contains("CONTACT_ACCESS")) {
                    Toast.makeText(CrmContactActivity.this, R.string.crm_no_permission_view_contact, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = model;
                fieldRules = (List<FieldRule>) params[2];
                editable = operations.contains("CONTACT_EDIT");
                // Filling comes before the rules because fillViewsFromContact adds the custom
                // views that the rules also cover.
                fillViewsFromContact();
                applyFieldRules();
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createContact() {
        showLoading();
        ContactApi.createContact(this, contact, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... params) {
                dismissLoading();
                // The new id from the server is stored on the model before the model is posted or
                // returned, so receivers see the saved contact.
                contact.setId((Long) params[0]);
                Toast.makeText(CrmContactActivity.this, "创建联系人成功", Toast.LENGTH_SHORT).show();
                // The post is deferred by AppHelper while finish() below runs right away.
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        OnCreateEvent<ContactModel> event = new OnCreateEvent<>(EventType.CONTACT);
                        event.data = contact;
                        EventBus.getDefault().post(event);
                    }
                });
                // Only callers that asked for a result get the contact back in the result intent.
                if (getIntent().getBooleanExtra("create_need_result", false)) {
                    Intent data = new Intent();
                    data.putExtra("contact", contact);
                    setResult(RESULT_OK, data);
                }
                finish();
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateContact() {
        showLoading();
        // Sends the whole contact even when only one field changed; the screen stays open
        // afterwards.
        ContactApi.updateContact(this, contact, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... params) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, "修改联系人成功", Toast.LENGTH_SHORT).show();
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        OnContactListChangedEvent event = new OnContactListChangedEvent();
                        event.data = contact;
                        EventBus.getDefault().post(event);
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Here only select rows get the click listener, and only when edit mode is entered, since text
     * fields are typed into directly. Switching edit mode off does not remove a listener set
     * earlier.
     */
    private void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                ((CrmCustomEditText) view).setEditable(editMode);
            } else if (view instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView) view).setEditable(editMode);
                if (editMode) {
                    view.setOnClickListener(itemClickListener);
                }
            }
        }
    }

    /**
     * 应用字段规则, 确定隐藏或显示, 以及必不必填
     */
    private void applyFieldRules() {
        Map<String, FieldRule> ruleMap = new HashMap<>();
        if (fieldRules != null) {
            for (FieldRule rule : fieldRules) {
                ruleMap.put(rule.field, rule);
            }
        }
        for (View view : fieldViews) {
            String field = null;
            if (view instanceof CrmCustomEditText) {
                field = ((CrmCustomEditText) view).getParamsField();
            } else if (view instanceof CrmCustomSelectItemView) {
                field = ((CrmCustomSelectItemView) view).getParamsField();
            }
            // Views without a params field or without a matching rule keep their layout state
            // unchanged.
            FieldRule rule = TextUtils.isEmpty(field) ? null : ruleMap.get(field);
            if (rule == null) {
                continue;
            }
            // A field is required only when hidden is exactly 0 and required exactly 1. A rule
            // with hidden 1 and required 1 gives a gone, optional field.
            view.setVisibility(rule.hidden == 1 ? View.GONE : View.VISIBLE);
            boolean required = rule.hidden == 0 && rule.required == 1;
            if (view instanceof CrmCustomEditText) {
                ((CrmCustomEditText) view).setRequired(required);
                // A non-empty fieldName replaces the field's title.
                if (!TextUtils.isEmpty(rule.fieldName)) {
                    ((CrmCustomEditText) view).setTitle(rule.fieldName);
                }
            } else {
                ((CrmCustomSelectItemView) view).setRequired(required);
                if (!TextUtils.isEmpty(rule.fieldName)) {
                    ((CrmCustomSelectItemView) view).setTitle(rule.fieldName);
                }
            }
        }
    }

    /**
     * 为自定义字段创建视图并加入字段列表 (the old custom views are removed first)
     */
    private void addCustomFields() {
        // Walks from the end so that removing an entry does not shift the indexes still to visit.
        // It stops at baseFieldCount, so the fixed fields stay.
        for (int i = fieldViews.size() - 1; i >= baseFieldCount; i--) {
            customFieldLayoutParent.removeView(fieldViews.get(i));
            fieldViews.remove(i);
        }
        viewIndexMap.clear();
        List<CrmCustomFieldModel> customFields = contact.getCrmCustomFieldModels();
        if (customFields == null) {
            return;
        }
        // The builder is made once and reused; it adds its views to customFieldLayoutParent.
        if (customFieldHelper == null) {
            customFieldHelper = new CustomFieldViewBuilder(this, customFieldLayoutParent);
        }
        customFieldHelper.setEditable(editMode);
        int size = customFields.size();
        for (int i = 0; i < size; i++) {
            CrmCustomFieldModel field = customFields.get(i);
            View fieldView;
            // First, middle and last fields use different builder calls so that dividers fall
            // between fields. A single field gets the undivided first variant, and with two fields
            // the second one takes the last-field variant.
            if (i == 0) {
                fieldView = size == 1 ? customFieldHelper.createFirstUndividedField(field) : customFieldHelper.createFirstField(field);
            } else if (i == size - 1) {
                fieldView = customFieldHelper.createFieldHidingDivider(field);
            } else {
                fieldView = customFieldHelper.createField(field);
            }
            // In create mode only select-type custom fields are clickable, because text is typed
            // in place. When viewing, every custom field opens its editor if the contact is
            // editable.
            if ((editMode && fieldView instanceof CrmCustomSelectItemView) || (!editMode && editable)) {
                fieldView.setOnClickListener(itemClickListener);
            }
            fieldViews.add(fieldView);
            // Stores the field's position in the contact's custom field list.
            viewIndexMap.put(fieldView, i);
        }
    }

    private void fillViewsFromContact() {
        mEtName.setText(contact.getName());
        mItemCustomer.setContent(contact.getCustomerName());
        mEtPhone.setText(contact.getPhone());
        mEtTitle.setText(contact.getTitle());
        mEtDepartment.setText(contact.getDepartment());
        mEtEmail.setText(contact.getEmail());
        mEtAddress.setText(contact.getAddress());
        mEtDesc.setText(contact.getDescription());
        addCustomFields();
        // The customer of an existing contact is changed from the customer's contact list.
        mItemCustomer.setEditable(false);
        // When the contact is editable, every other field opens its editor on click, and that
        // editor saves at once. Otherwise text fields are disabled and select fields are made
        // read-only.
        for (View view : fieldViews) {
            if (view == mItemCustomer) {
                continue;
            }
            if (editable) {
                view.setOnClickListener(itemClickListener);
            } else if (view instanceof CrmCustomEditText) {
                view.setEnabled(false);
            } else if (view instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView) view).setEditable(false);
            }
        }
    }

    /**
     * Copies the typed text of the fixed and custom text fields into the contact.
     */
    private void fillContactFromViews() {
        contact.setName(mEtName.getContent());
        contact.setPhone(mEtPhone.getContent());
        contact.setTitle(mEtTitle.getContent());
        contact.setDepartment(mEtDepartment.getContent());
        contact.setEmail(mEtEmail.getContent());
        contact.setAddress(mEtAddress.getContent());
        contact.setDescription(mEtDesc.getContent());
        // A picked customer overrides the id; with no pick, the id set at start or loaded with the
        // contact stays.
        if (customer != null && customer.getId() != 0) {
            contact.setCustomerId(customer.getId());
        }
        List<CrmCustomFieldModel> fields = contact.getCrmCustomFieldModels();
        if (fields != null) {
            // Starts at baseFieldCount so only custom views are looked up in viewIndexMap.
            for (int i = baseFieldCount; i < fieldViews.size(); i++) {
                View view = fieldViews.get(i);
                CrmCustomFieldModel field = fields.get(viewIndexMap.get(view));
                // Only types 1 and 4 are copied from text. Select and date fields already wrote
                // their values into the model when they were picked.
                if (field.type == 1 || field.type == 4) {
                    String content = ((CrmCustomEditText) view).getText();
                    // A type 4 value ending in a dot loses the dot, so "12." is saved as "12".
                    if (field.type == 4 && content.endsWith(".")) {
                        content = content.substring(0, content.length() - 1);
                    }
                    field.value = content;
                }
            }
        }
    }

    private final View.OnClickListener itemClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mItemCustomer) {
                // The current pick, if there is one, is passed to the picker as already selected.
                List selected = new ArrayList<>();
                if (customer != null) {
                    selected.add(customer);
                }
                SelectCustomerActivity.runActivity(CrmContactActivity.this, SelectCustomerActivity.SINGLE_SELECT_CUSTOMER, SelectCustomerActivity.CUSTOMER_ME_RESPONSIBLE, selected, null);
            } else if (v instanceof CrmCustomEditText) {
                final CrmCustomEditText editText = (CrmCustomEditText) v;
                // Opens an edit screen with the field's title, length limit, required flag,
                // current text and input type. Its callback writes the text back and saves the
                // whole contact at once.
                startActivity(CrmUpdateActivity.getIntent(CrmContactActivity.this, editText.getTitle(), editText.maxLength(),
                        editText.isRequired(), editText.getContent(), editText.getInputType(), new CrmUpdateActivity.CrmTextCallback() {
                            @Override
                            public void onResult(String text) {
                                editText.setText(text);
                                fillContactFromViews();
                                updateContact();
                            }
                        }));
            } else if (v instanceof CrmCustomSelectItemView && viewIndexMap.get(v) != null) {
                // Only custom select views are in viewIndexMap; the fixed customer row was handled
                // above.
                selectedFieldIndex = viewIndexMap.get(v);
                CrmCustomFieldModel field = contact.getCrmCustomFieldModels().get(selectedFieldIndex);
                // Type 7 opens the date picker. Every other type opens the option screen, which
                // allows several picks when the type is 10.
                if (field.type == 7) {
                    showDatePicker((CrmCustomSelectItemView) v, field);
                } else {
                    startActivity(CrmDictsActivity.getIntent(CrmContactActivity.this, field.optionList.selectedItemList,
                            field.optionList.optionItemList, field.type == 10, field.name, field.required == 1, REQUEST_CUSTOM_DICT));
                }
            }
        }
    };

    /**
     * Date fields store the time as a millisecond string, or "" once cleared. Outside create mode
     * the change is saved at once.
     */
    private void showDatePicker(final CrmCustomSelectItemView view, final CrmCustomFieldModel field) {
        AndroidUtils.hideKeyboard(this);
        // A value of 0 is treated as no date, and the picker then opens at the current time.
        long current = StringUtils.toLong(field.value);
        new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateMillis(current == 0 ? System.currentTimeMillis() : current)
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        // The picked parts are turned into milliseconds and stored as a decimal
                        // string; the row shows that string formatted as a date.
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        field.value = String.valueOf(time);
                        view.setContent(DateUtils.formatDateIso(field.value));
                        saveIfViewing();
                    }
                })
                .setClearListener(new TimePickerDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        field.value = "";
                        view.setContent("");
                        saveIfViewing();
                    }
                })
                .build().show();
    }

    private void saveIfViewing() {
        // While creating, nothing is saved here; the Save item sends everything at once.
        if (!editMode) {
            // The whole form is checked, not just the changed field, so an empty required field
            // anywhere blocks the save and gets the focus instead.
            if (validateForm()) {
                fillContactFromViews();
                updateContact();
            } else {
                focusInvalidField();
            }
        }
    }

    private boolean validateForm() {
        // Keeps the failing view so focusInvalidField can move the focus to it.
        invalidView = findInvalidView();
        return invalidView == null;
    }

    /**
     * The first visible field that fails its check, or null.
     */
    private View findInvalidView() {
        for (View view : fieldViews) {
            // Fields that are not visible are skipped, so a field hidden by a rule never blocks
            // saving. The order of fieldViews decides which failure is reported, with the fixed
            // fields first.
            if (view instanceof CanVerifyView && view.getVisibility() == View.VISIBLE && !((CanVerifyView) view).verify()) {
                return view;
            }
        }
        return null;
    }

    private void focusInvalidField() {
        View invalid = invalidView;
        if (invalid != null) {
            invalid.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save appears only in create mode, which is why startCreate asks for the menu to be
        // rebuilt.
        if (editMode) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("保存");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save creates the contact; the tap is ignored when throttled or outside create mode.
        if (item.getItemId() == R.id.tv_right && !clickThrottle.isThrottled() && editMode) {
            if (validateForm()) {
                fillContactFromViews();
                createContact();
            } else {
                focusInvalidField();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving a new form asks for confirmation only when a name was typed; other filled fields
        // alone do not bring up the question.
        if (editMode && !TextUtils.isEmpty(mEtName.getContent())) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        // The dialog is built once and reused, and the showing check keeps a second back press
        // from opening it again.
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * A custom field's options were picked.
     */
    public void onEvent(OnSelectDictEvent event) {
        // Answers with another request code belong to other screens, and a contact without custom
        // fields has nothing to update.
        if (event.requestCode != REQUEST_CUSTOM_DICT || contact.getCrmCustomFieldModels() == null) {
            return;
        }
        // selectedFieldIndex was set when the option screen was opened, so the answer goes to that
        // field.
        CrmCustomFieldModel field = contact.getCrmCustomFieldModels().get(selectedFieldIndex);
        field.optionList.selectedItemList = new ArrayList<>(event.selectedItems);
        // The map goes from view to index, so the view is found by scanning for the matching
        // index.
        for (Map.Entry<View, Integer> entry : viewIndexMap.entrySet()) {
            if (entry.getValue() == selectedFieldIndex) {
                ((CrmCustomSelectItemView) entry.getKey()).setContent(joinNames(event.selectedItems));
            }
        }
        saveIfViewing();
    }

    /**
     * The customer the new contact belongs to was picked; an empty pick clears it.
     */
    public void onEvent(AssociateTypeEvent event) {
        AssociateType type = event.getAssociateType();
        if (type instanceof CustomerAssociateType) {
            List<AssociateData> data = type.getData();
            if (!data.isEmpty()) {
                // The first picked entry becomes the customer, and its id goes straight into the
                // contact.
                customer = CustomerModel.convertAssociate(data.get(0));
                mItemCustomer.setContent(customer.getName());
                contact.setCustomerId(customer.getId());
            } else {
                customer = null;
                mItemCustomer.setContent("");
                contact.setCustomerId(0L);
            }
        }
    }

    private static String joinNames(List<DictItem> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (DictItem item : items) {
                // Entries with id -1 are left out of the shown text. The rest are joined with "、",
                // so A and B give "A、B".
                if (item.getId() == -1) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(item.getName());
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
