/*
 * Shows one invoice fetched by id and offers the actions its permission flags allow. onCreate
 * takes the id from a deep-link extra or from the INVOICE_ID extra, then sets a first title and
 * prepares the views; loadInvoice then fetches the model. Each successful fetch replaces the
 * invoice field, and showInvoice redraws the screen and the bottom buttons from it. onViewClick
 * uses the same permission flags to choose delete, retract, edit or the approval history, and
 * EventBus events of some types reload or close the screen. Delete and retract post a
 * ContractEvent carrying the invoice id after success.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.fragment.ContractApprHistFragment;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

/**
 * 发票详情视图
 */
@DeepLink("qywzk://project/invoice/detail")
public class InvoiceDetailActivity extends ContractBaseActivity {

    @BindView(R.id.contract_note)
    TextView contractNote;

    // 附件布局
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;

    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.invoice_amount)
    GeneralSingleItemView invoiceAmount;
    @BindView(R.id.invoice_type)
    GeneralSingleItemView invoiceType;
    @BindView(R.id.invoice_date)
    GeneralSingleItemView invoiceDate;

    @BindView(R.id.approval_record)
    GeneralSingleItemView approval_record;

    // 按钮布局
    @BindView(R.id.bottom_left)
    TextView bottomLeft;
    @BindView(R.id.bottom_right)
    TextView bottomRight;
    @BindView(R.id.retract)
    View retract;
    @BindView(R.id.bottom_bar)
    RelativeLayout bottomBar;

    @BindView(R.id.comment_layout_line)
    View comment_layout_line;

    @BindView(R.id.payment_file_layout)
    LinearLayout paymentFileLayout;
    @BindView(R.id.record_pic_container)
    ContractImageView recordPicContainer;
    @BindView(R.id.pic_layout)
    LinearLayout picLayout;

    @BindView(R.id.photoView)
    AvatarView photoView; // 录入者
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.tv_content11)
    TextView tv_content11;
    @BindView(R.id.tv_type)
    TextView tvType;

    @BindView(R.id.contract_layout)
    RelativeLayout contractLayout;

    /**
     * Starts as an empty model so onCreate can store the id before anything is fetched;
     * loadInvoice later swaps in the server's model whole.
     */
    private InvoiceModel invoice = new InvoiceModel();
    /**
     * Read from the launch extra and later overwritten by the loaded invoice's type; 1 selects the
     * incoming title and anything else the outgoing one, and the value is also passed to
     * ContractFormatter for the field labels.
     */
    private int invoiceDirection;

    // 附件
    protected AttachmentContainer attachmentContainer;


    /**
     * Launches without a type extra, so onCreate reads direction 0 and shows the outgoing title
     * until the loaded invoice says otherwise.
     */
    public static void startAction(Context context, String invoice_id) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("INVOICE_ID", invoice_id);
        context.startActivity(intent);
    }

    /**
     * @param baseActivity
     * @param invoiceId    发票id
     * @param type         类型type
     */
    public static void startAction(BaseActivity baseActivity, String invoiceId, int type) {
        // Carries the direction under "type" beside the id; onCreate reads both only when the
        // deep-link flag is absent.
        Intent intent = new Intent(baseActivity, InvoiceDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("INVOICE_ID", invoiceId);
        baseActivity.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_detail_activity);
        ButterKnife.bind(this);

        // Registering here lets onEventMainThread receive ContractEvents on the main thread while
        // this screen exists.
        EventBus.getDefault().register(this);

        initToolbar2();

        // A deep-link launch supplies only the id under "id", so the type extra is ignored and
        // invoiceDirection stays 0 on that path.
        if (!loadDeepLinkId()) {
            invoiceDirection = getIntent().getIntExtra("type", 0);
            invoice.id = getIntent().getStringExtra("INVOICE_ID");
        }
        // The title is chosen before the invoice is fetched and refreshed in showInvoice when the
        // loaded invoice has a different type.
        setTitle(getString(invoiceDirection == 1 ? R.string.create_invoice_detail_title_in : R.string.create_invoice_detail_title_out));
        // initViews must come after ButterKnife.bind because it uses the bound fields, and
        // loadInvoice runs last because its result is drawn into those views.
        initViews();
        loadInvoice();
    }

    /**
     * Returns whether the deep-link flag was set, after copying the "id" extra into the model when
     * it was.
     */
    private boolean loadDeepLinkId() {
        boolean isDeeplinkUse = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeeplinkUse) {
            invoice.id = getIntent().getStringExtra("id");
        }
        return isDeeplinkUse;
    }

    private void initViews() {

        // These labels depend on invoiceDirection, which is why showInvoice calls initViews again
        // after it adopts the loaded type.
        initItemView(invoiceAmount, ContractFormatter.getAmountHint(this, invoiceDirection, 4));
        initItemView(invoiceType, ContractFormatter.getWayLabel(this, invoiceDirection, 4));
        initItemView(invoiceDate, ContractFormatter.getDateLabel(this, invoiceDirection, 4));
        initItemView(approval_record,getString(R.string.approval_status_title));
        approval_record.setEditable(true);
        // Routing the status row through setClickListener sends its taps to onViewClick, which
        // opens the approval history.
        setClickListener(approval_record);
        setClickListener(bottomLeft);
        setClickListener(bottomRight);
        setClickListener(retract);
        setClickListener(contractLayout);


        //附件
        attachmentContainer = new AttachmentContainer(this, false);
        // Clearing first keeps a single attachment layout when initViews runs again from
        // showInvoice, because each call builds a new AttachmentContainer.
        paymentFileContainer.removeAllViews();
        paymentFileContainer.addView(attachmentContainer.getLayout());

        recordPicContainer.setAddMode(false);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_left:
                // Draft is checked before approved, so an invoice carrying both flags gets the
                // delete confirmation and not the editor; the delete runs only from the dialog's
                // positive button.
                if (ContractFormatter.hasDraftFlag(invoice.permission)) {
                    new MaterialDialog.Builder(this)
                            .content("确认删除吗?")
                            .positiveText(getString(R.string.delete))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteInvoice();
                                }
                            })
                            .build()
                            .show();
                    return;
                }
                if (ContractFormatter.hasApprovedFlag(invoice.permission)) { //审核拒绝
                    // With approved permission the left button, labelled reject in showInvoice,
                    // opens the editor with resume false.
                    openEditor(false);
                }

                break;
            case R.id.bottom_right:
                if (ContractFormatter.hasDraftFlag(invoice.permission)) {
                    // A draft is reopened in the create screen with the current model and
                    // direction, not in the edit screen.
                    InvoiceCreateActivity.startAction(this, invoiceDirection, invoice);
                    return;
                }
                if (ContractFormatter.hasApprovedFlag(invoice.permission)) { //审核通过
                    // With approved permission the right button, labelled pass, opens the editor
                    // with resume true.
                    openEditor(true);
                }
                break;
            case R.id.retract:
                retractInvoice();
                break;
            case R.id.approval_record:
                // The review list is handed over through AppHelper.stash, so the history fragment
                // reads it from this key rather than from the intent.
                if (invoice == null) break;
                AppHelper.stash("CONTRACT_APPROVAL_RECORD_DATA",invoice.reviews);
                GeneralFragmentActivity.startAction(this,ContractApprHistFragment.class,getString(R.string.contract_approval_record_str));
                break;
            case R.id.contract_layout:
                // Only an invoice linked to a contract opens the contract detail, which matches
                // the arrow that showInvoice shows when contractId is non-empty.
                if (invoice!=null&&!TextUtils.isEmpty(invoice.contractId)){
                    ContractDetailActivity.startAction(this,invoice.contractId, invoice.type, 2);
                }
                break;
            default:
                break;
        }
    }

    private void openEditor(boolean resume) {
        // Hands the editor only the id, the fixed 4 that initViews also passes to
        // ContractFormatter, and the resume flag chosen by the tapped button.
        ContractEditActivity.startAction(this, invoice.id, 4, resume);
    }


    /**
     * A fetch that succeeds with no body never reaches here (loadInvoice keeps the previous
     * invoice), so the screen keeps its previous state.
     */
    private void showInvoice() {
        if (invoice == null) return;

        // Example: a deep-link launch starts with direction 0 and the outgoing title; if the
        // loaded type is 1, the title switches to incoming and the initViews call below relabels
        // the fields.
        if (invoiceDirection != invoice.type) {
            invoiceDirection = invoice.type;
            setTitle(getString(invoiceDirection == 1 ? R.string.create_invoice_detail_title_in : R.string.create_invoice_detail_title_out));
        }
        // Runs again on every load so the labels follow the direction, which may have changed, and
        // the attachment container is rebuilt before pending files are set.
        initViews();

        invoiceAmount.setContent(ContractFormatter.formatPercentText(invoice.amount));
        invoiceType.setContent(invoice.invoiceType);
        invoiceDate.setContent(DateUtils.formatDateIfNonZero(invoice.invoiceDate));

        // A null or empty remark shows the no-data string instead of a blank line.
        contractNote.setText(TextUtils.isEmpty(invoice.remark) ? getString(R.string.task_no_data) : invoice.remark);

        // Without a contract id the arrow is hidden, and the name and type texts keep whatever
        // they held before.
        if(!TextUtils.isEmpty(invoice.contractId)){
            findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            tv_content11.setText(invoice.contractName);
            // Type 2 selects the receive-invoice text; every other type, including 1, selects the
            // payment one.
            tvType.setText(getString(invoice.type == 2 ? R.string.contract_receive_invoice : R.string.contract_payment_invoice1));
        }else {
            findViewById(R.id.img_arrow).setVisibility(View.GONE);
        }

        //录入者
        if (invoice.createdByIdInfo != null) {
            // A null full name shows as empty text, and the avatar click opens the creator's
            // contact page by createdById, not by the info object.
            username.setText(invoice.createdByIdInfo.fullname == null ? "" : invoice.createdByIdInfo.fullname);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(InvoiceDetailActivity.this, String.valueOf(invoice.createdById));
                }
            });
            if (!TextUtils.isEmpty(invoice.createdByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.getImageUrl(invoice.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                photoView.setImageURI("");
            }

        }
        date.setText(ContractFormatter.formatDate(invoice.createdAt));


        // 附件文件
        if (invoice.newAttachments != null && invoice.newAttachments.size() > 0) {
            // newAttachments feed the file list and attachments feed the picture grid; each
            // section is hidden when its list is null or empty.
            paymentFileLayout.setVisibility(View.VISIBLE);
            attachmentContainer.setPendingFiles(invoice.newAttachments);
            attachmentContainer.refresh();
        } else {
            paymentFileLayout.setVisibility(View.GONE);
        }

        if (invoice.attachments != null && invoice.attachments.size() > 0) {
            recordPicContainer.setImageUrls(invoice.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        // Status text and colour both come from the same status value.
        approval_record.setContent(ContractFormatter.getStatusText(invoice.status));
        approval_record.setContentTextColor(ContractFormatter.getStatusColorRes(invoice.status));

        // Both buttons are shown for draft or approved permission, and retract only for approving
        // permission.
        bottomLeft.setVisibility(ContractFormatter.hasDraftFlag(invoice.permission) || ContractFormatter.hasApprovedFlag(invoice.permission)
                ? View.VISIBLE : View.GONE);
        bottomRight.setVisibility(ContractFormatter.hasDraftFlag(invoice.permission) || ContractFormatter.hasApprovedFlag(invoice.permission)
                ? View.VISIBLE : View.GONE);
        retract.setVisibility(ContractFormatter.hasApprovingFlag(invoice.permission) ? View.VISIBLE : View.GONE);

        // The bar and its divider are made visible again on every load and hidden only when none
        // of the three flags is present, so a reload after a status change can bring them back.
        bottomBar.setVisibility(View.VISIBLE);
        comment_layout_line.setVisibility(View.VISIBLE);
        // With approving permission the button labels stay as they were, since only the retract
        // control is visible then.
        if (ContractFormatter.hasDraftFlag(invoice.permission)) {
            bottomLeft.setText(getString(R.string.delete));
            bottomRight.setText(getString(R.string.edit));
        } else if (ContractFormatter.hasApprovingFlag(invoice.permission)) {
        } else if (ContractFormatter.hasApprovedFlag(invoice.permission)) {
            bottomLeft.setText(getString(R.string.reimburse_reject)); // 驳回
            bottomRight.setText(getString(R.string.reimburse_pass)); // 通过
        } else {
            bottomBar.setVisibility(View.GONE);
            comment_layout_line.setVisibility(View.GONE);
        }
    }

    /**
     * Types 14 and 15 start a fresh fetch and 17 closes the screen; null events and other types
     * are ignored.
     */
    public void onEventMainThread(ContractEvent event) {
        if (event == null) return;
        if (event.type == 14
                || event.type == 15) {
            loadInvoice();
        }else if (event.type == 17) {
            finish();
        }
    }

    private void loadInvoice() {
        // The progress dialog shown here is dismissed in the callback's onFinish.
        showDialog();
        ContractApi.fetchInvoice(invoice.id, new ContractCallback<InvoiceModel>() {
            @Override
            public void onSuccess(InvoiceModel newInvoice) {
                // Replaces the whole model, so every field shown comes from this response; a
                // success with no body keeps the previous model and screen.
                if (newInvoice == null) return;
                invoice = newInvoice;
                showInvoice();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // After the base error handling, the error code "10019" also closes the screen;
                // other codes leave it open with its current state.
                if(TextUtils.equals(errorCode,"10019")){
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void deleteInvoice() {
        showDialog();
        ContractApi.deleteInvoice(invoice.id, new ContractCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast("删除成功");
                // The event is built from invoice.id before finish, so listeners receive the id of
                // the deleted invoice.
                EventBus.getDefault().post(ContractEvent.ofInfo(invoice.id));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void retractInvoice() {
        showDialog();
        ContractApi.retractInvoice(invoice.id, new ContractCallback<InvoiceModel>() {
            @Override
            public void onSuccess(InvoiceModel data) {
                showToast("已撤回");
                // The invoice is fetched again so showInvoice redraws the buttons from the new
                // permission, and an event built with ofError carrying the id is posted.
                loadInvoice();
                EventBus.getDefault().post(ContractEvent.ofError(invoice.id));
            }
            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
