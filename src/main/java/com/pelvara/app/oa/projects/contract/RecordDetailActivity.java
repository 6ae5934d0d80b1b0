/*
 * Shows one payment or receipt record fetched by id and offers the actions its permission flags
 * allow. onCreate reads the id, type and optional contract spec from the launch intent, or only
 * the id when the deep-link flag is set. initViews then sets the type-dependent labels and click
 * listeners, and loadRecord fetches the record. On success the fetched RecordModel replaces the
 * field and bindRecordData fills the views, fixing type, title and labels when the record's type
 * differs. Delete, retract and edit go through ContractApi or other screens, and ContractEvent
 * posts trigger a reload or close the screen.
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
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.fragment.ContractApprHistFragment;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

/**
 * 收付款单详情
 */

@DeepLink("qywzk://project/record/detail")
public class RecordDetailActivity extends ContractBaseActivity {

    /**
     * Chooses payment or receipt wording: 1 picks the payment title, any other value the receipt
     * title, and the ContractFormatter labels also take it. It is 0 when the intent has no type
     * extra, and bindRecordData overwrites it with the loaded record's type.
     */
    private int type;


    @BindView(R.id.contract_note)
    TextView contractNote;
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.payment_amount)
    GeneralSingleItemView paymentAmount;
    @BindView(R.id.payment_type)
    GeneralSingleItemView paymentType;
    @BindView(R.id.payment_date)
    GeneralSingleItemView paymentDate;
    @BindView(R.id.payment_psn)
    GeneralSingleItemView paymentPsn;
    @BindView(R.id.approval_record)
    GeneralSingleItemView approval_record;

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
    //图片显示中心
    @BindView(R.id.record_pic_container)
    ContractImageView recordPicContainer;
    @BindView(R.id.pic_layout)
    LinearLayout picLayout;
    @BindView(R.id.photoView)
    AvatarView photoView;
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
     * A new container is made on every initViews call, so each load shows its attachments on a
     * fresh container placed into paymentFileContainer.
     */
    protected AttachmentContainer attachmentContainer;

    /**
     * Used for fetching the record and for opening the edit screen; delete and retract use
     * recordModel.id instead.
     */
    private String recordId;
    /**
     * Starts as an empty model so the launch contract spec has a holder and click handlers have a
     * permission value to test before loading ends. A successful load replaces the whole object,
     * so afterwards the spec shown is whatever the fetched model carries.
     */
    private RecordModel recordModel = new RecordModel();

    /**
     * Puts no type extra, so type falls back to 0 in onCreate and receipt wording shows until the
     * record loads.
     */
    public static void startAction(Context context, String recordId) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("RECORD_ID", recordId);
        context.startActivity(intent);
    }


    public static void startAction(BaseActivity activity, String recordId, int type) {
        Intent intent = new Intent(activity, RecordDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", recordId);
        activity.startActivity(intent);
    }

    /**
     * @param contractSpec 主要是为了获取期数
     */
    public static void startAction(BaseActivity activity, ContractSpec contractSpec, String recordId, int type) {
        Intent intent = new Intent(activity, RecordDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", contractSpec);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_detail_activity);
        ButterKnife.bind(this);

        // Registered before the first load so that ContractEvent posts reach onEventMainThread.
        EventBus.getDefault().register(this);

        initToolbar2();

        //deep_link
        if (!parseDeepLink()) {
            // On a normal launch all three extras are read. After a deep link only the id is set,
            // so type stays 0 and the spec stays null.
            type = getIntent().getIntExtra("type", 0);
            recordModel.contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
            recordId = getIntent().getStringExtra("RECORD_ID");
        }

        // The title is set from the launch type and refreshed in bindRecordData when the loaded
        // record has a different type.
        setTitle(getString(type == 1 ? R.string.create_payment_detail_title : R.string.create_receive_detail_title));
        // Labels depend on type, so they are set here from the launch value and set again in
        // bindRecordData once the record is known.
        initViews();
        loadRecord();
    }

    /**
     * 解析跳转过来的deeplink 链接
     */
    private boolean parseDeepLink() {
        // The flag extra marks a deep-link launch; the record id then comes under "id" instead of
        // "RECORD_ID".
        boolean isDeeplink = getIntent().getBooleanExtra("is_deep_link_flag", false);

        if (isDeeplink) {
            recordId = getIntent().getStringExtra("id");
        }

        return isDeeplink;
    }

    private void initViews() {
        //收款 付款 等相关文案显示
        initItemView(this.paymentAmount, ContractFormatter.getAmountInLabel(this, type));
        initItemView(this.paymentType, ContractFormatter.getAmountTypeLabel(this, type));
        initItemView(this.paymentDate, ContractFormatter.getTimeLabel(this, type));
        initItemView(this.paymentPsn, ContractFormatter.getGatheringLabel(this, type));
        initItemView(this.approval_record, getString(R.string.approval_status_title));
        this.approval_record.setEditable(true);

        // initViews runs again from bindRecordData, so these listener calls repeat on every load.
        setClickListener(approval_record);
        setClickListener(bottomLeft);
        setClickListener(bottomRight);
        setClickListener(retract);
        setClickListener(contractLayout);


        attachmentContainer = new AttachmentContainer(this, false);
        // Clearing first keeps only one attachment layout in the container when initViews runs
        // after each load.
        paymentFileContainer.removeAllViews();
        paymentFileContainer.addView(attachmentContainer.getLayout());

        recordPicContainer.setAddMode(false);
    }

    @Override
    protected void onViewClick(View v) {
        // Both bottom buttons test the draft flag before the approved flag, in the same order
        // bindRecordData uses for their text; with neither flag set, a tap does nothing. Example:
        // with the draft flag, left asks to confirm and then deletes, and right opens
        // RecordCreateActivity; with only the approved flag, left opens the edit page with pass
        // false and right with pass true.
        switch (v.getId()) {
            case R.id.bottom_left:
                if (ContractFormatter.hasDraftFlag(recordModel.permission)) {
                    new MaterialDialog.Builder(this)
                            .content("确认删除吗?")
                            .positiveText(getString(R.string.delete))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteRecord();
                                }
                            })
                            .build()
                            .show();
                } else if (ContractFormatter.hasApprovedFlag(recordModel.permission)) {
                    openEditPage(false);
                }
                break;

            case R.id.bottom_right:
                if (ContractFormatter.hasDraftFlag(recordModel.permission)) {
                    RecordCreateActivity.startAction(this, type, recordModel.id);
                } else if (ContractFormatter.hasApprovedFlag(recordModel.permission)) {
                    openEditPage(true);
                }
                break;

            case R.id.retract:
                // The retract view is visible only when the approving flag is set; see
                // bindRecordData.
                retractRecord();
                break;

            case R.id.approval_record:
                if (recordModel == null) {
                    break;
                }
                // The review list is stashed under this key before the history screen starts, so
                // it is in place when that screen opens.
                AppHelper.stash("CONTRACT_APPROVAL_RECORD_DATA", recordModel.reviews);
                GeneralFragmentActivity.startAction(this, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
                break;

            case R.id.contract_layout:
                // The check and the navigation both use the record's own contractId.
                if (recordModel != null && !TextUtils.isEmpty(recordModel.contractId)) {
                    ContractDetailActivity.startAction(this, recordModel.contractId, recordModel.type, 2);
                }
                break;
        }
    }

    private void openEditPage(boolean pass) {
        // Uses the launch recordId, not recordModel.id; pass records which bottom button was
        // tapped.
        ContractEditActivity.startAction(this, recordId, 3, pass);
    }

    /**
     * Fills every view from recordModel and is called after each successful fetch, so it must
     * reset anything an earlier load may have shown.
     */
    private void bindRecordData() {
        if (recordModel == null) {
            return;
        }
        if (type != recordModel.type) {
            type = recordModel.type;
            setTitle(getString(type == 1 ? R.string.create_payment_detail_title : R.string.create_receive_detail_title));
        }
        //更新界面类型
        initViews();
        paymentAmount.setContent(ContractFormatter.formatPercentText(recordModel.amount));
        paymentType.setContent(recordModel.payType);
        paymentDate.setContent(DateUtils.formatDate(recordModel.payDate));
        paymentPsn.setContent((recordModel.payPsnInfo != null) ? recordModel.payPsnInfo.fullname : "");
        contractNote.setText(TextUtils.isEmpty(recordModel.remark) ? getString(R.string.task_no_data) : recordModel.remark);

        if (recordModel.createdByIdInfo != null) {
            username.setText(recordModel.createdByIdInfo.fullname == null ? "" : recordModel.createdByIdInfo.fullname);
            // The listener reads the recordModel field when tapped, so it follows the most
            // recently loaded model.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(RecordDetailActivity.this, String.valueOf(recordModel.createdById));
                }
            });
            if (!TextUtils.isEmpty(recordModel.createdByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.getImageUrl(recordModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                // An empty URI clears any avatar left from an earlier load.
                photoView.setImageURI("");
            }
        }
        date.setText(ContractFormatter.formatDate(recordModel.createdAt));
        tv_content11.setText(recordModel.contractName);
        // The arrow shows only when the record has a contractId, the same test the contract_layout
        // click uses.
        findViewById(R.id.img_arrow).setVisibility(!TextUtils.isEmpty(recordModel.contractId) ? View.VISIBLE : View.GONE);

        if (recordModel.contractSpec != null && !TextUtils.isEmpty(recordModel.contractSpec.contractId)) {
            // Example: order 3 gives "3期  " followed by the formatted execute date. With no spec,
            // or a spec without a contractId, the text is cleared.
            tvType.setText(recordModel.contractSpec.order + "期  " + ContractFormatter.formatDate(recordModel.contractSpec.executeDate));
        } else {
            tvType.setText("");
        }

        // Files and images are toggled separately; a null or empty list hides its own section.
        if (recordModel.newAttachments != null && recordModel.newAttachments.size() > 0) {
            paymentFileLayout.setVisibility(View.VISIBLE);
            attachmentContainer.setPendingFiles(recordModel.newAttachments);
            attachmentContainer.refresh();
        } else {
            paymentFileLayout.setVisibility(View.GONE);
        }
        if (recordModel.attachments != null && recordModel.attachments.size() > 0) {
            recordPicContainer.setImageUrls(recordModel.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        approval_record.setContent(ContractFormatter.getStatusText(recordModel.status));
        approval_record.setContentTextColor(ContractFormatter.getStatusColorRes(recordModel.status));
        approval_record.setEditable(true);

        // Both buttons show when either the draft or the approved flag is set. With only the
        // approving flag they stay hidden and the retract view alone fills the bar.
        bottomLeft.setVisibility((ContractFormatter.hasDraftFlag(recordModel.permission) || ContractFormatter.hasApprovedFlag(recordModel.permission)) ? View.VISIBLE : View.GONE);
        bottomRight.setVisibility((ContractFormatter.hasDraftFlag(recordModel.permission) || ContractFormatter.hasApprovedFlag(recordModel.permission)) ? View.VISIBLE : View.GONE);
        retract.setVisibility(ContractFormatter.hasApprovingFlag(recordModel.permission) ? View.VISIBLE : View.GONE);

        // The bar and its divider are shown first and hidden only in the last branch, when no flag
        // matches. Flags are tested draft, then approving, then approved, so draft wins when
        // several are set.
        bottomBar.setVisibility(View.VISIBLE);
        comment_layout_line.setVisibility(View.VISIBLE);

        if (ContractFormatter.hasDraftFlag(recordModel.permission)) {
            bottomLeft.setText(getString(R.string.delete));
            bottomRight.setText(getString(R.string.edit));
        } else if (ContractFormatter.hasApprovingFlag(recordModel.permission)) {
            // 可撤回时保留底栏,只显示撤回按钮
        } else if (ContractFormatter.hasApprovedFlag(recordModel.permission)) {
            bottomLeft.setText(getString(R.string.reimburse_reject));
            bottomRight.setText(getString(R.string.reimburse_pass));
        } else {
            bottomBar.setVisibility(View.GONE);
            comment_layout_line.setVisibility(View.GONE);
        }
    }


    /**
     * Because of its onEventMainThread name, EventBus delivers this on the main thread. Types 7
     * and 8 refetch the record, type 10 closes the screen, and other types are ignored.
     */
    public void onEventMainThread(ContractEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 7 || event.type == 8) {
            loadRecord();
        } else if (event.type == 10) {
            finish();
        }
    }

    //加载收付款记录
    private void loadRecord() {
        // The progress dialog opened here is closed in the callback's onFinish.
        showDialog();
        ContractApi.fetchPayRecord(recordId, new ContractCallback<RecordModel>() {
            @Override
            public void onSuccess(RecordModel contractModel) {
                // The fetched model replaces the field as a whole, including the contract spec set
                // from the intent.
                recordModel = contractModel;
                bindRecordData();
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                // Only these two codes close the screen. Other errors get the base callback
                // handling and leave the screen as it was.
                if (TextUtils.equals(code, "10010")
                        || TextUtils.equals(code, "10015")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void deleteRecord() {
        showDialog();
        // On success this posts the deleted id in a notice event, then closes the screen.
        ContractApi.deletePayRecord(recordModel.id, new ContractCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                showToast("删除成功");

                EventBus.getDefault().post(ContractEvent.ofNotice(recordModel.id));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    //撤回收付款单
    private void retractRecord() {
        showDialog();
        ContractApi.retractPayRecord(recordModel.id, new ContractCallback<RecordModel>() {
            @Override
            public void onSuccess(RecordModel recordModel) {
                showToast("已撤回");
                loadRecord();
                EventBus.getDefault().post(ContractEvent.ofSubmit());
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
