/*
 * Shows one contract receivable (payment) record as a form. The form is blank when adding a record
 * to a contract and filled from the server when the intent carries REQUEST_ID. Every field feeds
 * the shared ContractPlan in plan: text fields are edited in CrmUpdateActivity, dictionary choices
 * come back as OnSelectDictEvent, the owner comes from the contact book and the date from a
 * picker. A new record is only sent when the save menu item passes validateForm, while an existing
 * editable record is pushed through updateRecord after selection and date changes and then
 * reloaded. Permissions in the loaded plan's operations set canEdit and canDelete, which drive the
 * form state and the menu.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.util.PayTypes;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Mode is fixed in onCreate by requestId and creating, and most handlers below branch on canEdit
 * and creating. Selection and date edits to a loaded record are saved at once, while a new record
 * only changes plan until it is created.
 */
public class ReceivableMoneyRecordActivity extends BaseCreateActivity
{
    /**
     * Intent extra keys. The two-argument getIntent sets only REQUEST_ID; the four-argument one
     * sets contract id, stage and customer name.
     */
    public static final String CUSTOMER_NAME = "customer_name";
    public static final String REQUEST_CONTRACT_ID = "contractId";
    public static final String REQUEST_MODEL = "model";
    public static final String REQUEST_STAGE = "stage";
    public static final String REQUEST_PERMISSION = "permission";
    public static final String REQUEST_ID = "request_id";

    /**
     * Id of the record being shown. -1 (the default read in onCreate) marks a new record, and the
     * menu, getApi and the attachment callbacks all branch on it.
     */
    private long requestId;

    /**
     * Defaults to true so a new record is editable. For a loaded record both flags are replaced
     * from plan.operations in loadRecord; canDelete stays false until then.
     */
    private boolean canEdit = true;
    private boolean canDelete;

    private CrmCustomSelectItemView timeItem;
    private CrmCustomSelectItemView customerItem;
    private CrmCustomEditText periodsEdit;
    private CrmCustomSelectItemView stateItem;
    private CrmCustomEditText amountEdit;
    private CrmCustomSelectItemView payTypeItem;
    private CrmCustomSelectItemView ownerItem;
    private CrmCustomEditText descriptionEdit;

    /**
     * Record being edited, created blank in initNewRecord or replaced by each loadRecord response.
     * Every handler writes its choice here before anything is sent.
     */
    private ContractPlan plan;
    private String[] payTypeNames;
    /**
     * plan.isInvoice is used directly as an index into this array, both for display and as the id
     * of each picker option.
     */
    private String[] receivableStateNames;

    /**
     * Groups thousands with commas. With the minimum set in onCreate it always shows two decimals,
     * so 1234.5 formats as "1,234.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");
    /**
     * True only while adding a record: set in initNewRecord and cleared in fillForm. It keeps
     * changes local instead of calling updateRecord, and it makes back ask for confirmation.
     */
    private boolean creating;
    /**
     * Set by bindTime to record whether a date existed when the picker opened, so that dismissing
     * the picker can restore the text or clear it.
     */
    private boolean timeSelected;
    /**
     * Both dialogs are built lazily on first use and reused afterwards.
     */
    private MaterialDialog deleteDialog;
    private MaterialDialog exitDialog;

    /**
     * Builds the launch intent for adding a record to a contract. Without REQUEST_ID the activity
     * reads -1 and starts in create mode.
     */
    public static Intent getIntent(Context context, long contractId, String customerName, int stage) {
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        intent.putExtra(REQUEST_CONTRACT_ID, contractId);
        intent.putExtra(REQUEST_STAGE, stage);
        intent.putExtra(CUSTOMER_NAME, customerName);
        return intent;
    }

    /**
     * Builds the launch intent for viewing an existing record. Only the id is passed; everything
     * else comes from loadRecord.
     */
    public static Intent getIntent(Context context, long PaymentId) {
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        intent.putExtra(REQUEST_ID, PaymentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_money_record);
        initToolbar2();
        // Without this the pattern drops trailing zeros, so 1234 would show as "1,234" instead of
        // "1,234.00".
        amountFormat.setMinimumFractionDigits(2);
        descriptionEdit = (CrmCustomEditText) findViewById(R.id.et_desc);
        setupAttachmentButtons(findViewById(R.id.bottom_bar),0);
        addBottomView((ViewGroup) findViewById(R.id.attachment_container));
        timeItem = (CrmCustomSelectItemView) findViewById(R.id.item_time);
        customerItem = (CrmCustomSelectItemView) findViewById(R.id.item_customer);
        periodsEdit = (CrmCustomEditText) findViewById(R.id.et_periods);
        stateItem = (CrmCustomSelectItemView) findViewById(R.id.item_state);
        amountEdit = (CrmCustomEditText) findViewById(R.id.et_amount);
        payTypeItem = (CrmCustomSelectItemView) findViewById(R.id.item_pay_type);
        ownerItem = (CrmCustomSelectItemView) findViewById(R.id.item_owner);
        // These label arrays are loaded before either mode starts, because initNewRecord and
        // fillForm both index receivableStateNames.
        payTypeNames = getResources().getStringArray(R.array.pay_type);
        receivableStateNames = getResources().getStringArray(R.array.crm_contract_receivable_state);
        // -1 is both the default and the create-mode marker, so a caller passing -1 as a payment
        // id also gets a blank form.
        requestId = getIntent().getLongExtra(REQUEST_ID,-1);
        if (requestId == -1) {
            setTitle("添加回款记录");
            initNewRecord();
        } else {
            setTitle("回款记录");
            // Fields are filled later, in loadRecord's callback, not here.
            loadRecord();
            // Queued with post so the watermark is added after toolbar has a measured height.
            // The watermark starts 22dp below the header.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    WatermarkUtil.addWatermark(ReceivableMoneyRecordActivity.this,toolbar.getHeight()+ AndroidUtils.dipToPx(22f),AndroidUtils.dipToPx(22f));
                }
            });
        }
    }

    /**
     * Asks for confirmation before deleting the current record. Only the confirm button goes on to
     * deleteRecord, which issues the delete request. It is reached from the menu only when
     * canDelete is set.
     */
    private void confirmDelete(){
        if(deleteDialog == null){
            deleteDialog = new MaterialDialog.Builder(this)
                    .content("确认删除此回款记录?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if(deleteDialog.isShowing()){
                                deleteDialog.dismiss();
                            }
                            deleteRecord();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if(deleteDialog.isShowing()){
                                deleteDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        // Guards against showing the same dialog twice on repeated taps.
        if(!deleteDialog.isShowing()){
            deleteDialog.show();
        }
    }

    /**
     * Copies a loaded plan into the views and applies the permission mode. It runs after every
     * successful loadRecord, and updateRecord reloads, so it runs again after each update.
     */
    private void fillForm() {
        creating = false;
        amountEdit.setText(amountFormat.format(plan.paidAmount));
        periodsEdit.setText(Integer.toString(plan.stage));
        descriptionEdit.setText(plan.description);
        payTypeItem.setContent(PayTypes.getPayTypeName(plan.payType));
        timeItem.setContent(DateUtils.formatDateIso(Long.toString(plan.paidDate)));
        // A value of isInvoice outside the label array's range would throw here.
        stateItem.setContent(receivableStateNames[plan.isInvoice]);
        // Requires the loaded plan to carry ownerInfo.
        ownerItem.setContent(plan.ownerInfo.fullname);
        customerItem.setContent(plan.customerName);
        customerItem.setEditable(false);

        // Existing attachments are converted from the plan's stored form; newAttachments is passed
        // through as is.
        attachmentContainer.setImagePaths(CustomerModeSwitch.splitToList(plan.attachments));
        attachmentContainer.setPendingFiles(plan.newAttachments);

        // setParamsField ties each text field to a plan field name, and the click handlers in
        // clickListener take over editing from the inline fields.
        if (canEdit) {
            // Text fields are edited in a separate screen, so they only react to clicks here
            amountEdit.setEditable(false);
            amountEdit.setParamsField("paidAmount");
            amountEdit.setOnClickListener(clickListener);
            periodsEdit.setEditable(false);
            periodsEdit.setParamsField("stage");
            periodsEdit.setOnClickListener(clickListener);
            descriptionEdit.setEditable(false);
            descriptionEdit.setParamsField("description");
            descriptionEdit.setOnClickListener(clickListener);
            timeItem.setOnClickListener(clickListener);
            stateItem.setOnClickListener(clickListener);
            payTypeItem.setOnClickListener(clickListener);
            ownerItem.setOnClickListener(clickListener);
        } else {
            amountEdit.setEditable(false);
            amountEdit.setEnabled(false);
            periodsEdit.setEditable(false);
            periodsEdit.setEnabled(false);
            descriptionEdit.setEnabled(false);
            descriptionEdit.setEditable(false);
            stateItem.setEditable(false);
            timeItem.setEditable(false);
            ownerItem.setEditable(false);
            payTypeItem.setEditable(false);
            setBottomBarVisibility(View.GONE);
        }
        attachmentContainer.setEditable(canEdit);
    }

    /**
     * Sets up a blank plan for the contract named in the intent, with the paid date defaulting to
     * now and the owner to the signed-in account.
     */
    private void initNewRecord() {
        creating = true;
        plan = new ContractPlan();
        // payType starts at -1 rather than a list index and is replaced when a pay type is picked
        // through onEvent.
        plan.payType = -1;
        plan.contractId = getIntent().getLongExtra(REQUEST_CONTRACT_ID, 0);
        String customerName = getIntent().getStringExtra(CUSTOMER_NAME);

        customerItem.setEditable(false);
        customerItem.setContent(customerName);
        // In create mode the text fields are edited inline and get no click listener, unlike
        // fillForm; only the select items open pickers.
        periodsEdit.setEditable(true);
        // Stage defaults to 1 when the caller passed none.
        periodsEdit.setText(Integer.toString(getIntent().getIntExtra(REQUEST_STAGE, 1)));
        amountEdit.setEditable(true);
        descriptionEdit.setEditable(true);
        customerItem.setEditable(false);
        // A non-zero date here means bindTime will set timeSelected when the picker opens.
        plan.paidDate = Calendar.getInstance().getTimeInMillis();
        timeItem.setOnClickListener(clickListener);
        timeItem.setContent(DateUtils.formatDateIso(Long.toString(plan.paidDate)));
        stateItem.setOnClickListener(clickListener);
        stateItem.setContent(receivableStateNames[plan.isInvoice]);
        payTypeItem.setOnClickListener(clickListener);
        ownerItem.setOnClickListener(clickListener);
        Account account = Account.getInstance();
        UserMeta ownerInfo = new UserMeta();
        ownerInfo.id = account.getUserId();
        ownerInfo.fullname = account.getUserName();
        plan.ownerInfo = ownerInfo;
        ownerItem.setContent(account.getUserName());
    }

    /**
     * The checks run in order and stop at the first failure because && short-circuits. As a
     * result, at most one of the range toasts in verifyPeriods and verifyAmount appears per call.
     */
    private boolean validateForm() {
        return timeItem.verify() &&
                verifyPeriods() &&
                stateItem.verify() &&
                verifyAmount() &&
                payTypeItem.verify() &&
                ownerItem.verify() &&
                descriptionEdit.verify();
    }

    /**
     * Accepts at most 12 integer digits, ignoring grouping commas. For example, "1,234,567.89"
     * splits on the dot to "1,234,567", which becomes "1234567", 7 digits, so it passes. The dot
     * is escaped because split takes a regular expression.
     */
    private boolean verifyAmount() {
        boolean ok = false;
        if (amountEdit.verify() && amountEdit.getContent() != null) {
            String integer_part = amountEdit.getContent().split("\\.")[0];
            if (integer_part.replaceAll(",", "").length() <= 12) ok = true;
            else Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    /**
     * Accepts stage numbers 1 to 30 inclusive; 0 or 31 show the range toast and fail.
     */
    private boolean verifyPeriods() {
        boolean ok = false;
        if (periodsEdit.verify()) {
            int periods = StringUtils.toInt(periodsEdit.getContent());
            if (periods > 0 && periods < 31) ok = true;
            else Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    /**
     * Single handler for every clickable field, dispatched by view id through onSingleClick.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.item_time:
                    showDatePicker(timeItem);
                    break;
                case R.id.et_desc:
                case R.id.et_amount:
                case R.id.et_periods:
                    final CrmCustomEditText editText = (CrmCustomEditText)v;
                    // Grouping commas are stripped before editing, so "1,234.50" is edited as
                    // "1234.50"; the result is formatted again when it comes back.
                    String content = editText.getId() == R.id.et_amount ? editText.getContent().replaceAll(",", "")
                            : editText.getContent();
                    Intent intent = CrmUpdateActivity.getIntent(ReceivableMoneyRecordActivity.this, editText.getTitle(),
                            editText.maxLength(), editText.isRequired(), content, editText.getInputType(), new CrmUpdateActivity.CrmTextCallback() {
                                @Override
                                public void onResult(String result) {
                                    // Amounts are reparsed and reformatted, so an entry of 1234.5
                                    // shows as "1,234.50".
                                    if(editText.getId() == R.id.et_amount){
                                        amountEdit.setText(amountFormat.format(StringUtils.toDouble(result)));
                                    }else{
                                        editText.setText(result);
                                    }
                                    // Copies the form into plan, then goes on to
                                    // loadBlacklistStatus only if the whole form validates, the
                                    // same step the save menu item takes.
                                    readFormToPlan();
                                    if(validateForm()){
                                        loadBlacklistStatus();
                                    }
                                }
                            });
                    startActivity(intent);
                    return;
                case R.id.item_state:
                    // Options are the state labels with their array index as id, so the
                    // preselected entry is the one whose id equals plan.isInvoice; isInvoice 1
                    // preselects the second label. The choice returns through onEvent under
                    // request code 4128.
                    ArrayList<DictItem> selected = new ArrayList<>();
                    ArrayList<DictItem> dicts = toDictItems(receivableStateNames);
                    for (DictItem item: dicts)
                        if (plan.isInvoice == item.getId()) selected.add(new DictItem(item.getName(), item.getId()));
                    Intent selectIntent = CrmDictsActivity.getIntent(ReceivableMoneyRecordActivity.this,
                            selected, dicts, true, "是否开票", true, 4128);

                    startActivity(selectIntent);
                    break;
                case R.id.item_pay_type:
                    // The current pay type is preselected by its name. The choice returns through
                    // onEvent under request code 4124.
                    ArrayList<DictItem> paySelected = PayTypes.buildDictItems(new String[] {PayTypes.getPayTypeName(plan.payType)});
                    ArrayList<DictItem> payTypes = PayTypes.buildDictItems(payTypeNames);
                    Intent payTypeIntent = CrmDictsActivity.getIntent(ReceivableMoneyRecordActivity.this, paySelected, payTypes,
                            true, "付款方式", true, 4124);

                    startActivity(payTypeIntent);
                    break;
                case R.id.item_owner:
                    // Single-user picker for the owner. Only a result with exactly one user
                    // replaces plan.ownerInfo; anything else returns false and leaves the owner
                    // unchanged.
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("负责人", new ContactBookParam.SelectCallback() {

                        @Override
                        public boolean onSelect(List<Long> userIds, int organizeId) {

                            if (userIds.size() == 1) {
                                Contact contact = ContactManager.getInstance().getContact(userIds.get(0));
                                UserMeta ownerInfo = new UserMeta();
                                ownerInfo.id = contact.getSId();
                                ownerInfo.fullname = contact.getFullName();
                                plan.ownerInfo = ownerInfo;
                                ownerItem.setContent(plan.ownerInfo.fullname);
                                // An existing editable record is saved at once; a new one keeps
                                // the owner in plan until it is created.
                                if (canEdit && !creating) updateRecord();
                                return true;
                            }
                            return false;
                        }
                    });

                    ContactBookActivity.runActivity(ReceivableMoneyRecordActivity.this, param);
                    break;
            }
        }
    };

    /**
     * Deletes the record with requestId on the server. On result code 0 it shows a toast, then,
     * after a short delay on the UI thread, passes an OnReceivableRecordListChangedEvent to
     * EventBus.getDefault().d and closes. Other codes only dismiss the progress dialog.
     */
    private void deleteRecord()
    {
        showDialog(500);
        ContractApi.deleteContractRecord(this,requestId, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissDialog();
                // The callback result is cast to int, and only 0 counts as success.
                int code = (int)result;
                if(code == 0){
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "删除回款记录成功", Toast.LENGTH_SHORT).show();
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                            finish();
                        }
                    });
                }
            }
            // On failure the screen stays open and shows the reason text.
            @Override
            public void onFail(String reason) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this,reason,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps each name to a DictItem whose id is its array index, so a two-entry array gives ids 0
     * and 1.
     */
    private ArrayList<DictItem> toDictItems(String[] names) {
        ArrayList<DictItem> dicts = new ArrayList<>();
        for (int i = 0; i < names.length; ++i)
            dicts.add(new DictItem(names[i], i));

        return dicts;
    }

    /**
     * Copies the typed fields into plan: stage, paid amount (grouping commas removed, so
     * "1,234.50" becomes 1234.5) and description. Date, state, pay type and owner are written to
     * plan by their pickers, so they are left alone here.
     */
    private void readFormToPlan() {
        plan.stage = StringUtils.toInt(periodsEdit.getContent());
        String amount = amountEdit.getContent();
        plan.paidAmount = StringUtils.toDouble(amount == null ? "" : amount.replaceAll(",", ""));
        plan.description = descriptionEdit.getContent();
    }

    /**
     * Overridden from BaseCreateActivity. It gathers the form and attachments into plan and sends
     * the request itself, creating when requestId is -1 and updating otherwise, then returns null
     * instead of a request config.
     */
    @Override
    protected RequestConfig getApi() {
        readFormToPlan();
        plan.attachments = StringUtils.joinStrings(attachmentContainer.getFileUris());
        plan.newAttachments = attachmentContainer.getPendingFiles();
        if (requestId == -1) createRecord();
        else updateRecord();

        return null;
    }

    /**
     * Sends the new plan. On code 0 it shows a toast, passes the list-change event to
     * EventBus.getDefault().d and closes; other codes dismiss the dialog and leave the form open.
     */
    private void createRecord() {
        showDialog(500);
        ContractApi.createContractRecord(this, plan, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                setInProgress(false);
                dismissDialog();
                int code = (int) result;
                if (code == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "回款记录创建成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                    finish();
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves plan for an existing record, then calls loadRecord so the form and permissions show
     * what the server stored. The success toast appears for any result code; only code 0 sends the
     * list-change event.
     */
    private void updateRecord() {
        showDialog(500);
        ContractApi.updateContractRecord(this, plan, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                setInProgress(false);
                dismissDialog();
                loadRecord();
                Toast.makeText(ReceivableMoneyRecordActivity.this, "修改回款记录成功", Toast.LENGTH_SHORT).show();
                int code = (int) result;
                if (code == 0) {
                    EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the record for requestId and requires CONTRACT_RECORD_ACCESS in its operations.
     * Without it, on a result that is not a ContractPlan, or on failure, the screen closes.
     * Otherwise canEdit and canDelete are set from CONTRACT_RECORD_EDIT and
     * CONTRACT_RECORD_DELETE.
     */
    private void loadRecord() {
        showDialog(500);
        ContractApi.getContractRecordView(this, requestId, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissDialog();
                if (result instanceof ContractPlan) {
                    plan = (ContractPlan) result;
                    if (plan.operations == null || !plan.operations.contains("CONTRACT_RECORD_ACCESS")) {
                        Toast.makeText(ReceivableMoneyRecordActivity.this,
                                R.string.crm_no_permission_view_contract_record, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        canEdit = plan.operations.contains("CONTRACT_RECORD_EDIT");
                        canDelete = plan.operations.contains("CONTRACT_RECORD_DELETE");
                        // Rebuilds the menu so onCreateOptionsMenu can show or hide the delete
                        // icon for the new canDelete.
                        invalidateOptionsMenu();
                        fillForm();
                    }
                } else {
                    Toast.makeText(ReceivableMoneyRecordActivity.this,
                            R.string.crm_no_permission_view_contract_record, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Opens the date picker on plan.paidDate. Picking a date only changes the shown text, and the
     * positive button stores it in plan. Negative or cancel restore the previous text, or clear it
     * when no date was set before.
     */
    private void showDatePicker(final CrmCustomSelectItemView item){
        AndroidUtils.hideKeyboard(this);
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int milliseconds) {
                        // The picker's milliseconds argument is not passed on, so stored times
                        // have whole seconds.
                        long millis = TimePickerDialog.toTimeMillis(year, month, dayOfMonth, hourOfDay, minute, second);
                        item.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int dayOfMonth,
                                        int hourOfDay, int minute, int second, int milliseconds) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, dayOfMonth, hourOfDay, minute, second);
                        // timeSelected comes from bindTime: a record that had a date gets its text
                        // back, and one without gets an empty field.
                        if(timeSelected){
                            item.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
                        }else{
                            item.setContent("");
                        }
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int dayOfMonth,
                                        int hourOfDay, int minute, int second, int milliseconds) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, dayOfMonth, hourOfDay, minute, second);
                        // An existing record is saved right away; a new one keeps the date until it is created
                        if (canEdit && !creating) {
                            // validateForm checks the fields as currently shown; only when it
                            // passes is the new date stored and saved.
                            if (validateForm()){
                                plan.paidDate = millis;
                                updateRecord();
                            }
                        } else plan.paidDate = millis;
                    }
                })
                .setCancelListener(new TimePickerDialog.OnTimeCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog,final int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int milliseconds) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, dayOfMonth, hourOfDay, minute, second);
                        if(timeSelected){
                            item.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
                        }else{
                            item.setContent("");
                        }
                    }
                });
        // Only the time item goes through bindTime, which records whether a date existed before
        // the picker opened.
        if (item.getId() == R.id.item_time){
            bindTime(item,builder,plan.paidDate);
        } else {
            builder.setDateMillis(plan.paidDate);
        }
        builder.build().show();
    }

    // Falls back to the current time when no date has been set yet
    private void bindTime(final CrmCustomSelectItemView item,TimePickerDialog.Builder builder,long date) {
        // A zero date counts as unset and clears timeSelected; any other value sets it.
        if (date == 0){
            timeSelected = false;
            long nowDate = System.currentTimeMillis();
            builder.setDateMillis(nowDate);
            item.setContent(DateUtils.formatDateIso(String.valueOf(nowDate)));
        }else{
            timeSelected = true;
            item.setContent(DateUtils.formatDateIso(String.valueOf(date)));
            builder.setDateMillis(date);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a record being created asks before leaving; a loaded record goes back without
        // asking.
        if(creating){
            showExitConfirm();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Confirm closes the screen without sending anything; cancel only dismisses the dialog.
     */
    private void showExitConfirm(){
        if(exitDialog == null){
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否却确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if(exitDialog.isShowing()){
                                exitDialog.dismiss();
                            }
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if(exitDialog.isShowing()){
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        if(!exitDialog.isShowing()){
            exitDialog.show();
        }
    }

    /**
     * Receives dictionary choices whose request codes match the ones passed to CrmDictsActivity in
     * the click handler. Code 4124 sets the pay type and 4128 the invoice state, each taken from
     * the first selected item, so the list must not be empty. Other codes are ignored.
     */
    public void onEvent(OnSelectDictEvent event) {
        int requestCode = event.requestCode;
        List<DictItem> dictItems = event.selectedItems;
        if (requestCode == 4124) {
            plan.payType = dictItems.get(0).getId();
            payTypeItem.setContent(PayTypes.getPayTypeName(plan.payType));
        } else if (requestCode == 4128) {
            plan.isInvoice = dictItems.get(0).getId();
            stateItem.setContent(receivableStateNames[plan.isInvoice]);
        }

        // Existing editable records save immediately; during creation the choice only lives in
        // plan.
        if (canEdit && !creating &&
                (requestCode == 4124 || requestCode == 4128)) {
            updateRecord();
        }
    }

    /**
     * A new record shows a save text item, and an existing one shows only the delete icon when
     * canDelete is set. Because of this, loadRecord refreshes the menu after setting canDelete.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text,menu);
        MenuItem createItem = menu.findItem(R.id.tv_right);
        if (requestId == -1) createItem.setTitle("保存");
        else {
            createItem.setTitle("");
            if (canDelete)
                createItem.setIcon(R.drawable.icon_crm_delete);
            else createItem.setIcon(null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The same menu item saves in create mode, validating first, and asks to delete in view mode.
     * It does nothing without the matching permission.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (canEdit && requestId == -1) {
                if (validateForm()) {
                    loadBlacklistStatus();
                }
            } else if (requestId != -1) {
                if (canDelete) {
                    confirmDelete();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Image changes on an existing editable record go straight to loadBlacklistStatus; during
     * creation they wait for the save menu item.
     */
    @Override
    public void afterImagesChange() {
        if (canEdit && requestId != -1) {
            loadBlacklistStatus();
        }
    }

    /**
     * File changes follow the same rule as afterImagesChange.
     */
    @Override
    public void afterFilesChange() {
        if (canEdit && requestId != -1) {
            loadBlacklistStatus();
        }
    }
}
