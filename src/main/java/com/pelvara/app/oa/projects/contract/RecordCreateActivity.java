/*
 * Runs the form that creates a payment or collection record against a contract, or saves it as a
 * draft, and can reopen an existing record by id. Intent extras seed the shared recordModel, and
 * loadRecord can replace it with a fetched record that fillRecordData pushes into the views.
 * Pickers then feed the model and the rows: the contract list, dictionary, contact book, date
 * picker, terms list and file choosers, through onActivityResult, EventBus handlers and callbacks.
 * checkInput validates the model in a fixed order, and getApi serializes it through
 * buildRecordParams and posts it to the draft or create endpoint depending on uploadState.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewFinishEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 创建付款/收款记录
 */
public class RecordCreateActivity extends ContractBaseCreateActivity {

    /**
     * The one model shared by every handler, with the views mirroring it. loadRecord swaps in a
     * new instance, so callbacks must read this field each time instead of holding on to an
     * earlier reference.
     */
    private RecordModel recordModel = new RecordModel();

    /**
     * Routes clicks from the six rows registered in initViews by view id. SafeClickListener
     * delivers them through onSingleClick.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.contract_name:
                    ProjectSingleHelper.getInstance().selectContracts(RecordCreateActivity.this, recordModel.contractId, recordType);
                    break;
                case R.id.contract_terms:
                    showContractTerms();
                    break;
                case R.id.contract_file:
                    StatisticFacade.trackCustomEvent("");
                    // 附件最多 8 个
                    if (attachmentContainer.getPendingFiles().size() >= 8) {
                        showToast(R.string.files_max_size2);
                        break;
                    }
                    chooseFileDialog();
                    break;
                case R.id.payment_type:
                    ProjectSingleHelper.getInstance().selectSecDict(RecordCreateActivity.this, recordModel.payTypeId, 1);
                    break;
                case R.id.payment_date:
                    // Passes selector index 0 and starts the picker at the current time rather
                    // than at the stored payDate. onDateSelected ignores the index.
                    showDatePicker(0, System.currentTimeMillis());
                    break;
                case R.id.paymenter: {
                    // Single-user selection. The first selected id becomes payPsn, and the row
                    // shows the id string built from the list. A null or empty list leaves the
                    // previous payer in place.
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择我方签约人", new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> list, int i) {
                            if (list != null && list.size() > 0) {
                                recordModel.payPsn = list.get(0).longValue();
                                paymenter.setContent(Contact.buildIdsString(list));
                            }
                            return true;
                        }
                    });
                    ContactBookActivity.runActivity(RecordCreateActivity.this, param);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @BindView(R.id.contract_name)
    GeneralItemView contractName;
    @BindView(R.id.contract_terms)
    GeneralItemView contractTerms;
    @BindView(R.id.payment_amount)
    GeneralItemView paymentAmount;
    @BindView(R.id.payment_type)
    GeneralItemView paymentType;
    @BindView(R.id.payment_date)
    GeneralItemView paymentDate;
    @BindView(R.id.paymenter)
    GeneralItemView paymenter;
    @BindView(R.id.contract_note)
    EditText contractNote;
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    @BindView(R.id.payment_pic_container)
    ContractImageView paymentPicContainer;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.contract_terms_detail)
    ContractTermsDetailView contractTermsDetail;

    /**
     * Read from the "type" extra, defaulting to 2. A value of 1 picks the payment title and any
     * other value the gathering title. It is also passed to the label formatters, the contract
     * picker and the terms list, and sent as recordModel.type.
     */
    private int recordType;

    /**
     * Opens a blank form with only the type set, so the record id, contract id and terms all start
     * empty.
     */
    public static void startAction(BaseActivity baseActivity, int type) {
        Intent intent = new Intent(baseActivity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        baseActivity.startActivity(intent);
    }

    /**
     * Pre-selects a contract. onCreate only shows its name, so the terms must still be chosen
     * before checkInput passes.
     */
    public static void startAction(BaseActivity baseActivity, int type, String contractId, String contractName) {
        Intent intent = new Intent(baseActivity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("name", contractName);
        baseActivity.startActivity(intent);
    }

    /**
     * Opens an existing record. onCreate sees the record id and calls loadRecord.
     */
    public static void startAction(BaseActivity baseActivity, int type, String recordId) {
        Intent intent = new Intent(baseActivity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", recordId);
        baseActivity.startActivity(intent);
    }

    /**
     * Pre-selects terms. onCreate copies the contract id and name out of the spec and shows the
     * terms detail.
     */
    public static void startAction(BaseActivity baseActivity, ContractSpec spec, int type) {
        Intent intent = new Intent(baseActivity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", spec);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_create_activity);
        ButterKnife.bind(this);
        initToolbar2();

        recordType = getIntent().getIntExtra("type", 2);
        recordModel.id = getIntent().getStringExtra("RECORD_ID");
        recordModel.contractId = getIntent().getStringExtra("CONTRACT_ID");
        recordModel.contractName = getIntent().getStringExtra("name");
        // Null when the activity was started without a spec.
        recordModel.contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
        showMenu = true;
        setTitle(getString(recordType == 1 ? R.string.create_payment_title : R.string.create_gathering_title));
        initViews();

        // A spec extra takes precedence over any CONTRACT_ID or name extras, because its contract
        // id and name overwrite them.
        if (recordModel.contractSpec != null) {
            recordModel.contractId = recordModel.contractSpec.contractId;
            recordModel.contractName = recordModel.contractSpec.contractName;
            // Needed again here because the refresh inside initViews ran before contractId was
            // copied from the spec, so the detail row was hidden at that point.
            refreshContractInfo();
        } else {
            // Leaves contractSpec non-null after onCreate. onActivityResult can still set it back
            // to null when the contract changes.
            recordModel.contractSpec = new ContractSpec();
            if (!TextUtils.isEmpty(recordModel.contractId))
                contractName.setContent(recordModel.contractName);
        }

        // Runs last, so the fetched record overwrites the defaults that initViews set: the current
        // user as payer and now as the date.
        if (!TextUtils.isEmpty(recordModel.id)) {
            loadRecord();
        }
    }

    private void initViews() {
        initItemView(contractName, getString(R.string.select_contract), null, 102, true);
        initItemView(contractTerms, getString(R.string.contract_terms), null, 102, true);
        initItemView(paymentAmount, ContractFormatter.getAmountInLabel(this, recordType), "\u8bf7\u8f93\u5165\u672c\u6b21\u6536\u6b3e\u91d1\u989d", 100, true);
        initItemView(paymentType, ContractFormatter.getAmountTypeLabel(this, recordType), null, 102, true);
        initItemView(paymentDate, ContractFormatter.getTimeLabel(this, recordType), null, 103, true);
        initItemView(paymenter, ContractFormatter.getGatheringLabel(this, recordType), null, 102, true);
        // Runs after each edit. It first trims the decimals: for "12.345" the dot is at index 2,
        // and 6 - 2 - 1 = 3 digits follow it, so the text is reformatted. It then caps the amount
        // at the terms' receivables.
        paymentAmount.setInputTypeToNumber(new GeneralItemView.OnTextEditListener() {
            @Override
            public void onTextEdited() {
                // 最多保留两位小数，且不能超过待收款金额
                String s = paymentAmount.getEditContent();
                int i = s.indexOf(".");
                if (i >= 0 && s.length() - i - 1 > 2) {
                    paymentAmount.setContent(ContractFormatter.formatPercentText(s));
                }
                // The cap applies only when the terms carry receivables. Both sides go through the
                // same formatter before parsing, so entering 150 against receivables "100" resets
                // the field to "100" and shows a toast.
                if (recordModel.contractSpec != null && !TextUtils.isEmpty(recordModel.contractSpec.receivables)) {
                    double currentEditNum = StringUtils.toDouble(ContractFormatter.formatPercentText(s));
                    double totalNum = StringUtils.toDouble(ContractFormatter.formatPercentText(recordModel.contractSpec.receivables));
                    if (currentEditNum > totalNum) {
                        paymentAmount.setContent(recordModel.contractSpec.receivables);
                        showToast("收款金额不能大于待收款金额");
                    }
                }
            }
        });
        paymentAmount.setInputLenght(20);
        contractName.setOnClickListener(clickListener);
        contractTerms.setOnClickListener(clickListener);
        paymentDate.setOnClickListener(clickListener);
        paymentType.setOnClickListener(clickListener);
        paymenter.setOnClickListener(clickListener);
        contractFile.setOnClickListener(clickListener);
        // Defaults the payer to the logged-in user. fillRecordData replaces this with payPsnInfo
        // when a record is loaded.
        paymenter.setContent(com.pelvara.lib.account.model.Account.getInstance().getUserName());
        recordModel.payPsn = StringUtils.toLong(Account.getInstance().getUserId());
        // A payDate of 0 means unset, and checkInput rejects 0. A loaded record keeps its own date
        // because loadRecord runs later.
        if (recordModel.payDate == 0)
            recordModel.payDate = System.currentTimeMillis();
        paymentDate.setContent(DateUtils.formatDateIfNonZero(recordModel.payDate));
        contractTermsDetail.setOnClick(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showContractTerms();
            }
        });
        contractTermsDetail.initCreateMode();
        paymentPicContainer.setCallback(new ResultCallback() {
            @Override
            public void callback(Object object) {
                choosePicDialog();
            }
        });
        // At this point the intent extras are already in recordModel, but contractId has not yet
        // been copied from a spec extra.
        refreshContractInfo();
    }

    /**
     * Pushes a freshly fetched model into every view. Pending files and image paths are handed
     * back to attachmentContainer so that buildRecordParams reads them again on submit.
     */
    private void fillRecordData() {
        refreshContractInfo();
        paymentType.setContent(recordModel.payType);
        if (recordModel.newAttachments != null)
            attachmentContainer.setPendingFiles(recordModel.newAttachments);
        paymentDate.setContent(DateUtils.formatDateIfNonZero(recordModel.payDate));
        contractNote.setText(recordModel.remark);
        if (recordModel.payPsnInfo != null)
            paymenter.setContent(recordModel.payPsnInfo.fullname);
        paymentAmount.setContent(recordModel.amount);
        if (recordModel.newAttachments != null) {
            attachmentContainer.setPendingFiles(recordModel.newAttachments);
            refreshFileContainer();
        }
        // The saved attachments are treated as image paths and shown as thumbnails. Non-image
        // files come only from newAttachments.
        if (recordModel.attachments != null) {
            attachmentContainer.setImagePaths(recordModel.attachments);
            refreshPicUrls(recordModel.attachments);
        }
    }

    /**
     * The detail row appears only when both contractId and the spec id are non-empty. Otherwise
     * the plain terms row stays visible, and both rows lead to showContractTerms.
     */
    private void refreshContractInfo() {
        contractName.setContent(recordModel.contractName);
        if (!TextUtils.isEmpty(recordModel.contractId)
                && recordModel.contractSpec != null
                && !TextUtils.isEmpty(recordModel.contractSpec.id)) {
            contractTermsDetail.setData(recordType, recordModel.contractSpec);
            contractTermsDetail.setVisibility(View.VISIBLE);
            contractTerms.setVisibility(View.GONE);
        } else {
            contractTermsDetail.setVisibility(View.GONE);
            contractTerms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts only preview events tagged "CONTRACT_IMG_KEY" that carry files. Their file list
     * replaces both the container's image paths and the thumbnails.
     */
    public void onEvent(PreviewFinishEvent event) {
        if (null != event && event.path != null
                && event.path.equals("CONTRACT_IMG_KEY")
                && event.files != null) {
            attachmentContainer.setImagePaths(event.files);
            paymentPicContainer.setImageUrls(event.files);
        }
    }

    @Override
    protected void onDateSelected(int which, long date) {
        // The which index is ignored because payment date is the only date field. The picked time
        // goes to both the row and payDate.
        String value = DateUtils.formatDateIfNonZero(date);
        paymentDate.setContent(value);
        recordModel.payDate = date;
    }

    @Override
    public void afterFilesChange() {
        super.afterFilesChange();
        refreshFileContainer();
    }

    /**
     * Clears the row, then re-adds the file list only when files are pending. With none pending
     * the container is left empty.
     */
    private void refreshFileContainer() {
        paymentFileContainer.removeAllViews();
        if (!(attachmentContainer.getPendingFiles().size() == 0)) {
            paymentFileContainer.addView(attachmentContainer.getFileListView());
            attachmentContainer.refresh();
            paymentFileContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterImagesChange() {
        super.afterImagesChange();
        // Converts the container's current files to URI strings for the thumbnail view.
        List<String> url = CommonFileModel.convert2URIList(attachmentContainer.getFiles());
        refreshPicUrls(url);
    }

    /**
     * Skips the update when the container has no file list, even if urls is non-null.
     */
    private void refreshPicUrls(List<String> urls) {
        if (attachmentContainer.getFiles() != null) {
            paymentPicContainer.setImageUrls(urls);
        }
    }

    /**
     * Requires a contract first. It fetches that contract, stashes its terms list under a shared
     * key for ContractTermsListFragment, and opens the list in mode 2 with the current spec id
     * preselected, or an empty string when there is no spec.
     */
    private void showContractTerms() {
        if (TextUtils.isEmpty(recordModel.contractId)) {
            showToast("请选择归属合同");
        } else {
            // The loading dialog is dismissed in onFinish, not in onSuccess.
            showDialog(200L);
            ContractApi.fetchContract(recordModel.contractId, new ContractCallback<ContractModel>() {
                @Override
                public void onSuccess(ContractModel model) {
                    AppHelper.stash("CONTRACT_TERMS_MODEL_LIST", model.spec);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", recordType);
                    bundle.putInt("CONTRACT_TERMS_MODE_KEY", 2);
                    bundle.putString("CONTRACT_TERMS_SELECTED_ID", recordModel.contractSpec == null ? "" : recordModel.contractSpec.id);
                    GeneralFragmentActivity.startAction(RecordCreateActivity.this, ContractTermsListFragment.class, bundle, getString(R.string.contract_terms));
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 107 returns a contract id and title. Picking a different contract clears
        // the spec and specId, so terms from the old contract cannot be submitted, and checkInput
        // then asks for terms again.
        if (resultCode == RESULT_OK && requestCode == 107) {
            String selectId = data.getStringExtra("single_select_id_key");
            String selectValue = data.getStringExtra("single_select_title_key");
            if (!TextUtils.equals(recordModel.contractId, selectId)) {
                recordModel.contractSpec = null;
                recordModel.specId = null;
                // Runs while contractId still holds the old value, but a null spec already hides
                // the detail row.
                refreshContractInfo();
            }
            recordModel.contractId = selectId;
            recordModel.contractName = selectValue;
            contractName.setContent(selectValue);
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            recordModel.payTypeId = data.getStringExtra("single_select_id_key");
            recordModel.payType = data.getStringExtra("single_select_title_key");
            paymentType.setContent(data.getStringExtra("single_select_title_key"));
        }
    }

    /**
     * Only type 6 events with a spec are applied. The amount is cleared so that a value entered
     * under the previous terms' receivables cap is not kept. contractId is not touched here;
     * buildRecordParams syncs it from the spec.
     */
    public void onEventMainThread(ContractEvent event) {
        if (event != null && event.type == 6 && event.spec != null) {
            recordModel.contractSpec = event.spec;
            refreshContractInfo();
            contractTerms.setVisibility(View.GONE);
            paymentAmount.setContent("");
        }
    }

    /**
     * Copies the form into the shared model and returns its JSON. Non-empty contractId and id on
     * the spec override the model's contractId and specId. For example, a spec whose contractId
     * differs from the picked contract makes the spec's contract the one submitted. The model
     * stays mutated even if the request fails.
     */
    private String buildRecordParams() {
        recordModel.amount = paymentAmount.getEditContent();
        recordModel.type = recordType;
        recordModel.remark = contractNote.getText().toString();
        if (recordModel.contractSpec != null) {
            if (!TextUtils.isEmpty(recordModel.contractSpec.contractId)) {
                if (!TextUtils.equals(recordModel.contractId, recordModel.contractSpec.contractId))
                    recordModel.contractId = recordModel.contractSpec.contractId;
            }
            if (!TextUtils.isEmpty(recordModel.contractSpec.id)) {
                if (!TextUtils.equals(recordModel.specId, recordModel.contractSpec.id))
                    recordModel.specId = recordModel.contractSpec.id;
            }
        }
        recordModel.newAttachments = attachmentContainer.getPendingFiles();
        recordModel.attachments = attachmentContainer.getFileUris();
        return JsonHelper.toJson(recordModel);
    }

    @Override
    protected RequestConfig getApi() {
        // Progress and the dialog are set before the switch. Each callback's onFinish clears them.
        setInProgress(true);
        RequestConfig config = null;
        showDialog();
        switch (uploadState) {
            // Draft save: on success it posts a cancel event and closes the screen.
            case 1:
                config = new RequestConfig();
                config.setTag(this).setType(2).setUrl("project/contract/payRecord/saveDraft")
                        .setJsonBody(buildRecordParams())
                        .setCallback(new ResponseCallback<WbgResponse<RecordModel>>() {
                            @Override
                            public void onError(String code, String msg) {
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(WbgResponse<RecordModel> response) {
                                showToast("保存成功");
                                EventBus.getDefault().post(ContractEvent.ofCancel());
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                setInProgress(false);
                                dismissDialog();
                            }
                        });
                break;
            // Create: on success it posts a refresh event and closes the screen.
            case 0:
                config = new RequestConfig();
                config.setTag(this).setType(2).setUrl("project/contract/payRecord/create")
                        .setJsonBody(buildRecordParams())
                        .setCallback(new ResponseCallback<WbgResponse<RecordModel>>() {
                            @Override
                            public void onError(String code, String msg) {
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(WbgResponse<RecordModel> response) {
                                showToast("创建成功");
                                EventBus.getDefault().post(ContractEvent.ofRefresh());
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                setInProgress(false);
                                dismissDialog();
                            }
                        });
                break;
        }
        return config;
    }

    @Override
    public void onBackPressed() {
        // Back always shows the action sheet instead of finishing directly.
        showActionSheet();
    }

    @Override
    protected boolean checkInput() {
        // Checks run in this order and stop at the first failure, scrolling to and animating that
        // row: contract, terms, amount, payment type, date. The amount is read from the view, and
        // the other checks read the model. Payer and note are not checked.
        boolean valid = false;
        if (TextUtils.isEmpty(recordModel.contractId)) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
        } else if (recordModel.contractSpec == null || TextUtils.isEmpty(recordModel.contractSpec.id)) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_terms)));
            scrollView(contractTerms);
            contractTerms.startAnimator();
        } else if (TextUtils.isEmpty(paymentAmount.getEditContent())) {
            showToast(ContractFormatter.getToastText(getResources(), ContractFormatter.getAmountInLabel(this, recordType)));
            scrollView(paymentAmount);
            paymentAmount.startAnimator();
        } else if (TextUtils.isEmpty(recordModel.payType)) {
            showToast(ContractFormatter.getToastText(getResources(), ContractFormatter.getAmountTypeLabel(this, recordType)));
            scrollView(paymentType);
            paymentType.startAnimator();
        } else if (recordModel.payDate == 0) {
            showToast(ContractFormatter.getToastText(getResources(), ContractFormatter.getTimeLabel(this, recordType)));
            scrollView(paymentDate);
            paymentDate.startAnimator();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 滚动到指定控件所在的位置
     */
    public void scrollView(View v) {
        // getTop is relative to the parent, so this sum matches the position in the scroll content
        // only for direct children of container.
        scrollView.scrollTo(0, v.getTop() + findViewById(R.id.container).getTop());
    }

    private void loadRecord() {
        showDialog();
        // On success the fetched record replaces recordModel wholesale, including contractSpec,
        // which can then be null. fillRecordData redraws the form from it.
        ContractApi.fetchPayRecord(recordModel.id, new ContractCallback<RecordModel>() {
            @Override
            public void onSuccess(RecordModel model) {
                recordModel = model;
                fillRecordData();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

}
