/*
 * Runs the screen that creates, views and edits one payment-collection plan of a contract and
 * deletes it on request. The launch intent picks the mode: with no plan id it starts a blank plan
 * for a given contract, and with a plan id it loads that plan and reads the allowed operations
 * from it. In create mode the user fills the form and saves everything with the menu action. In
 * edit mode each field change, owner pick, confirmed date or attachment change is validated and
 * sent to the server at once, and the plan is then reloaded. The `plan` object is shared by the
 * form readers, the pickers and the server callbacks, and it stays the single source for what is
 * sent.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.ApiRequest;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 回款计划创建、修改、查看
 */

public class CrmPayPlanActivity extends BaseCreateActivity {

    private CrmCustomEditText stageEdit;
    private CrmCustomSelectItemView customerItem;
    private CrmCustomSelectItemView planDateItem;
    private CrmCustomEditText receivableEdit;
    private CrmCustomSelectItemView ownerItem;
    private CrmCustomEditText descEdit;

    /**
     * Starts true so that create mode, which never loads permissions, still counts as editable for
     * the menu and the date picker; in edit mode loadPlan overwrites it from the plan's
     * operations.
     */
    private boolean editable = true;// 编辑权限
    /**
     * Stays false until loadPlan finds the delete operation, so a new plan never shows the delete
     * icon.
     */
    private boolean deletable;// 删除权限
    private MaterialDialog deleteDialog;
    /**
     * Decided once in onCreate from whether a plan id was passed; every save, back-press and menu
     * branch tests it.
     */
    private int mode = 0; // 0 创建 1 修改
    /**
     * Only filled by the create intent; in edit mode it stays 0.
     */
    private long contractId;
    /**
     * A fresh object in create mode; in edit mode it is replaced by each successful loadPlan, so
     * callbacks always write into the latest copy.
     */
    private ContractPlan plan;
    private long planId;
    /**
     * With the minimum of two fraction digits set in onCreate, 1234.5 shows as "1,234.50" and
     * 1234567 as "1,234,567.00".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");
    /**
     * Set every time the date picker opens, so the cancel and negative handlers know whether the
     * plan had a date before the picker put a preview in the field.
     */
    private boolean hasPaidDate;

    /**
     * Intent for opening an existing plan; the nonzero plan id makes onCreate choose edit mode.
     */
    public static Intent buildIntent(Context context, long planId) {
        Intent intent = new Intent(context, CrmPayPlanActivity.class);
        intent.putExtra("plan_id", planId);
        return intent;
    }

    /**
     * Intent for adding a plan; with no plan id onCreate chooses create mode and proposes stage
     * maxStage + 1, e.g. 3 gives "4".
     */
    public static Intent buildIntent(Context context, long contractId,
                                     String customerName, int maxStage) {
        Intent intent = new Intent(context, CrmPayPlanActivity.class);
        intent.putExtra("contract_id", contractId);
        intent.putExtra("customer_name", customerName);
        intent.putExtra("create_stage", maxStage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_pay_plan);
        initToolbar2();
        // Must run before any amount is formatted, so bindPlan and the receivable callback always
        // show two decimals.
        amountFormat.setMinimumFractionDigits(2);

        Intent intent = getIntent();
        contractId = intent.getLongExtra("contract_id", 0);
        planId = intent.getLongExtra("plan_id", 0);
        // A plan id of 0, the default when the extra is absent, means create mode.
        mode = planId == 0 ? 0 : 1; // 0 创建 1 修改

        // Looks up the form views and builds the bottom bar and attachment area; every later step
        // uses these fields, so it must come before both branches.
        initViews();
        if (mode == 0) {
            plan = new ContractPlan();
            String customerName = intent.getStringExtra("customer_name");
            // The customer comes from the caller and can never be changed here.
            customerItem.setContent(customerName);
            customerItem.setEditable(false);

            int maxStage = intent.getIntExtra("create_stage", 0);
            stageEdit.setText(String.valueOf(maxStage + 1));
            stageEdit.setEditable(true);
            receivableEdit.setEditable(true);
            descEdit.setEditable(true);

            UserMeta userMeta = new UserMeta();
            userMeta.id = Account.getInstance().getUserId();
            userMeta.fullname = Account.getInstance().getUserName();
            plan.ownerInfo = userMeta;
            ownerItem.setContent(Account.getInstance().getUserName());

            setTitle("添加回款计划");
            // In create mode only the date and owner rows get the click listener; the text fields
            // are made editable in place instead. The listener field is already set because field
            // initializers run before onCreate.
            planDateItem.setOnClickListener(clickListener);
            ownerItem.setOnClickListener(clickListener);
        } else {
            setTitle("回款计划");
            // In edit mode the text fields are never typed into directly; applyPermissions later
            // attaches the click listener that opens a separate editor.
            stageEdit.setEditable(false);
            receivableEdit.setEditable(false);
            descEdit.setEditable(false);
            loadPlan();
            // Posting waits until the toolbar has been laid out, so its height is known when the
            // watermark offset is worked out as toolbar height plus 22dp.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    WatermarkUtil.addWatermark(CrmPayPlanActivity.this,
                            toolbar.getHeight() + AndroidUtils.dipToPx(22.0F),
                            AndroidUtils.dipToPx(22.0F));
                }
            });
        }
    }

    private void initViews() {
        stageEdit = (CrmCustomEditText) findViewById(R.id.et_number);
        customerItem = (CrmCustomSelectItemView) findViewById(R.id.item_customer);
        planDateItem = (CrmCustomSelectItemView) findViewById(R.id.et_plan_date);
        receivableEdit = (CrmCustomEditText) findViewById(R.id.et_should_get);
        ownerItem = (CrmCustomSelectItemView) findViewById(R.id.et_response_person);
        descEdit = (CrmCustomEditText) findViewById(R.id.et_desc);

        ViewGroup llContainer = (ViewGroup) findViewById(R.id.attachment_container);
        setupAttachmentButtons(findViewById(R.id.bottom_bar), 0);
        addBottomView(llContainer);
    }

    /**
     * Builds the delete confirmation once and reuses it; confirming calls deletePlan with the id
     * of the loaded plan, and the other button only dismisses.
     */
    private void confirmDelete() {
        if (deleteDialog == null) {
            deleteDialog = new MaterialDialog.Builder(this)
                    .content("确认删除此回款计划?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog,
                                            @NonNull DialogAction dialogAction) {
                            if (deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                            deletePlan(plan.id);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog,
                                            @NonNull DialogAction dialogAction) {
                            if (deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        // The check avoids showing the dialog a second time while it is already open.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Called after every successful load. invalidateOptionsMenu makes onCreateOptionsMenu run
     * again so the delete icon follows the new deletable value.
     */
    private void applyPermissions() {
        invalidateOptionsMenu();
        customerItem.setEditable(false);
        if (editable) {
            setBottomBarVisibility(View.VISIBLE);
            // The params field names tie each input to a plan property ("stage", "receivable",
            // "description"); field taps go through clickListener, which saves on return.
            stageEdit.setParamsField("stage");
            stageEdit.setOnClickListener(clickListener);
            receivableEdit.setParamsField("receivable");
            receivableEdit.setOnClickListener(clickListener);
            descEdit.setParamsField("description");
            descEdit.setOnClickListener(clickListener);
            planDateItem.setOnClickListener(clickListener);
            ownerItem.setOnClickListener(clickListener);
        } else {
            // Without edit rights the fields are disabled, the bottom bar hidden and the row
            // arrows removed, so nothing suggests the rows can be tapped.
            stageEdit.setEnabled(false);
            receivableEdit.setEnabled(false);
            descEdit.setEnabled(false);
            setBottomBarVisibility(View.GONE);
            planDateItem.hideArrow();
            ownerItem.hideArrow();
        }

        // Attachment removal follows the delete permission, not the edit permission.
        attachmentContainer.setEditable(deletable);
    }

    /**
     * Copies a loaded plan into the form. The date is stored as milliseconds and is formatted from
     * its string form.
     */
    private void bindPlan(ContractPlan plan) {
        stageEdit.setText(String.valueOf(plan.stage));
        planDateItem.setContent(DateUtils.formatDateIso(String.valueOf(plan.paidDate)));
        receivableEdit.setText(amountFormat.format(plan.receivable));
        customerItem.setContent(plan.customerName);
        // The owner's name is looked up locally by id; if no user is found the owner row keeps its
        // previous text.
        UserObj userObj = UserObj.fromUserId(plan.ownerInfo.id);
        if (userObj != null) {
            ownerItem.setContent(userObj.getFullName());
        }
        // An empty description leaves whatever the field already shows.
        if (!TextUtils.isEmpty(plan.description)) {
            descEdit.setText(plan.description);
        }

        attachmentContainer.setImagePaths(CustomerModeSwitch.splitToList(plan.attachments));
        attachmentContainer.setPendingFiles(plan.newAttachments);
    }

    /**
     * Deletes the plan on the server. Only a success result of 0 shows the toast, builds an
     * OnContractPlanChangedEvent for EventBus and closes the screen; any other value only removes
     * the progress dialog.
     */
    public void deletePlan(long planId) {
        showDialog();
        ContractApi.deleteContractPlan(this, planId, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissDialog();
                if ((int) object == 0) {
                    Toast.makeText(CrmPayPlanActivity.this, "删除回款计划成功", Toast.LENGTH_SHORT).show();
                    // The event and finish are posted to the main thread rather than run straight
                    // from the callback.
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnContractPlanChangedEvent());
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The checks short-circuit from left to right (stage, date, receivable, owner), so only the
     * first failing check shows its message.
     */
    private boolean validateInput() {
        return checkPeriod() && planDateItem.verify() && checkReceivable() && ownerItem.verify();
    }

    /**
     * The view's own verify runs first, then the integer part is limited to 12 digits. For
     * "1,234,567,890,123.45" the part before the dot is "1,234,567,890,123", which has 13 digits
     * once commas are removed, so it is rejected with a toast.
     */
    private boolean checkReceivable() {
        boolean flag = false;
        if (receivableEdit.verify()) {
            if (receivableEdit.getContent() == null) {
                return false;
            }
            String m = receivableEdit.getContent().split("\\.")[0];
            if (m.replaceAll(",", "").length() <= 12) {
                flag = true;
            } else {
                Toast.makeText(this, "应收款整数位不能超过12位", Toast.LENGTH_SHORT).show();
            }
        }
        return flag;
    }

    /**
     * The stage must pass the view's verify and then lie from 1 to 30; "31" or "0" shows the range
     * message and fails.
     */
    private boolean checkPeriod() {
        if (stageEdit.verify()) {
            boolean flag = false;
            int period = StringUtils.toInt(stageEdit.getContent());
            if (period > 0 && period < 31) {
                flag = true;
            } else {
                Toast.makeText(this, "期数必须在1-30之间", Toast.LENGTH_SHORT).show();
            }
            return flag;
        }
        return false;
    }

    /**
     * Copies only the typed fields into plan; paidDate and ownerInfo are written directly by the
     * picker callbacks, so they are left alone here.
     */
    private void readPlanFromForm() {
        plan.stage = StringUtils.toInt(stageEdit.getContent());
        if (mode == 0) {
            plan.contractId = contractId;
        }
        plan.description = descEdit.getContent();
        // Commas from the display format are removed before parsing, so "1,234.50" becomes 1234.5.
        plan.receivable = StringUtils.toDouble(receivableEdit.getContent().replaceAll(",", ""));
    }

    /**
     * Fills plan from the form and attachments and starts the create or update request itself; the
     * null return means no request object is handed back to the caller.
     */
    @Override
    protected ApiRequest getApi() {
        readPlanFromForm();

        plan.attachments = StringUtils.joinStrings(attachmentContainer.getFileUris());
        plan.newAttachments = attachmentContainer.getPendingFiles();
        if (mode == 0) {
            createPlan();
        } else {
            updatePlan();
        }
        return null;
    }

    /**
     * Creates the plan on the server. A result of 0 shows the success toast, builds an
     * OnContractPlanChangedEvent for EventBus and closes; other values only clear the changed flag
     * and the progress dialog.
     */
    private void createPlan() {
        showDialog(500L);
        ContractApi.createContractPlan(this, plan, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                setInProgress(false);
                dismissDialog();
                if ((int) object == 0) {
                    Toast.makeText(CrmPayPlanActivity.this, "新增回款计划成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnContractPlanChangedEvent());
                    finish();
                }
            }

            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the whole plan to the server. Success always shows the toast and reloads, so the form
     * and permissions show the server's copy; the change event is built only for a result of 0.
     */
    private void updatePlan() {
        showDialog(500L);
        ContractApi.updateContractPlan(this, plan, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                setInProgress(false);
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, "修改回款计划成功", Toast.LENGTH_SHORT).show();
                loadPlan();
                if ((int) object == 0) {
                    EventBus.getDefault().post(new OnContractPlanChangedEvent());
                }
            }

            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the plan by planId. It is shown only if the returned object is a ContractPlan whose
     * operations include CONTRACT_PLAN_ACCESS; otherwise a no-permission toast is shown and the
     * screen closes. Permissions are applied before the data is bound.
     */
    private void loadPlan() {
        showDialog();
        ContractApi.getContractPlanView(this, planId, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissDialog();
                if (object instanceof ContractPlan) {
                    plan = (ContractPlan) object;
                    if (plan.operations != null && plan.operations.contains("CONTRACT_PLAN_ACCESS")) {
                        // Edit and delete rights come from the same operations list, so they are
                        // recalculated on every reload.
                        editable = plan.operations.contains("CONTRACT_PLAN_EDIT");
                        deletable = plan.operations.contains("CONTRACT_PLAN_DELETE");
                        applyPermissions();
                        bindPlan(plan);
                    } else {
                        Toast.makeText(CrmPayPlanActivity.this,
                                R.string.crm_no_permission_view_contract_plan,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(CrmPayPlanActivity.this,
                            R.string.crm_no_permission_view_contract_plan,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Shared by all tappable rows; the view id picks the action.
            switch (v.getId()) {
                case R.id.et_should_get:
                case R.id.et_desc:
                case R.id.et_number: {
                    final CrmCustomEditText editText = (CrmCustomEditText) v;
                    String content = "";
                    // The receivable is handed to the editor without commas, so "1,234.50" is
                    // edited as "1234.50".
                    if (editText.getId() == R.id.et_should_get) {
                        content = editText.getContent().replaceAll(",", "");
                    } else {
                        content = editText.getContent();
                    }
                    Intent intent = CrmUpdateActivity.getIntent(CrmPayPlanActivity.this,
                            editText.getTitle(), editText.maxLength(), editText.isRequired(), content,
                            editText.getInputType(), new CrmUpdateActivity.CrmTextCallback() {
                                @Override
                                public void onResult(String text) {
                                    // The edited amount is formatted again, e.g. "1234.5" shows as
                                    // "1,234.50"; the other fields take the text as it is.
                                    if (editText.getId() == R.id.et_should_get) {
                                        receivableEdit.setText(amountFormat.format(StringUtils.toDouble(text)));
                                    } else {
                                        editText.setText(text);
                                    }
                                    // The form is copied into plan before validation, and a valid
                                    // result goes on to loadBlacklistStatus, the same step the
                                    // menu save uses.
                                    readPlanFromForm();
                                    if (validateInput()) {
                                        loadBlacklistStatus();
                                    }
                                }
                            });
                    startActivity(intent);
                    break;
                }
                case R.id.et_plan_date:
                    // The date row is also clickable in create mode, where editable is still true.
                    if (editable) {
                        showDatePicker(planDateItem);
                    }
                    break;
                case R.id.et_response_person:
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(
                            "负责人", new ContactBookParam.SelectCallback() {
                                @Override
                                public boolean onSelect(List<Long> ids, int pickCount) {
                                    boolean result = false;
                                    // Exactly one selected id is accepted; any other count leaves
                                    // the owner unchanged and returns false.
                                    if (ids.size() == 1) {
                                        long id = ids.get(0).longValue();
                                        Contact contact = ContactManager.getInstance().getContact(id);
                                        UserMeta userMeta = new UserMeta();
                                        userMeta.id = contact.getSId();
                                        userMeta.fullname = contact.getFullName();
                                        plan.ownerInfo = userMeta;
                                        ownerItem.setContent(plan.ownerInfo.fullname);
                                        // In edit mode a new owner is sent at once without running
                                        // validateInput; in create mode it is kept until saving.
                                        if (editable && mode == 1) {
                                            updatePlan();
                                        }
                                        result = true;
                                    }
                                    return result;
                                }
                            });
                    ContactBookActivity.runActivity(CrmPayPlanActivity.this, param);
                    break;
            }
        }
    };

    private void showDatePicker(final CrmCustomSelectItemView itemView) {
        AndroidUtils.hideKeyboard(this);

        // The date set listener only refreshes the shown text as the user scrolls; plan.paidDate
        // changes only when the positive button is pressed.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        itemView.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        // In edit mode the picked date is stored and sent only if the form still
                        // validates; in create mode it is stored straight away and sent on save.
                        if (editable && mode == 1) {
                            if (validateInput()) {
                                plan.paidDate = millis;
                                updatePlan();
                            }
                        } else {
                            plan.paidDate = millis;
                        }
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        // When the plan had no date, cancelling clears the preview that
                        // setDatePickerValue put in the field; otherwise the field shows the date
                        // from the picker's values.
                        if (hasPaidDate) {
                            itemView.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
                        } else {
                            itemView.setContent("");
                        }
                    }
                })
                .setCancelListener(new TimePickerDialog.OnTimeCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        if (hasPaidDate) {
                            itemView.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
                        } else {
                            itemView.setContent("");
                        }
                    }
                });

        // Only the plan date row loads a starting value into the picker.
        if (itemView.getId() == R.id.et_plan_date) {
            setDatePickerValue(itemView, builder, plan.paidDate);
        }

        builder.build().show();
    }

    /**
     * A stored value of 0 means no date yet: the picker opens on the current time, which is also
     * shown as a preview, and hasPaidDate becomes false.
     */
    private void setDatePickerValue(CrmCustomSelectItemView itemView, TimePickerDialog.Builder builder, long millis) {
        if (millis == 0) {
            hasPaidDate = false;
            long currentTime = System.currentTimeMillis();
            builder.setDateMillis(currentTime);
            itemView.setContent(DateUtils.formatDateIso(String.valueOf(currentTime)));
        } else {
            hasPaidDate = true;
            itemView.setContent(DateUtils.formatDateIso(String.valueOf(millis)));
            builder.setDateMillis(millis);
        }
    }


    @Override
    public void onBackPressed() {
        // Only create mode asks before leaving; edit mode has nothing unsaved because each change
        // is sent at once.
        if (mode == 0) { // 正在编辑
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    private MaterialDialog exitDialog;

    /**
     * Built once and reused; confirming closes the screen without saving, and the other button
     * only dismisses.
     */
    private void showExitConfirmDialog() {
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog,
                                            @NonNull DialogAction dialogAction) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog,
                                            @NonNull DialogAction dialogAction) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        // Create mode shows a text save action; edit mode shows either the delete icon or nothing,
        // and the same item is reused for delete in onOptionsItemSelected.
        if (mode == 0) {
            item.setTitle("保存");
        } else {
            item.setTitle("");
            if (deletable) {
                item.setIcon(R.drawable.icon_crm_delete);
            } else {
                item.setIcon(null);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // Save applies only in create mode; in edit mode the same item means delete, and it
            // does nothing without delete rights.
            if (editable && mode == 0) {
                if (validateInput()) {
                    loadBlacklistStatus();
                }
            } else if (mode == 1 && deletable) { // 删除回款计划
                confirmDelete();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In edit mode with edit rights a changed image goes straight to loadBlacklistStatus, without
     * validateInput, just as a field edit does once it passes validation.
     */
    @Override
    public void afterImagesChange() {
        if (editable && mode == 1) {
            loadBlacklistStatus();
        }
    }

    /**
     * Handles file attachments the same way as images.
     */
    @Override
    public void afterFilesChange() {
        if (editable && mode == 1) {
            loadBlacklistStatus();
        }
    }
}
