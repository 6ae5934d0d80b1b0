/*
 * Form for recording an invoice against a contract, either received or issued, chosen by the
 * "type" extra. The screen can start blank, with a contract already chosen, or from an existing
 * InvoiceModel; in the last case the contract is fetched again by its id. Taps on fields open
 * pickers for the contract, the invoice type or the date. Their results come back through
 * onActivityResult or onDateSelected and are written into invoiceModel, while files and pictures
 * go through the inherited attachmentContainer. When the base class submits, checkInput checks the
 * required fields, and getApi serialises the model through buildRequestModel and posts it to the
 * create or draft endpoint. ContractListCache holds the contracts fetched for the picker and is
 * cleared in onDestroy.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.api.ContractListCache;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewFinishEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceCreateActivity extends ContractBaseCreateActivity {
    /**
     * Only the value 1 picks the "in" title; anything else, including the default 2, picks the
     * "out" title.
     */
    private int invoiceDirection;//发票类型，开出或收到

    @BindView(R.id.contract_name)
    GeneralItemView contractName; //归属合同名称
    @BindView(R.id.invoice_amount)
    GeneralItemView invoiceAmount; //发票金额
    @BindView(R.id.invoice_type)
    GeneralItemView invoiceType; //发票类型
    @BindView(R.id.invoice_date)
    GeneralItemView invoiceDate; //开票日期/收票日期
    @BindView(R.id.invoice_note)
    EditText invoiceNote; //备注
    @BindView(R.id.invoice_file_container)
    LinearLayout invoiceFileContainer; // 文件展现容器
    @BindView(R.id.invoice_file)
    LinearLayout invoiceFile; //文件按钮
    @BindView(R.id.invoice_pic_container)
    ContractImageView invoicePicContainer; //发票图片容器
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.contAmount)
    TextView contAmount;
    @BindView(R.id.receicedAmount)
    TextView receicedAmount;
    @BindView(R.id.invoiceAmount)
    TextView invoiceAmountTxt;
    @BindView(R.id.receivedInvoice)
    TextView receivedInvoice;
    @BindView(R.id.contract_detail)
    RelativeLayout contractDetail;

    /**
     * Replaced in onCreate by the passed model when there is one. It is the single object that
     * collects every edit and is sent as the request body.
     */
    private InvoiceModel invoiceModel = new InvoiceModel();
    /**
     * Set from the launch Intent or by loadContract; the onActivityResult path shows a contract
     * without storing it here.
     */
    private ContractModel contractModel;

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.contract_name: // 归属合同
                    startSelectContractPage();
                    break;
                case R.id.invoice_type: // 发票种类
                    ProjectSingleHelper.getInstance().selectSecDict(InvoiceCreateActivity.this, invoiceModel.invoiceTypeId, 4);
                    break;
                case R.id.invoice_date:// 发票日期
                    showDatePicker(0, System.currentTimeMillis());
                    break;
                case R.id.invoice_file: // 文件
                    StatisticFacade.trackCustomEvent("");
                    // The limit of 8 counts only pending files, not pictures.
                    if (attachmentContainer.getPendingFiles().size() >= 8) {
                        showToast(R.string.files_max_size2);
                    } else {
                        chooseFileDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Starts a blank form; the three launchers differ only in which model extra they add.
     */
    public static void startAction(BaseActivity activity, int invoiceDirection) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", invoiceDirection);
        activity.startActivity(intent);
    }

    public static void startAction(BaseActivity activity, int invoiceDirection, ContractModel contractModel) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", invoiceDirection);
        // The key spelling must match the one onCreate reads.
        intent.putExtra("CONTACT_MODEL_KEY", contractModel);
        activity.startActivity(intent);
    }

    public static void startAction(BaseActivity activity, int invoiceDirection, InvoiceModel invoiceModel) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", invoiceDirection);
        intent.putExtra("INVOICE_MODEL_KEY", invoiceModel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invoice_create_activity);
        ButterKnife.bind(this);
        initToolbar2();

        // A missing extra falls back to 2, which is treated as the "out" direction.
        invoiceDirection = getIntent().getIntExtra("type", 2);
        // This is null when the screen is launched without an invoice.
        invoiceModel = (InvoiceModel) getIntent().getSerializableExtra("INVOICE_MODEL_KEY");
        if (invoiceModel == null) {
            invoiceModel = new InvoiceModel();
        }
        contractModel = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        showMenu = true;
        setTitle(getString(invoiceDirection == 1 ?
                R.string.create_invoice_title_in : R.string.create_invoice_title_out));
        // initViews must run first because it sets the default date. showContract then copies a
        // passed contract's id into invoiceModel, so the check below also refetches that contract
        // and refreshes its amounts.
        initViews();
        showContract(contractModel);
        fillInvoiceData();
        if (!TextUtils.isEmpty(invoiceModel.contractId)) {
            loadContract();
        }
    }

    private void initViews() {
        initItemView(contractName, getString(R.string.select_contract),
                null, 102, true);

        initItemView(invoiceAmount, ContractFormatter.getAmountHint(this, invoiceDirection, 4),
                "请输入本次收款金额", 100, true);

        initItemView(invoiceType, ContractFormatter.getWayLabel(this, invoiceDirection, 4),
                null, 102, true);

        initItemView(invoiceDate, ContractFormatter.getDateLabel(this, invoiceDirection, 4),
                null, 103, true);

        // Runs after each edit. If there are more than two decimals it reformats the text: for
        // "12.345" the point index is 2 and 6-2-1=3>2. It then caps the value at the contract's
        // invoice receivables. Here the cache is filled only by startSelectContractPage, so a
        // contract that came from the Intent or from loadContract is not capped. The comparison
        // uses the raw text from before reformatting.
        invoiceAmount.setInputTypeToNumber(new GeneralItemView.OnTextEditListener() {
            @Override
            public void onTextEdited() {
                String number = invoiceAmount.getEditContent();
                int pointIndex = number.indexOf(".");
                // 超过两位小数时重新格式化
                if (pointIndex >= 0 && number.length() - pointIndex - 1 > 2) {
                    String formattedNumber = ContractFormatter.formatPercentText(number);
                    invoiceAmount.setContent(String.valueOf(formattedNumber));
                }

                ContractModel contractModel = ContractListCache.getInstance().findModelById((invoiceModel.contractId));
                if (contractModel != null) {
                    double inputNum = StringUtils.toDouble(number);
                    double tipNum = StringUtils.toDouble(contractModel.getInvoiceReceivables());
                    if (inputNum > tipNum) {
                        invoiceAmount.setContent(contractModel.getInvoiceReceivables());
                        showToast("收款金额不能大于待收款金额");
                    }
                }
            }
        });
        invoiceAmount.setInputLenght(20);

        contractName.setOnClickListener(clickListener);
        invoiceType.setOnClickListener(clickListener);
        invoiceDate.setOnClickListener(clickListener);
        invoiceFile.setOnClickListener(clickListener);

        // Defaults to now, so the date field is never blank and never fails a required check.
        if (invoiceModel.invoiceDate == 0) {
            invoiceModel.invoiceDate = System.currentTimeMillis();
        }
        invoiceDate.setContent(DateUtils.formatDateIfNonZero(invoiceModel.invoiceDate));

        // Tapping the picture area opens the picture chooser.
        invoicePicContainer.setCallback(new ResultCallback() {
            @Override
            public void callback(Object result) {
                choosePicDialog();
            }
        });

    }

    /**
     * A null model only hides the detail panel and leaves invoiceModel.contractId as it was. The
     * contract and received amounts are updated only when payReceive exists, so otherwise they
     * keep their earlier text.
     */
    private void showContract(ContractModel contractModel) {
        if (contractModel != null) {
            invoiceModel.contractId = contractModel.id;
            invoiceModel.contractName = contractModel.name;
            contractDetail.setVisibility(View.VISIBLE);
            contractName.setContent(contractModel.name);
            if (contractModel.payReceive != null) {
                contAmount.setText(ContractFormatter.formatPercentText(contractModel.amount));
                receicedAmount.setText(ContractFormatter.formatPercentText(contractModel.payReceive.received));
            }
            invoiceAmountTxt.setText(ContractFormatter.formatPercentText(contractModel.getInvoiceReceivables()));
            // A missing invoice or an empty received value is shown as "0.00".
            receivedInvoice.setText(contractModel.invoice != null
                    && !TextUtils.isEmpty(contractModel.invoice.received) ?
                    ContractFormatter.formatPercentText(contractModel.invoice.received) : "0.00");
        } else {
            contractDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a passed-in model into the widgets. The file list and pictures are refreshed only
     * when their lists are non-null.
     */
    private void fillInvoiceData() {
        invoiceType.setContent(invoiceModel.invoiceType);
        attachmentContainer.setPendingFiles(invoiceModel.newAttachments);
        invoiceDate.setContent(DateUtils.formatDateIfNonZero(invoiceModel.invoiceDate));
        invoiceNote.setText(invoiceModel.remark);
        invoiceAmount.setContent(invoiceModel.amount);

        if (invoiceModel.newAttachments != null) {
            attachmentContainer.setPendingFiles(invoiceModel.newAttachments);
            refreshFileContainer();
        }

        if (invoiceModel.attachments != null) {
            attachmentContainer.setImagePaths(invoiceModel.attachments);
            refreshPicUrls(invoiceModel.attachments);
        }
    }

    /**
     * Only events whose path is "CONTRACT_IMG_KEY" and that carry files replace the picture list,
     * both in the container and on screen.
     */
    public void onEvent(PreviewFinishEvent event) {
        if (event == null || event.path == null) {
            return;
        }
        if (event.path.equals("CONTRACT_IMG_KEY") && event.files != null) {
            attachmentContainer.setImagePaths(event.files);
            invoicePicContainer.setImageUrls(event.files);
        }
    }

    /**
     * The start code is ignored, so every date pick lands in the invoice date.
     */
    @Override
    protected void onDateSelected(int startCode, long timeStamp) {
        String dateText = DateUtils.formatDateIfNonZero(timeStamp);
        invoiceDate.setContent(dateText);
        invoiceModel.invoiceDate = timeStamp;
    }

    @Override
    public void afterFilesChange() {
        super.afterFilesChange();
        refreshFileContainer();
    }

    /**
     * The shared file list view is cleared first and then added back only when there are pending
     * files. With no pending files the container is emptied but its visibility is left unchanged.
     */
    private void refreshFileContainer() {
        invoiceFileContainer.removeAllViews();
        if (attachmentContainer.getPendingFiles().size() != 0) {
            invoiceFileContainer.addView(attachmentContainer.getFileListView());
            attachmentContainer.refresh();
            invoiceFileContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterImagesChange() {
        super.afterImagesChange();
        // Attachment files are turned into URI strings for the picture view.
        refreshPicUrls(CommonFileModel.convert2URIList(attachmentContainer.getFiles()));
    }

    /**
     * The guard checks the container's files, not the list that is passed in.
     */
    private void refreshPicUrls(List<String> list) {
        if (attachmentContainer.getFiles() != null) {
            invoicePicContainer.setImageUrls(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 107 brings back a chosen contract and 103 a chosen invoice type, both as
        // id/title extras. The detail panel is redrawn only when the id changes; if the new id is
        // not in the cache, showContract gets null and hides the panel.
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            String id = data.getStringExtra("single_select_id_key");
            String title = data.getStringExtra("single_select_title_key");
            if (!TextUtils.equals(invoiceModel.contractId, id)) {
                ContractModel model = ContractListCache.getInstance().findModelById(id);
                showContract(model);
            }
            invoiceModel.contractId = id;
            contractName.setContent(title);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            invoiceModel.invoiceTypeId = data.getStringExtra("single_select_id_key");
            invoiceModel.invoiceType = data.getStringExtra("single_select_title_key");
            invoiceType.setContent(invoiceModel.invoiceType);
        }
    }

    /**
     * Copies the current screen state into invoiceModel before serialising, so the same object is
     * both the form state and the request body. The amount is sent as the raw text the user
     * entered.
     */
    private String buildRequestModel() {
        invoiceModel.amount = invoiceAmount.getEditContent();
        invoiceModel.type = invoiceDirection;
        invoiceModel.remark = invoiceNote.getText().toString();
        invoiceModel.newAttachments = attachmentContainer.getPendingFiles();
        invoiceModel.attachments = attachmentContainer.getFileUris();
        return JsonUtils.toJson(invoiceModel);
    }

    /**
     * uploadState 0 submits, 1 saves a draft; any other value returns null while the dialog stays
     * up and requesting stays true.
     */
    @Override
    protected RequestConfig getApi() {
        // These are undone only by onFinish of a request, both for create and for draft.
        setInProgress(true);
        showDialog();
        RequestConfig requestConfig = null;

        switch (uploadState) {
            case 0: {
                requestConfig = new RequestConfig();
                requestConfig.setTag(this)
                        .setType(2)
                        .setUrl("project/contract/invoice/create")
                        .setJsonBody(buildRequestModel())
                        .setCallback(new ResponseCallback<WbgResponse<RecordModel>>() {
                            @Override
                            public void onError(String code, String message) {
                                showToast(message);
                            }

                            @Override
                            public void onSuccess(WbgResponse<RecordModel> response) {
                                showToast("创建成功");
                                // Creating posts a "done" event, while saving a draft posts a
                                // "close" event.
                                EventBus.getDefault().post(ContractEvent.ofDone());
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
            case 1: {
                requestConfig = new RequestConfig();
                requestConfig.setTag(this)
                        .setType(2)
                        .setUrl("project/contract/invoice/saveDraft")
                        .setJsonBody(buildRequestModel())
                        .setCallback(new ResponseCallback<WbgResponse<RecordModel>>() {
                            @Override
                            public void onError(String code, String message) {
                                showToast(message);
                            }

                            @Override
                            public void onSuccess(WbgResponse<RecordModel> response) {
                                showToast("保存成功");
                                EventBus.getDefault().post(ContractEvent.ofClose());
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
        }

        return requestConfig;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; leaving goes through the action sheet.
        showActionSheet();
    }

    /**
     * Checks the contract, then the amount, then the type, and reports only the first missing one
     * by toast, scroll and animation. The note, the date and the attachments are optional.
     */
    @Override
    protected boolean checkInput() {
        boolean result = false;
        if (TextUtils.isEmpty(invoiceModel.contractId)) {
            showToast("归属合同为必选项!");
            scrollView(contractName);
            contractName.startAnimator();
        } else if (TextUtils.isEmpty(invoiceAmount.getEditContent())) {
            showToast(ContractFormatter.getToastText(getResources(),
                    ContractFormatter.getAmountHint(this, invoiceDirection, 4)));
            scrollView(invoiceAmount);
            invoiceAmount.startAnimator();
        } else if (TextUtils.isEmpty(invoiceModel.invoiceTypeId)) {
            showToast(ContractFormatter.getToastText(getResources(),
                    ContractFormatter.getWayLabel(this, invoiceDirection, 4)));
            scrollView(invoiceType);
            invoiceType.startAnimator();
        } else {
            result = true;
        }
        return result;
    }

    public void scrollView(View target) {
        // target.getTop() is relative to the target's parent, so the top of R.id.container is
        // added to reach a ScrollView offset.
        scrollView.scrollTo(0, target.getTop() + findViewById(R.id.container).getTop());
    }

    private void loadContract() {
        showDialog();
        // Only a success updates the panel; the dialog is closed either way.
        ContractApi.fetchContract(invoiceModel.contractId, new ContractCallback<ContractModel>() {
            @Override
            public void onSuccess(ContractModel model) {
                contractModel = model;
                showContract(contractModel);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    public void startSelectContractPage() {
        // Loads page 0 of contracts, filtered by the fixed status 3 and the invoice direction,
        // before the picker opens. The list is cached so the amount cap and onActivityResult can
        // look up the chosen contract by id.
        showDialog(300L);
        Map<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(3));
        map.put("type", String.valueOf(invoiceDirection));
        ContractApi.listContracts(map, 0, new ContractCallback<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> contractModels) {
                ContractListCache.getInstance().setModels(contractModels);
                ProjectSingleHelper.getInstance().showContractSelect(InvoiceCreateActivity.this,contractModels, invoiceModel.contractId);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is a shared singleton, so it is emptied here to stop other screens from seeing
        // this screen's list.
        ContractListCache.getInstance().clear();
    }
}
