/*
 * Screen for writing a follow-up record on a customer, contract or opportunity, identified by the
 * id, name and commentType extras. onCreate sets up the header and attachment bar and, for
 * customers only, adds a CRM contact picker to the association area. getApi validates the input,
 * fills the shared comment model and calls the CrmCommentApi method for the type. Every outcome
 * goes through onSaveSuccess or onSaveFailed, which end the in-progress state; success posts an
 * OnCreateEvent and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CrmCommentApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 新建跟进记录
 */
public class CreateFollowRecordActivity extends BaseCreateActivity {
	/**
	 * Extra keys that buildIntent writes and onCreate reads.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String COMMENT_TYPE = "commentType";

	/**
	 * Values for the commentType extra. If the extra is absent, CUSTOMER_COMMENT is used.
	 */
	public static final int CUSTOMER_COMMENT = 1;
	public static final int CONTRACT_COMMENT = 2;
	public static final int OPPORTUNITY_COMMENT = 3;

	private long targetId;
	private String targetName;
	private int commentType;

	private EditText contentEdit;
	private TextView commentForView;
	private TextView titleView;
	private ImageView iconView;
	private LinearLayout associationLayout;

	/**
	 * One comment model that getApi refills on each attempt and that receives the server id on
	 * success.
	 */
	private CrmCommentModel comment = new CrmCommentModel();
	/**
	 * Set only for customer comments. getApi reads its data to choose between a contact comment
	 * and a plain customer comment.
	 */
	private CrmContactAssociateType contactAssociate;

	public static Intent buildIntent(Context context, long id, String name, int commentType) {
		Intent intent = new Intent(context, CreateFollowRecordActivity.class);
		intent.putExtra(ID, id);
		intent.putExtra(NAME, name);
		intent.putExtra(COMMENT_TYPE, commentType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_record);
		this.initToolbar2();
		Intent intent = getIntent();
		// A missing id becomes 0. A type outside the three constants leaves the header unset and
		// makes getApi send no request.
		targetId = intent.getLongExtra(ID, 0);
		targetName = intent.getStringExtra(NAME);
		commentType = intent.getIntExtra(COMMENT_TYPE, CUSTOMER_COMMENT);

		initViews();
		initAssociation();
	}

	private void initViews() {
		setTitle(R.string.fllow_record);

		titleView = (TextView) findViewById(R.id.tv_name);
		iconView = (ImageView) findViewById(R.id.iv_title);
		contentEdit = (EditText) findViewById(R.id.report_content);
		commentForView = (TextView) findViewById(R.id.tv_comment_for);

		commentForView.setText(targetName);

		associationLayout = (LinearLayout) findViewById(R.id.layout_association);

		// Icon and label follow the comment type. The customer branch passes 64 to setupAttachmentButtons,
		// and the other two branches pass 0.
		if (commentType == CUSTOMER_COMMENT) {
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_customer_small));
			titleView.setText("客户");
			setupAttachmentButtons(findViewById(R.id.bottom_bar), 64);
		} else if (commentType == OPPORTUNITY_COMMENT) {
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_opportunity_small));
			titleView.setText("商机");
			setupAttachmentButtons(findViewById(R.id.bottom_bar), 0);
		} else if (commentType == CONTRACT_COMMENT) {
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_contract_small));
			titleView.setText("合同");
			setupAttachmentButtons(findViewById(R.id.bottom_bar), 0);
		}
		// The content box takes the @-mention text that the notify button inserts.
		bindInput(contentEdit);
		addBottomView((ViewGroup) findViewById(R.id.attachment_container));
	}


	private void initAssociation() {
		// Only customer comments get the contact association: an associate type with this
		// customerId and fixed selectMode and type values is built into relevanceHandler, whose detail
		// view is added to the layout.
		if (commentType == CUSTOMER_COMMENT) {
			contactAssociate = new CrmContactAssociateType();
			contactAssociate.customerId = targetId;
			contactAssociate.selectMode = SelectContactActivity.MULTIPLY_SELECT_CONTACT;
			contactAssociate.type = SelectContactActivity.CONTACT_FOR_ONE_CUSTOMER;

			relevanceHandler = new AssociateManager
					.Builder(this)
					.addTypes(new String[]{"crm_contact"})
					.addType(contactAssociate)
					.build();
			associationLayout.addView(relevanceHandler.getDetailView().getView());
		}
	}

	@Override
	protected RequestConfig getApi() {
		// Rejects the entry only when the trimmed text is empty and there are no existing or new
		// attachments. For example, blank text with one new image is accepted.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && attachmentContainer.getFileUris().isEmpty() && attachmentContainer.getPendingFiles().isEmpty()) {
			Toast.makeText(this, "跟进信息不能为空", Toast.LENGTH_SHORT).show();
		} else {
			showDialog();
			// The untrimmed text is sent. Attachment ids are joined into one string, and new
			// attachments are passed alongside.
			comment.setContent(contentEdit.getText().toString());
			comment.setAttachment(StringUtils.joinStrings(attachmentContainer.getFileUris()));
			comment.setNewAttachments(attachmentContainer.getPendingFiles());

			if (commentType == CUSTOMER_COMMENT) {
				// If contacts were chosen in the association view, the customer request goes to
				// createContactComment; with none, createCustomerComment is used. Both report
				// entity type 5 on success.
				List<ContactModel> contactList = ContactModel.convertAssociate2(contactAssociate.getData());
				if (CollectionUtils.isNotEmpty(contactList)) {
					CrmCommentApi.createContactComment(this, comment, this.targetId, contactList, new ResultCallback() {
						@Override
						public void onSuccess(Object... arguments) {
							long commentId = (long) arguments[0];
							onSaveSuccess(commentId, EventType.CUSTOMER_COMMENT);
						}

						@Override
						public void onError(String error) {
							onSaveFailed(error);
						}
					});
				} else {
					CrmCommentApi.createCustomerComment(this, comment, this.targetId, new ResultCallback() {
						@Override
						public void onSuccess(Object... arguments) {
							long commentId = (long) arguments[0];
							onSaveSuccess(commentId, EventType.CUSTOMER_COMMENT);
						}

						@Override
						public void onError(String error) {
							onSaveFailed(error);
						}
					});
				}
			} else if (commentType == CONTRACT_COMMENT) {
				// Contract comments report entity type 7 and opportunity comments 6 through
				// onSaveSuccess.
				CrmCommentApi.createContractComment(this, comment, targetId, new ResultCallback() {
					@Override
					public void onSuccess(Object... arguments) {
						long commentId = (long) arguments[0];
						onSaveSuccess(commentId, EventType.CONTRACT_COMMENT);
					}

					@Override
					public void onError(String error) {
						onSaveFailed(error);
					}
				});
			} else if (commentType == OPPORTUNITY_COMMENT) {
				CrmCommentApi.createOpportunityComment(this, comment, targetId, new ResultCallback() {
					@Override
					public void onSuccess(Object... arguments) {
						long commentId = (long) arguments[0];
						onSaveSuccess(commentId, EventType.OPPORTUNITY_COMMENT);
					}

					@Override
					public void onError(String error) {
						onSaveFailed(error);
					}
				});
			}
		}
		// Always returns null. The requests above are started directly from here, each with its
		// own callback.
		return null;
	}

	/**
	 * Clears the in-progress state and the dialog, stores the new id on the comment, posts
	 * OnCreateEvent with the entity type and finishes.
	 */
	private void onSaveSuccess(long commentId, int entityType) {
		setInProgress(false);
		dismissDialog();

		comment.setId(commentId);
		EventBus.getDefault().post(new OnCreateEvent<>(entityType));
		finish();
	}

	/**
	 * Keeps the screen open with its input, so the user can send again after the error toast.
	 */
	private void onSaveFailed(String error) {
		setInProgress(false);
		dismissDialog();

		Toast.makeText(CreateFollowRecordActivity.this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crm_right_text, menu);
		menu.findItem(R.id.tv_right).setTitle("发送");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.tv_right) {
			// Text longer than 5000 characters blocks sending with a toast, while exactly 5000 is
			// allowed. The count uses the untrimmed text.
			if (contentEdit.getText().toString().length() <= 5000) {
				loadBlacklistStatus();
			} else {
				Toast.makeText(CreateFollowRecordActivity.this, "跟进记录不能超过5000个字符", Toast.LENGTH_SHORT).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
