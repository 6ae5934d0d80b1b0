/*
 * Drives a form screen that creates a receivable or payable contract, or edits one fetched by id,
 * and posts it as JSON. onCreate reads the type and optional id, setupViews configures the rows
 * and presets the signer and both dates, and loadContract swaps in the fetched ContractModel,
 * which refreshData copies onto the views. Pickers report back through onActivityResult,
 * onDateSelected and a contact-book callback, and each writes into the shared contract model,
 * which checkInput validates field by field. getApi then calls buildRequestParams, which copies
 * the typed values into the same model and serialises it for the create or save-draft endpoint.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Relies on inherited members that are not declared here, such as attachmentContainer,
 * uploadState, showDatePicker, the dialog helpers and the file and image pickers.
 */
public class ContractCreateActivity extends ContractBaseCreateActivity {

    // 2 = receivable contract, otherwise payable contract
    private int contractType;
    /**
     * Filled only from the CONTRACT_ID extra; when it is non-empty, onCreate fetches that contract
     * and the form edits it.
     */
    private String contractId;
    /**
     * Shared state for the whole form: the pickers, date selection and buildRequestParams all
     * write into it. loadContract replaces the object, so the fetched model's values supersede the
     * signer and dates preset in setupViews.
     */
    private ContractModel contract = new ContractModel();
    /**
     * Set by onDateSelected and read only by hasUnsavedData, so the preset dates alone never
     * trigger the back-press prompt.
     */
    private boolean datesEdited;

    /**
     * In setupViews the third argument to initItemView is 100 for the typed rows, 102 for the rows
     * that open a chooser and 103 for the two date rows.
     */
    @BindView(R.id.contract_name)
    GeneralItemView contractName;
    @BindView(R.id.contract_number)
    GeneralItemView contractNumber;
    @BindView(R.id.custom_name)
    GeneralItemView customName;
    @BindView(R.id.signing_date)
    GeneralItemView signingDate;
    @BindView(R.id.end_date)
    GeneralItemView endDate;
    @BindView(R.id.contract_total_amount)
    GeneralItemView contractTotalAmount;
    @BindView(R.id.belong_to_project)
    GeneralItemView belongToProject;
    @BindView(R.id.my_signer)
    GeneralItemView mySigner;

    @BindView(R.id.contract_note)
    EditText contractNote;

    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;

    @BindView(R.id.contract_terms)
    LinearLayout contractTerms;
    /**
     * Shows the share of the total covered by payment terms; written only through
     * updateCompletedPercent.
     */
    @BindView(R.id.terms_diget_completed)
    TextView terms_diget_completed;
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractImageView;

    /**
     * Scrolled by scrollView(View) to bring the first invalid row into sight.
     */
    @BindView(R.id.scrollView)
    ScrollView scrollView;


    /**
     * Opens an empty form; a type of 2 selects the receivable title and customer label, and any
     * other value selects the payable title and supplier label.
     */
    public static void startAction(Context context, int contractType) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        intent.putExtra("type", contractType);
        context.startActivity(intent);
    }

    /**
     * The "type" and "CONTRACT_ID" extra keys must match the keys read in onCreate; a non-empty id
     * puts the form in edit mode.
     */
    public static void startAction(Context context, int contractType, String contractId) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        intent.putExtra("type", contractType);
        intent.putExtra("CONTRACT_ID", contractId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_create_activity);
        // Binding must happen before setupViews, which uses every bound row.
        ButterKnife.bind(this);

        initToolbar2();
        // Read before setupViews because the labels and the terms view type depend on it; a
        // missing extra yields 0, which is treated as payable.
        contractType = getIntent().getIntExtra("type", 0);
        contractId = getIntent().getStringExtra("CONTRACT_ID");

        setTitle(getString(contractType == 2 ?
                R.string.contract_create_rec_title : R.string.contract_create_pay_title
        ));


        showMenu = true;

        setupViews();

        // Runs after setupViews, so the fetched values overwrite the presets rather than the other
        // way round.
        if (!TextUtils.isEmpty(contractId)) {
            loadContract();
        }

    }

    /**
     * Labels each row, wires the listeners, and presets the signer to the logged-in account and
     * both dates to now, all before any contract is loaded.
     */
    private void setupViews() {
        initItemView(contractName, getString(R.string.contract_name), getString(R.string.contract_name_hide),
                100, true);

        initItemView(contractNumber, getString(R.string.contract_number), getString(R.string.contract_number_hide),
                100, false);

        initItemView(customName, contractType == 2 ? getString(R.string.contract_custom_name) :
                        getString(R.string.contract_supplier_name), null,
                102, true);

        initItemView(signingDate, getString(R.string.contract_signing_date), null,
                103, true);

        initItemView(endDate, getString(R.string.contract_end_date), null,
                103, true);

        initItemView(contractTotalAmount, getString(R.string.contract_total_amount), getString(R.string.contract_total_amount_hide),
                100, true);

        initItemView(belongToProject, getString(R.string.contract_belong_to_project), null, 102, true);
        initItemView(mySigner, getString(R.string.contract_my_signer), null, 102, true);

        contractTotalAmount.setInputTypeToNumber(new GeneralItemView.OnTextEditListener() {
            @Override
            public void onTextEdited() {
                //保留两位小数
                String tempContent = contractTotalAmount.getEditContent();
                // Reformats only when more than two digits follow the dot. For "12.345" the dot is
                // at index 2 and 6 - 2 - 1 = 3 digits follow, so the text is rewritten through
                // ContractFormatter.formatPercentText; "12.34" stays as typed.
                int index = tempContent.indexOf(".");
                if (index >= 0 && tempContent.length() - index - 1 > 2) {
                    contractTotalAmount.setContent(
                            String.valueOf(ContractFormatter.formatPercentText(tempContent))
                    );
                }
                // Runs on every edit, so the terms list always recomputes against the current
                // total, even when no reformatting happened.
                contractTermsContainer.setTotalAmount(ContractFormatter.formatPercentText(contractTotalAmount.getEditContent()));
                contractTermsContainer.refreshTermsView();
            }
        });
        contractName.setInputLenght(50);
        contractTotalAmount.setInputLenght(20);

        // All chooser rows share one listener that switches on view id, so a new row needs both
        // this registration and a case there.
        contractFile.setOnClickListener(clickListener);
        contractTerms.setOnClickListener(clickListener);

        belongToProject.setOnClickListener(clickListener);
        customName.setOnClickListener(clickListener);
        signingDate.setOnClickListener(clickListener);
        endDate.setOnClickListener(clickListener);
        mySigner.setOnClickListener(clickListener);

        contractTermsContainer.setType(contractType);

        // Tapping an existing term reopens it in ContractTermsCreateActivity in mode 3 under
        // request code 1001. lex is the summed term amounts minus the total: terms of 600 against
        // a total of 1000 give -400.
        contractTermsContainer.setmOnTermsClickListener(new ContractTermsView.OnTermsClickListener() {
            @Override
            public void onTermsItemClick(ContractSpec spec, String totalAmount, double countPercet) {
                double lex = contractTermsContainer.countAmount() - StringUtils.toDouble(totalAmount);
                startActivityForResult(
                        ContractTermsCreateActivity.getIntent(ContractCreateActivity.this, spec, totalAmount, lex,
                                countPercet, 3),
                        1001);
            }
        });


        // The image area hands the job of adding pictures to the inherited picture dialog.
        contractImageView.setCallback(new ResultCallback() {
            @Override
            public void callback(Object data) {
                choosePicDialog();
            }
        });

        mySigner.setContent(Account.getInstance().getUserName());
        // The id string is parsed to a long because signPsn is numeric; checkInput rejects 0.
        contract.signPsn = StringUtils.toLong(Account.getInstance().getUserId());

        // Both dates default to now. As a result, the zero checks in checkInput only fire if a
        // loaded contract carries 0.
        if (contract.signDate == 0) {
            contract.signDate = System.currentTimeMillis();
        }
        if (contract.dueDate == 0) {
            contract.dueDate = System.currentTimeMillis();
        }
        signingDate.setContent(DateUtils.formatDateIfNonZero(contract.signDate));
        endDate.setContent(DateUtils.formatDateIfNonZero(contract.dueDate));

        // Starts the completion label at 0% until terms are loaded or added.
        updateCompletedPercent(0.0);
    }

    /**
     * Formats the percent with two decimals and a "%", records that text's length, inserts it into
     * the string resource, and colours that many characters at the end. This assumes the resource
     * places the value last: if the value becomes "37.50%", the last six characters are coloured.
     * Any exception leaves the label as it was.
     */
    private void updateCompletedPercent(double percet) {
        try {
            String txt = ContractFormatter.formatTwoDecimals(percet) + "%";
            int length = txt.length();
            txt = getString(R.string.contract_terms_input_completed, txt);
            SpannableStringBuilder ssb = StringUtils.colorRange(getResources().getColor(R.color.project_green), txt,
                    txt.length() - length, txt.length());
            terms_diget_completed.setText(ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the model onto the rows after loadContract. Zero dates and ids and empty strings are
     * skipped, so those rows keep what setupViews put there.
     */
    public void refreshData() {
        if (contract == null) {
            return;
        }

        contractName.setContent(contract.name);
        contractNumber.setContent(contract.number);
        // The customer row gets only the loaded supplier's name; its description line is set only
        // by the chooser result in onActivityResult.
        customName.setContent(contract.supplier != null ? contract.supplier.name : "");

        if (contract.signDate != 0) {
            signingDate.setContent(DateUtils.formatDateIfNonZero(contract.signDate));
        }
        if (contract.dueDate != 0) {
            endDate.setContent(DateUtils.formatDateIfNonZero(contract.dueDate));
        }
        if (!TextUtils.isEmpty(contract.amount)) {
            contractTotalAmount.setContent(contract.amount);
        }

        if (contract.projectId != 0) {
            belongToProject.setContent(contract.projectName);
        }
        if (contract.signPsn != 0) {
            mySigner.setContent(contract.signPsnInfo != null ? contract.signPsnInfo.fullname : "");
        }

        if (!TextUtils.isEmpty(contract.remark)) {
            contractNote.setText(contract.remark);
        }

        // The terms view takes the loaded type and amount along with the terms, and the completion
        // label is recalculated from them.
        if (contract.spec != null) {
            contractTermsContainer.setData(contract.type, contract.amount, contract.spec);
            updateCompletedPercent(contractTermsContainer.countPercent());
        }

        // Pending files feed the attachment list and stored attachments feed the image area, both
        // through the inherited attachmentContainer.
        if (contract.newAttachments != null) {
            attachmentContainer.setPendingFiles(contract.newAttachments);
            refreshFileViews();
        }
        if (contract.attachments != null) {
            attachmentContainer.setImagePaths(contract.attachments);
            showImages(contract.attachments);
        }

    }

    /**
     * Type 1 comes from the signing date row and 2 from the end date row; any value other than 1
     * is treated as the end date. Each pick updates both the label and the model, so checkInput
     * sees it.
     */
    @Override
    protected void onDateSelected(int type, long milli) {
        String ret = DateUtils.formatDateIfNonZero(milli);
        datesEdited = true;
        if (type == 1) {
            signingDate.setContent(ret);
            contract.signDate = milli;
        } else {
            endDate.setContent(ret);
            contract.dueDate = milli;
        }
    }

    @Override
    public void afterFilesChange() {
        super.afterFilesChange();
        refreshFileViews();
    }

    /**
     * Clears the container first so the shared file list view is never added twice, and hides it
     * when nothing is pending. getPendingFiles must return a non-null list here.
     */
    private void refreshFileViews() {
        contractFileContainer.removeAllViews();
        if (attachmentContainer.getPendingFiles().size() != 0) {
            contractFileContainer.setVisibility(View.VISIBLE);
            contractFileContainer.addView(attachmentContainer.getFileListView());
            attachmentContainer.refresh();
        } else {
            contractFileContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterImagesChange() {
        super.afterImagesChange();
        // Image URIs are rebuilt from the container's current files each time, so removals show as
        // well as additions.
        showImages(CommonFileModel.convert2URIList(attachmentContainer.getFiles()));
    }

    /**
     * The given urls are shown only while the container's file list is non-null.
     */
    private void showImages(List<String> urls) {
        if (attachmentContainer.getFiles() != null) {
            contractImageView.setImageUrls(urls);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass sees every result first; this method then ignores anything other than
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, intent);


        if (resultCode != RESULT_OK) {
            return;
        }

        // Code 1001 returns from the terms editor for both new and existing terms; the terms view
        // applies the result and the completion label follows.
        if (requestCode == 1001) {
            contractTermsContainer.onActivityResult(requestCode, resultCode, intent);
            updateCompletedPercent(contractTermsContainer.countPercent());
        } else if (requestCode == 102) {//所属项目
            // Code 102 carries the chosen project and 103 the chosen customer or supplier, both in
            // the single_select_* extras; a null intent leaves the form unchanged.
            if (intent != null) {
                String id = intent.getStringExtra("single_select_id_key");
                String title = intent.getStringExtra("single_select_title_key");

                // A missing or non-numeric id becomes 0 here, which checkInput then rejects as
                // no project.
                contract.projectId = StringUtils.toLong(id);
                belongToProject.setContent(title);
            }
        } else if (requestCode == 103) { //客户选择
            if (intent != null) {
                String id = intent.getStringExtra("single_select_id_key");
                String title = intent.getStringExtra("single_select_title_key");
                String desc = intent.getStringExtra("single_select_desc_key");
                // Kept as the raw string; checkInput only tests it for emptiness.
                contract.supplierId = id;
                customName.setContent(title);
                // The description extra appears beneath the chosen name.
                customName.setTvDesc(desc);
            }
        }
    }

    /**
     * Checks the fields in on-screen order and stops at the first failure, where it shows a toast,
     * scrolls to the row and animates it. The terms must sum to exactly 100.0 as a double, so
     * terms of 30 and 70 pass.
     */
    @Override
    protected boolean checkInput() {
        if (TextUtils.isEmpty(contractName.getEditContent())) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_name)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        } else if (TextUtils.isEmpty(contract.supplierId)) {
            showToast(ContractFormatter.getToastText(getResources(), (contractType == 2 ?
                    getString(R.string.contract_custom_name) : getString(R.string.contract_supplier_name))));
            scrollView(customName);
            customName.startAnimator();
            return false;
        } else if (contract.signDate == 0) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_signing_date)));
            scrollView(signingDate);
            signingDate.startAnimator();
            return false;
        } else if (contract.dueDate == 0) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_end_date)));
            scrollView(endDate);
            endDate.startAnimator();
            return false;
        } else if (TextUtils.isEmpty(contractTotalAmount.getEditContent())) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_total_amount)));
            scrollView(contractTotalAmount);
            contractTotalAmount.startAnimator();
            return false;
        } else if (contract.projectId == 0) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_belong_to_project)));
            scrollView(belongToProject);
            belongToProject.startAnimator();
            return false;
        } else if (contract.signPsn == 0) {
            showToast(ContractFormatter.getToastText(getResources(), getString(R.string.contract_my_signer)));
            scrollView(mySigner);
            mySigner.startAnimator();
            return false;
        } else if (100d != contractTermsContainer.countPercent()) {
            // This failure has no single row to point at, so nothing scrolls.
            showToast("合同总金额与收款金额不匹配，请重新输入。");
            return false;
        }

        // Compares text, not numbers: a typed "1000" against a sum of 1000.0 becomes "1000.0", so
        // the two differ and setLex(0.0) is still called. When they differ, lex is the typed total
        // minus the summed terms, the opposite sign of the lex computed in setupViews.
        if (!TextUtils.equals(contractTotalAmount.getEditContent(),
                String.valueOf(contractTermsContainer.countAmount()))) {
            double lex = StringUtils.toDouble(contractTotalAmount.getEditContent()) -
                    contractTermsContainer.countAmount();
            contractTermsContainer.setLex(lex);
        }


        return true;
    }

    /**
     * Copies the typed fields and both attachment lists into the model and serialises the whole
     * model, so the ids and dates set earlier by the pickers go with it. The snapshot is taken
     * when getApi builds the request.
     */
    private String buildRequestParams() {
        contract.name = contractName.getEditContent();
        contract.amount = contractTotalAmount.getEditContent();
        contract.remark = contractNote.getText().toString();
        contract.newAttachments = attachmentContainer.getPendingFiles();
        contract.attachments = attachmentContainer.getFileUris();
        contract.type = contractType;
        contract.spec = contractTermsContainer.getData();
        contract.number = contractNumber.getEditContent();

        return JsonUtils.toJson(contract);
    }

    /**
     * Builds the request for the current uploadState: 0 for create, 1 for save draft. Any other
     * value returns null after setting the submitting state and showing the dialog.
     */
    @Override
    protected RequestConfig getApi() {
        // Progress and the dialog start before the switch; each callback's onFinish clears them
        // whether the call succeeded or failed.
        setInProgress(true);
        RequestConfig config = null;
        showDialog();
        switch (uploadState) {
            // uploadState 0 creates the contract; on success an empty ContractEvent is posted and
            // the screen closes.
            case 0:
                config = new RequestConfig();
                config.setTag(ContractCreateActivity.this)
                        .setType(2)
                        .setUrl("project/contract/create")
                        .setJsonBody(buildRequestParams())
                        .setCallback(new ResponseCallback<WbgResponse<ContractModel>>() {
                            @Override
                            public void onError(String code, String msg) {
                                // An error only shows the server message; the form stays open with
                                // its input intact.
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(WbgResponse<ContractModel> response) {
                                showToast("创建成功");
                                EventBus.getDefault().post(ContractEvent.ofEmpty());
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                setInProgress(false);
                                dismissDialog();
                            }
                        });
                break;
            // uploadState 1 saves a draft. Its event carries contract.id, which this class never
            // assigns, so the value comes from a loaded contract.
            case 1:
                config = new RequestConfig();
                config.setTag(ContractCreateActivity.this)
                        .setType(2)
                        .setUrl("project/contract/saveDraft")
                        .setJsonBody(buildRequestParams())
                        .setCallback(new ResponseCallback<WbgResponse<ContractModel>>() {
                            @Override
                            public void onError(String code, String msg) {
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(WbgResponse<ContractModel> response) {
                                showToast("保存成功");
                                EventBus.getDefault().post(ContractEvent.withKey(contract.id));
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                setInProgress(false);
                                dismissDialog();
                            }
                        });
                break;


            default:
                break;
        }


        return config;
    }


    /**
     * The dates preset in setupViews count only once the user picks a date, so an untouched form
     * goes straight back.
     */
    private boolean hasUnsavedData() {
        // The signer and dates are preset, so for dates only datesEdited counts, not their values;
        // the terms list, pending files and note also count.
        return !TextUtils.isEmpty(contractName.getEditContent()) || !TextUtils.isEmpty(contract.supplierId) ||
                datesEdited ||
                !TextUtils.isEmpty(contractTotalAmount.getEditContent()) || contract.projectId != 0 ||
                (contract.spec != null && contract.spec.size() > 0) ||
                (attachmentContainer.getPendingFiles() != null && attachmentContainer.getPendingFiles().size() > 0) ||
                !TextUtils.isEmpty(contractNote.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // If any data has been entered, the inherited action sheet appears instead of the screen
        // closing at once.
        if (hasUnsavedData()) {
            showActionSheet();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * view.getTop is relative to its parent, so the container's own top is added; this assumes the
     * rows are direct children of R.id.container.
     */
    public void scrollView(final View view) {
        scrollView.scrollTo(0, view.getTop() + findViewById(R.id.container).getTop());
    }

    /**
     * The dialog closes in onFinish whatever the outcome; only a success replaces the model and
     * refreshes the rows.
     */
    private void loadContract() {
        showDialog();
        ContractApi.fetchContract(contractId, new ContractCallback<ContractModel>() {
            @Override
            public void onSuccess(ContractModel contractModel) {
                contract = contractModel;
                refreshData();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }


    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.custom_name://选客户
                    // Passes the current supplierId, plus 1 for receivable contracts or 0 for
                    // payable ones.
                    ProjectSingleHelper.getInstance().selectSupplierCustomer(ContractCreateActivity.this, contract.supplierId,
                            contractType == 2 ? 1 : 0);
                    break;
                case R.id.signing_date://签约日期
                    // Both pickers open at the current time rather than at the stored date; 1 and
                    // 2 select the row in onDateSelected.
                    showDatePicker(1, System.currentTimeMillis());
                    break;
                case R.id.end_date://到期日期
                    showDatePicker(2, System.currentTimeMillis());
                    break;
                case R.id.belong_to_project://所属项目
                    // With no project chosen, projectId 0 is sent as "0".
                    ProjectSingleHelper.getInstance().selectBelongProject(ContractCreateActivity.this, String.valueOf(contract.projectId));
                    break;
                case R.id.my_signer://签约人（我方签约人）
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择我方签约人",
                            new ContactBookParam.SelectCallback() {
                                @Override
                                public boolean onSelect(List<Long> idList, int from) {
                                    // Only the first selected id becomes the signer, and an empty
                                    // selection keeps the previous one; the row then shows
                                    // Contact.buildIdsString of the list.
                                    if (idList != null && idList.size() > 0) {
                                        contract.signPsn = idList.get(0);
                                        mySigner.setContent(Contact.buildIdsString(idList));
                                    }
                                    return true;
                                }
                            });
                    ContactBookActivity.runActivity(ContractCreateActivity.this, param);
                    break;
                case R.id.contract_terms://收款信息
                    // The typed total goes to the terms view before the view is asked for the
                    // summed amount and percent, which are passed to a new term in mode 1 with no
                    // spec.
                    contractTermsContainer.setTotalAmount(contractTotalAmount.getEditContent());
                    startActivityForResult(
                            ContractTermsCreateActivity.getIntent(ContractCreateActivity.this, null,
                                    contractTotalAmount.getEditContent(),
                                    contractTermsContainer.countAmount(),
                                    contractTermsContainer.countPercent(),
                                    1),
                            1001);
                    break;
                case R.id.contract_file://合同附件
                    StatisticFacade.trackCustomEvent("");
                    // At eight or more pending files, a toast appears instead of the file picker.
                    if (attachmentContainer.getPendingFiles().size() >= 8) {
                        showToast(R.string.files_max_size2);
                    } else {
                        chooseFileDialog();
                    }
                    break;
            }
        }
    };
}
