/*
 * Read-only detail page for one contract. It shows name, number, type, signer, amount, dates,
 * supplier, project, approval status, payment terms, attachments and images, plus a creator block
 * with action buttons. The model comes from a ContractDetailActivity host when the view is
 * created, and later from ContractEvent type 11; both paths go through showContract, which stores
 * the model and fills the views. Supplier, project and approval-record clicks open other screens.
 * The bottom buttons and the retract view act according to the model's permission: they delete
 * through ContractApi, open the create or edit screen, or retract, and they post results on
 * EventBus.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.ContractCreateActivity;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractEditActivity;
import com.pelvara.app.oa.projects.contract.GeneralFragmentActivity;
import com.pelvara.app.oa.projects.contract.SupplierDetailActivity;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

public class ContractInfoFragment extends ContractBaseFragment {

    /**
     * Holds the last model passed to showContract, even one stored while no views exist. The click
     * handlers and API calls read it.
     */
    private ContractModel contractModel;

    @BindView(R.id.contract_pic_container) ContractImageView contractImageView;
    @BindView(R.id.contract_file_container) LinearLayout contractFileContainer;
    @BindView(R.id.contract_terms_container) ContractTermsView contractTermsContainer;
    @BindView(R.id.bottom_bar) RelativeLayout bottomBar;

    @BindView(R.id.date) TextView date;//创建时间
    @BindView(R.id.username) TextView username;//创建人
    @BindView(R.id.photoView) AvatarView photoView;
    @BindView(R.id.contract_name) TextView contractName;
    @BindView(R.id.contract_number) GeneralSingleItemView contractNumber;
    @BindView(R.id.contract_type) GeneralSingleItemView contractType;
    @BindView(R.id.contract_my_signer) GeneralSingleItemView contractMySigner;
    @BindView(R.id.contract_amount) GeneralSingleItemView contractAmount;
    @BindView(R.id.contract_sign_date) GeneralSingleItemView contractSignDate;
    @BindView(R.id.contract_due_date) GeneralSingleItemView contractDueDate;
    @BindView(R.id.contract_supplier_name) GeneralSingleItemView contractSupplierName;
    @BindView(R.id.contract_relate_project) GeneralSingleItemView contractRelateProject;
    @BindView(R.id.contract_approval_record) GeneralSingleItemView contractApprovalRecord;
    @BindView(R.id.contract_note) TextView contractNote;
    @BindView(R.id.pic_layout) LinearLayout picLayout;
    @BindView(R.id.file_layout) LinearLayout fileLayout;
    @BindView(R.id.contract_terms_layout) LinearLayout contractTermsLayout;
    @BindView(R.id.user_layout) RelativeLayout userLayout;
    @BindView(R.id.comment_layout_line) View comment_layout_line;
    @BindView(R.id.retract) View retract;

    /**
     * Built in initViews rather than bound; only its file list view is placed in the layout.
     */
    protected AttachmentContainer attachmentContainer;

    @BindView(R.id.bottom_left) TextView bottomLeft;
    @BindView(R.id.bottom_right) TextView bottomRight;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {

        View parent = inflater.inflate(R.layout.contract_info_fragment,container,false);


        // Must come before initViews and showContract, which use the bound views.
        ButterKnife.bind(this,parent);

        initViews();

        // Only this host supplies a model here. With any other host the page stays empty until a
        // ContractEvent arrives.
        if (activity instanceof ContractDetailActivity) {
            contractModel = ((ContractDetailActivity)activity).getContractModel();
            showContract(contractModel);
        }

        return parent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so an event can arrive before the views are
        // bound; showContract copes by storing the model and returning.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        setFieldTitle(contractNumber, R.string.contract_number);
        setFieldTitle(contractType,R.string.contract_type);
        setFieldTitle(contractMySigner, R.string.contract_my_signer);
        setFieldTitle(contractAmount, R.string.contract_amount);
        setFieldTitle(contractSignDate, R.string.contract_signing_date);
        setFieldTitle(contractDueDate, R.string.contract_end_date);
        setFieldTitle(contractSupplierName, R.string.contract_custom_name);
        setFieldTitle(contractRelateProject, R.string.contract_belong_to_project);
        setFieldTitle(contractApprovalRecord, R.string.contract_approval_record_str);


        // setFieldTitle above turned editing off for every field, so these three are switched back
        // on afterwards; swapping the order would leave them off.
        contractSupplierName.setEditable(true);
        contractRelateProject.setEditable(true);
        contractApprovalRecord.setEditable(true);

        // These six ids are exactly the ones onViewClicked handles.
        bindClick(contractSupplierName);
        bindClick(contractRelateProject);
        bindClick(contractApprovalRecord);
        bindClick(bottomLeft);
        bindClick(bottomRight);
        bindClick(retract);

        // Images on this page are display-only, with no adding.
        contractImageView.setAddMode(false);

        attachmentContainer = new AttachmentContainer(activity,false);
        // The container is emptied first so it holds only this attachment list.
        contractFileContainer.removeAllViews();
        contractFileContainer.addView(attachmentContainer.getFileListView());
    }

    /**
     * Sets the label and always turns editing off. Callers that want an editable field must
     * re-enable it afterwards.
     */
    private void setFieldTitle(GeneralSingleItemView view,int resID) {
        view.setTvTitle(getString(resID));
        view.setEditable(false);
    }

    public void onEventMainThread(ContractEvent event) {
        // event type 11 carries an updated contract to show
        if (event != null && event.type == 11) {
            showContract(event.model);
        }
    }

    public void showContract(ContractModel model) {

        // A null model is ignored, and the previously shown contract stays.
        if (model == null) return;

        this.contractModel = model;

        // contractName is null until onCreateView binds the views. The model is still stored
        // above, so the click handlers see it.
        if (contractName == null) return;


        // Type 2 uses the contract_custom_name label and any other type uses
        // contract_supplier_name. This call also turns editing off, so the supplier check below
        // decides whether it comes back on.
        setFieldTitle(contractSupplierName, model.type == 2 ? R.string.contract_custom_name : R.string.contract_supplier_name );

        // 合同名称
        contractName.setText(model.name);
        // 合同编号
        contractNumber.setContent(model.number);
        // 合同类型
        contractType.setContent(model.type == 2 ? getString(R.string.contract_receive) : getString(R.string.contract_payment));
        // 我方签字人
        contractMySigner.setContent(model.signPsnInfo != null ? model.signPsnInfo.fullname : "");
        // 合同金额
        contractAmount.setContent(model.amount);
        // 合同签约日期
        contractSignDate.setContent(DateUtils.formatDate(model.signDate));
        // 合同到期日期
        contractDueDate.setContent(DateUtils.formatDate(model.dueDate));
        // 供应商
        contractSupplierName.setContent(model.supplier != null ? model.supplier.name : "");
        // 所属项目名称
        contractRelateProject.setContent(model.projectName);
        // 备注
        contractNote.setText(TextUtils.isEmpty(model.remark) ? getString(R.string.task_no_data) : model.remark);

        // Editable flags are only turned on here, never off. The project field was already made
        // editable in initViews.
        if (!TextUtils.isEmpty(model.projectName)) {
            contractRelateProject.setEditable(true);
        }
        if (model.supplier != null && !TextUtils.isEmpty(model.supplier.name)) {
            contractSupplierName.setEditable(true);
        }

        // contractModel is the same object as model after the assignment above.
        contractApprovalRecord.setContent(contractModel.getCurrApprovalStatus());

        // 收付款条件
        contractTermsContainer.setMode(false);
        // The terms view always gets type, amount and spec, even when the layout check below hides
        // the section.
        contractTermsContainer.setData(model.type,model.amount,model.spec);

        // 文件附件
        if (null != model.newAttachments && model.newAttachments.size() > 0) {
            // A non-empty newAttachments list is loaded and redrawn by refresh. A null or empty
            // list hides the whole file section.
            attachmentContainer.setPendingFiles(model.newAttachments);
            attachmentContainer.refresh();
            fileLayout.setVisibility(View.VISIBLE);
        } else {
            fileLayout.setVisibility(View.GONE);
        }

        // 图片
        if (null != model.attachments && model.attachments.size() > 0) {
            // attachments feed the image view, and the picture section hides when that list is
            // null or empty.
            contractImageView.setImageUrls(model.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        //收付款条件的显示
        if ((ContractFormatter.getContractTypeCode(contractModel.status) != 1)) {
            contractTermsLayout.setVisibility(View.GONE);
        }else{
            contractTermsLayout.setVisibility((null == contractModel.spec || contractModel.spec.size() == 0) ? View.GONE : View.VISIBLE);
        }


        // One status-code test drives the creator block, the bottom bar and the divider. The
        // permission branch below may hide the bar and divider again.
        userLayout.setVisibility(ContractFormatter.getContractTypeCode(contractModel.status) == 1 ?  View.VISIBLE  : View.GONE);
        bottomBar.setVisibility(ContractFormatter.getContractTypeCode(contractModel.status) == 1 ?  View.VISIBLE  : View.GONE);
        comment_layout_line.setVisibility(ContractFormatter.getContractTypeCode(contractModel.status) == 1 ?  View.VISIBLE  : View.GONE);

        if (ContractFormatter.getContractTypeCode(contractModel.status) == 1) {
            //创建人
            if (null != contractModel.createdByIdInfo) {
                // A null fullname is shown as empty text.
                username.setText(contractModel.createdByIdInfo.fullname == null ? "" : contractModel.createdByIdInfo.fullname);
                //创建日期
                String createTime = DateUtils.formatSmartDateTime(String.valueOf(contractModel.createdAt));
                date.setText(createTime);

                // The listener reads contractModel when clicked, so it follows the latest shown
                // model. It is attached only when createdByIdInfo is non-null.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserContactDetailActivity.runActivity(activity,String.valueOf(contractModel.createdById));
                    }
                });
                if (!TextUtils.isEmpty(contractModel.createdByIdInfo.avatar)) {
                    photoView.setImageURI(ImageUtil.getImageUrl(contractModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    // An empty URI clears any avatar left over from a previously shown model.
                    photoView.setImageURI("");
                }
            }

            //底部按钮
            bottomLeft.setVisibility((ContractFormatter.isDraftState(contractModel.permission) || ContractFormatter.isApprovedState(contractModel.permission)) ?  View.VISIBLE  : View.GONE);
            bottomRight.setVisibility((ContractFormatter.isDraftState(contractModel.permission) || ContractFormatter.isApprovedState(contractModel.permission)) ?  View.VISIBLE  : View.GONE);
            // The left and right buttons show in the draft or approved permission; the retract
            // view shows only while approving.
            retract.setVisibility(ContractFormatter.isApprovingState(contractModel.permission)? View.VISIBLE : View.GONE);

            // Draft labels the buttons delete and edit, and approved labels them with the reject
            // and pass strings. Approving changes no labels because both buttons are hidden by the
            // rule above.
            if (ContractFormatter.isDraftState(contractModel.permission)) {
                bottomLeft.setText(getString(R.string.delete));
                bottomRight.setText(getString(R.string.edit));
            } else if (ContractFormatter.isApprovingState(contractModel.permission)) {

            } else {
                if (ContractFormatter.isApprovedState(contractModel.permission)) {
                    bottomLeft.setText(getString(R.string.reimburse_reject));
                    bottomRight.setText(getString(R.string.reimburse_pass));
                } else {
                    // When no permission check matches, the bar and divider that the status test
                    // made visible are hidden again.
                    bottomBar.setVisibility(View.GONE);
                    comment_layout_line.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void onViewClicked(View viewClicked) {
        switch (viewClicked.getId()) {
            case R.id.contract_supplier_name:
                // contractModel is null-checked here, like the project case below.
                if (contractModel != null && contractModel.supplier != null) {
                    SupplierDetailActivity.startAction(activity,contractModel.supplier);
                }
                break;
            case R.id.contract_relate_project:
                // A projectId of 0 is treated as no linked project.
                if (contractModel != null && contractModel.projectId != 0) {
                    ProjectRouter.openProjectDetail(String.valueOf(contractModel.projectId));
                }
                break;
            case R.id.contract_approval_record:
                if (contractModel == null) break;
                // The reviews travel through AppHelper.stash under this key, not through the
                // launch call.
                AppHelper.stash("CONTRACT_APPROVAL_RECORD_DATA",contractModel.reviews);
                GeneralFragmentActivity.startAction(activity,ContractApprHistFragment.class,"审批记录");
                break;
            case R.id.bottom_left: {
                // In draft, the left button asks for confirmation and deletes only on the positive
                // action. In approved, it opens the edit screen with isVoid false.
                if (ContractFormatter.isDraftState(contractModel.permission)){
                    new MaterialDialog.Builder(activity)
                            .content("确认删除此合同?")
                            .positiveText(getString(R.string.delete))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteContract();
                                }
                            })
                            .build()
                            .show();
                } else if (ContractFormatter.isApprovedState(contractModel.permission)) {
                    startEdit(false);
                }
                break;
            }
            case R.id.bottom_right:{
                // In draft, the right button reopens the create screen with the contract's type
                // and id. In approved, it opens the edit screen with isVoid true.
                if (ContractFormatter.isDraftState(contractModel.permission)) {
                    ContractCreateActivity.startAction(activity,contractModel.type,contractModel.id);
                } else if (ContractFormatter.isApprovedState(contractModel.permission)) {
                    startEdit(true);
                }
                break;
            }
            case R.id.retract:{
                retractContract();
                break;
            }
        }
    }

    private void startEdit(boolean isVoid) {
        // Does nothing until a model has been shown.
        if (contractModel != null) {
            ContractEditActivity.startAction(activity,contractModel.id,1,isVoid ? true: false);
        }
    }

    private void deleteContract() {
        // The loading indicator is shown before the request and hidden again in the callback's
        // onFinish.
        this.showLoading();

        ContractApi.deleteContract(contractModel.id, new ContractCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                // On success it posts a ContractEvent built from the deleted id, then finishes the
                // host activity, which closes the detail page.
                EventBus.getDefault().post(ContractEvent.fromMessage(contractModel.id));
                activity.finish();
            }
            @Override
            public void onFinish() {
                ContractInfoFragment.this.hideLoading();
            }
        });
    }

    private void retractContract() {
        this.showLoading();

        ContractApi.retractContract(contractModel.id,new ContractCallback<ContractModel>() {
            @Override
            public void onSuccess(ContractModel response) {
                Toast.makeText(activity,"已撤回", Toast.LENGTH_SHORT).show();
                // After a retract the page stays open; it posts a ContractEvent carrying the id,
                // and the returned model is not displayed directly.
                EventBus.getDefault().post(ContractEvent.withLabel(contractModel.id));
            }
            @Override
            public void onFinish() {
                ContractInfoFragment.this.hideLoading();
            }
        });
    }


}
