/*
 * Screen for creating a CRM deal or refund approval. The "type" extra picks the mode, which sets
 * the title, which rows show and which API call submits. Customer, contract and approver live in
 * fields that are filled from the intent, from AssociateTypeEvent selections or from the contact
 * book callback. The send menu item runs verifyInputs, then a submit method that calls
 * fillApproval before the matching create call. On success the new id goes back to the caller as
 * JSON under create_result_data with RESULT_OK, and the screen finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.ApprovalApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发起合同审批
 */
@DeepLink("qywzk://crm/todo/approval/create")
public class CreateCrmApprovalActivity extends RootActivity {

	@BindView(R.id.layout_select_customer)
	CrmCustomSelectItemView mViewSelectCustomer;

	@BindView(R.id.layout_select_contract)
	CrmCustomSelectItemView mViewSelectContract;

	@BindView(R.id.layout_leader)
	CrmCustomSelectItemView mViewLeader;

	@BindView(R.id.layout_contract_amount)
	CrmCustomEditText mViewContractAmount;

	@BindView(R.id.et_description)
	CrmCustomEditText mViewDescription;

	/**
	 * Mode read from the "type" extra. Only "DEAL" and "REFUND" change the layout or lead to a
	 * submission, so any other value makes send do nothing after validation.
	 */
	private String approvalType;

	/**
	 * Request object created lazily in fillApproval, so repeated sends overwrite the same
	 * instance.
	 */
	private CrmApproval approval;

	/**
	 * Selected customer. It comes from the intent, is replaced by a customer selection, or is
	 * rebuilt from a chosen contract's customer fields.
	 */
	private CustomerModel customer;

	private ContractModel contract;

	/**
	 * Approver id sent with the request. It stays 0 until a single approver is loaded or one is
	 * picked in the contact book.
	 */
	private long approverId;

	/**
	 * Approvers returned by listMyApprovals. Their count decides whether the leader row can be
	 * tapped, and their ids are passed to getContacts when the contact book is opened.
	 */
	private List<UserMeta> approvers = new ArrayList<>();

	/**
	 * Rows checked by verifyInputs in this order, so the order decides which invalid row is
	 * scrolled to first.
	 */
	private List<View> verifyViews = new ArrayList<>();

	/**
	 * Launch intent without a customer, so the user picks one on screen.
	 */
	public static Intent buildIntent(Context context, String type) {
		Intent intent = new Intent(context, CreateCrmApprovalActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * Launch intent with a preset customer, which initViews shows and locks. Both extras go in one
	 * Bundle and are read back in onCreate with getStringExtra and getSerializableExtra.
	 */
	public static Intent buildIntent(Context context, CustomerModel customer, String type) {
		Intent intent = new Intent(context, CreateCrmApprovalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", customer);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_crm_approval);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);

		// The mode and the optional customer must be read before initViews, which depends on both.
		approvalType = getIntent().getStringExtra("type");
		customer = (CustomerModel) getIntent().getSerializableExtra("customer");

		initViews();
		loadApprovers();
	}

	private void initViews() {
		initToolbar();
		verifyViews.add(mViewSelectCustomer);
		verifyViews.add(mViewSelectContract);
		verifyViews.add(mViewLeader);
		verifyViews.add(mViewContractAmount);
		verifyViews.add(mViewDescription);

		// DEAL turns the description into an optional note and hides the amount row, so
		// verifyInputs skips that row and fillApproval never reads it.
		if (TextUtils.equals(approvalType, "DEAL")) { // 成交
			setTitle("添加成交记录");
			mViewDescription.setRequired(false);
			mViewDescription.setTitle("备注");
			mViewContractAmount.setVisibility(View.GONE);
		} else if (TextUtils.equals(approvalType, "REFUND")) { // 退款
			setTitle("新增合同退款");
			mViewDescription.setRequired(true);
			mViewDescription.setTitle("退款原因");
		}
		mViewContractAmount.setEditable(true);
		mViewDescription.setEditable(true);

		// A preset customer locks the customer row. Only without one does tapping the row open the
		// customer picker.
		if (customer != null) {
			mViewSelectCustomer.setContent(customer.getName());
			mViewSelectCustomer.setEnabled(false);
		} else {
			mViewSelectCustomer.setOnClickListener(itemClickListener);
		}
		// The contract row is always selectable. Its picker gets the current customer id, or 0
		// when no customer is set.
		mViewSelectContract.setOnClickListener(itemClickListener);
	}

	private void loadApprovers() {
		ApprovalApi.listMyApprovals(this, new ResultCallback() {
			@Override
			public void onSuccess(Object... arguments) {
				List<UserMeta> userMetas = (List<UserMeta>) arguments[0];
				approvers.clear();
				approvers.addAll(userMetas);
				// With zero or one approver the leader row is locked. Zero shows a red placeholder
				// and a hint; one is chosen automatically and its id is parsed into approverId, so
				// a single approver with id "12" gives approverId 12.
				if (approvers.isEmpty() || approvers.size() == 1) { // 没有或只有一个审批人时不可切换
					mViewLeader.setEnabled(false);
					mViewLeader.setEditable(false);
					if (approvers.isEmpty()) {
						mViewLeader.setContentTextColor(getResources().getColor(R.color.color_FF5757));
						mViewLeader.setContent("暂无审批人");
						findViewById(R.id.tv_no_approver_hint).setVisibility(View.VISIBLE);
					} else if (approvers.size() == 1) {
						mViewLeader.setContentTextColor(getResources().getColor(R.color.color_333333));
						// A null single entry leaves approverId at 0 and the row text unchanged.
						if (approvers.get(0) != null) {
							mViewLeader.setContent(approvers.get(0).fullname);
							approverId = StringUtils.toLong(approvers.get(0).id);
						}
					}
				} else { // 多个审批人则允许切换
					// With two or more approvers the row opens the contact book, and approverId
					// stays 0 until one is picked.
					mViewLeader.setOnClickListener(itemClickListener);
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(CreateCrmApprovalActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fills the request from the form and submits it as a deal. The loading indicator is dismissed
	 * in both callbacks.
	 */
	private void submitDeal() {
		fillApproval();

		showLoading();
		ApprovalApi.createApproval(this, approval, new ResultCallback() {
			@Override
			public void onSuccess(Object... arguments) {
				dismissLoading();

				// The OnCreateEvent is scheduled through runOnUiThreadShortDelay instead of being
				// posted inline. Setting the result and finishing below do not wait for it.
				AppHelper.runOnUiThreadShortDelay(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new OnCreateEvent<>(EventType.CRM_APPROVAL));
					}
				});

				// The first callback argument is the new approval id, unboxed to long. It is
				// returned as {"id": id} in the result intent.
				long id = (long) arguments[0];
				JSONObject data = new JSONObject();
				JsonUtils2.putLong(data, "id", id);

				Intent intent = new Intent();
				intent.putExtra("create_result_data", data.toString());
				setResult(RESULT_OK, intent);
				Toast.makeText(CreateCrmApprovalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(String error) {
				dismissLoading();
				Toast.makeText(CreateCrmApprovalActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same flow as submitDeal, but it calls createRefund and posts OnCreateEvent with 9 instead of
	 * 8.
	 */
	private void submitRefund() {
		fillApproval();

		showLoading();
		ApprovalApi.createRefund(this, approval, new ResultCallback() {
			@Override
			public void onSuccess(Object... arguments) {
				dismissLoading();

				AppHelper.runOnUiThreadShortDelay(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new OnCreateEvent<>(EventType.CONTRACT_REFUND));
					}
				});

				long id = (long) arguments[0];
				JSONObject data = new JSONObject();
				JsonUtils2.putLong(data, "id", id);

				Intent intent = new Intent();
				intent.putExtra("create_result_data", data.toString());
				setResult(RESULT_OK, intent);
				Toast.makeText(CreateCrmApprovalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(String error) {
				dismissLoading();
				Toast.makeText(CreateCrmApprovalActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Copies form state into approval. It dereferences customer and contract, so both must be set
	 * before it runs. The amount is copied only for REFUND, which matches the row hidden in DEAL
	 * mode.
	 */
	private void fillApproval() {
		if (approval == null) {
			approval = new CrmApproval();
		}
		approval.customerId = customer.getId();
		approval.contractId = contract.id;
		approval.approvedById = approverId;
		approval.description = mViewDescription.getContent();
		if (TextUtils.equals(approvalType, "REFUND")) {
			approval.contractAmount = mViewContractAmount.getContent();
		}
	}

	/**
	 * Walks verifyViews in order and skips rows that are not visible. At the first failure it
	 * scrolls to that row, focuses it and returns false; otherwise it returns true.
	 */
	private boolean verifyInputs() {
		boolean flag = true;
		for (View view : verifyViews) {
			if (view.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (view instanceof CanVerifyView) {
				// The leader row fails whenever no approvers were loaded, before its own verify()
				// is consulted. In that case it is only scrolled to, not focused.
				if (view == mViewLeader && approvers.isEmpty()) {
					flag = false;
					findViewById(R.id.layout_scroll).scrollTo(0, view.getTop());
					break;
				}
				if (!((CanVerifyView) view).verify()) {
					flag = false;
					findViewById(R.id.layout_scroll).scrollTo(0, view.getTop());
					// For a select row the keyboard is hidden and the row is clicked 100 ms later,
					// which reopens its picker so the user can fill it.
					if (view instanceof CrmCustomSelectItemView) {
						AndroidUtils.hideKeyboard(CreateCrmApprovalActivity.this);
						view.setFocusable(true);
						view.setFocusableInTouchMode(true);

						AppHelper.runOnUiThreadDelayed(new Runnable() {
							@Override
							public void run() {
								view.performClick();
							}
						}, 100L);
					}
					view.requestFocus();
					break;
				}
			}
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crm_right_text, menu);
		// Reuses a one-item menu and retitles its entry as the send action.
		menu.findItem(R.id.tv_right).setTitle("发送");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Send validates first and then dispatches by mode. A failed validation or an unknown mode
		// submits nothing.
		if (item.getItemId() == R.id.tv_right) {
			boolean verify = verifyInputs();
			if (verify) {
				if (TextUtils.equals(approvalType, "DEAL")) { // 成交
					submitDeal();
				} else if (TextUtils.equals(approvalType, "REFUND")) { // 退款
					submitRefund();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the EventBus call made in onCreate and runs before the activity is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(AssociateTypeEvent event) {
		AssociateType associateType = event.getAssociateType();
		if (associateType instanceof CustomerAssociateType) {
			List<AssociateData> associateDataList = associateType.getData();
			if (!associateDataList.isEmpty()) {
				CustomerModel model = CustomerModel.convertAssociate(associateDataList.get(0));
				// A different customer id clears the contract, which may belong to the old
				// customer. Picking the same id again keeps both.
				if (customer == null || customer.getId() != model.getId()) {
					customer = model;
					mViewSelectCustomer.setContent(customer.getName());
					mViewSelectContract.setContent(null);
					contract = null;
				}
			} else {
				mViewSelectCustomer.setContent(null);
				mViewSelectContract.setContent(null);
				customer = null;
				contract = null;
			}
		} else if (associateType instanceof ContractAssociateType) {
			List<AssociateData> associateDataList = associateType.getData();
			if (!associateDataList.isEmpty()) {
				ContractModel model = ContractModel.convertAssociate(associateDataList.get(0));
				mViewSelectContract.setContent(model.name);
				mViewSelectCustomer.setContent(model.customerName);

				// A chosen contract also sets the customer from its customerId and customerName,
				// reusing the existing customer object when there is one.
				contract = model;
				if (customer == null) {
					customer = new CustomerModel();
				}
				customer.setId(model.customerId);
				customer.setName(model.customerName);
			} else {
				mViewSelectContract.setContent(null);
				contract = null;
			}
		}
	}

	/**
	 * Handles taps on the customer, contract and leader rows, which SafeClickListener delivers
	 * through onSingleClick.
	 */
	private SafeClickListener itemClickListener = new SafeClickListener() {
		@Override
		public void onSingleClick(View view) {
			switch (view.getId()) {
				case R.id.layout_select_customer:
					// The current customer, if any, is passed to the picker as already selected.
					List selectedCustomers = new ArrayList<>();
					if (customer != null) {
						selectedCustomers.add(customer);
					}
					SelectCustomerActivity.runActivity(
							CreateCrmApprovalActivity.this,
							SelectCustomerActivity.SINGLE_SELECT_CUSTOMER,
							SelectCustomerActivity.CUSTOMER_ME_RESPONSIBLE,
							selectedCustomers,
							null);
					break;
				case R.id.layout_select_contract:
					List selectedContracts = new ArrayList<>();
					if (contract != null) {
						selectedContracts.add(contract);
					}
					long customerId = customer == null ? 0 : customer.getId();
					SelectContractsActivity.runActivity(CreateCrmApprovalActivity.this, selectedContracts, customerId, SelectContractsActivity.SINGLE_MODE, SelectContractsActivity.TYPE_ME_RESPONSE_CONTRACT);
					break;
				case R.id.layout_leader:
					ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(
							"选择审批人",
							new ContactBookParam.SelectCallback() {
								@Override
								public boolean onSelect(List<Long> idList, int action) {
									// The first selected id becomes the approver. The row text
									// updates only if the contact is found locally, while
									// approverId is set either way.
									approverId = idList.get(0);
									Contact selectedContact = ContactManager.getInstance().getContact(approverId);
									if (selectedContact != null) {
										mViewLeader.setContent(selectedContact.getFullName());
									}
									return true;
								}
							});
					ArrayList<ContactGroup> sourceSections = new ArrayList<>();
					// Every loaded approver id goes into exceptMembers, and
					// getContacts(exceptMembers) supplies the sections shown in the contact book.
					List<Long> exceptMembers = new ArrayList<>();
					if (CollectionUtils.isNotEmpty(approvers)) {
						for (UserMeta meta : approvers) {
							exceptMembers.add(StringUtils.toLong(meta.id));
						}
					}
					ContactManager.buildSections(ContactManager.getInstance().getContacts(exceptMembers), sourceSections);
					param.sourceSections = sourceSections;
					ContactBookActivity.runActivity(CreateCrmApprovalActivity.this, param);
					break;
			}
		}
	};
}
