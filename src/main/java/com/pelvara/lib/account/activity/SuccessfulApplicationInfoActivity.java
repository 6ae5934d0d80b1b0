/*
 * Shows the details of a submitted account application, read from the launching intent's extras,
 * and lets the user send a reminder to the organization's admin. onCreate sets the layout and
 * toolbar, then initViews stores the extras and finds the views, then bindData fills them in.
 * bindData uses the fields that initViews assigns, so it must run after it. The reminder sends a
 * GET to "openaccount/noticeadmin" with the organization id and full name, and shows a wait dialog
 * while the request runs.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.HashMap;

public class SuccessfulApplicationInfoActivity extends BaseActivity {

	private TextView corporationNameView = null;
	private TextView loginAccountView = null;
	private TextView userNameView = null;
	private TextView userPositionView = null;
	/**
	 * Stored by initViews and read again by bindData.
	 */
	private Bundle extras = null;
	private String organizationId;
	private String fullName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successful_application_info);
		initToolbar2();
		// Must stay before bindData, which reads extras and views set here; the launching intent
		// must carry extras, as they are read without a null check.
		initViews();
		bindData();
	}

	private void initViews() {
		extras = getIntent().getExtras();
		organizationId = extras.getString("organizationId");
		fullName = extras.getString("fullName");
		corporationNameView = (TextView) findViewById(R.id.tv_corporation_name);
		loginAccountView = (TextView) findViewById(R.id.tv_login_account);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		userPositionView = (TextView) findViewById(R.id.tv_user_position);

		findViewById(R.id.btn_remind_admin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindAdmin();
			}
		});
	}

	private void remindAdmin() {
		// Both values are required; when either is missing the method only logs and returns, so no
		// dialog or request is made and the user sees no message.
		if (TextUtils.isEmpty(organizationId) || TextUtils.isEmpty(fullName)) {
			Logger.log("SuccessfulApplicationInfoActivity", "公司id和用户名不能为空");
			return;
		}
		// The dialog shown here is dismissed in the onFinish callback below.
		showDialog(getResources().getString(R.string.please_wait));

		HashMap<String, String> params = new HashMap<String, String>();
		// The server names the organization id "tenantId" and the full name "user".
		params.put("tenantId", organizationId);
		params.put("user", fullName);
		PelvaraRestClient.getWithResultCallback(
				SuccessfulApplicationInfoActivity.this,
				"openaccount/noticeadmin",
				params,
				new ResponseCallback<WbgResponse<Void>>()
				{

					@Override
					public void onError(String code, String message) {
						// Shows the message from the error callback as is.
						Toast.makeText(SuccessfulApplicationInfoActivity.this, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(WbgResponse<Void> response) {
						String str = getResources().getString(R.string.remind_admin_success);
						Toast toast = Toast.makeText(SuccessfulApplicationInfoActivity.this, str, Toast.LENGTH_SHORT);
						// Unlike the error toast, the success toast is centred on the screen.
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					@Override
					public void onFinish() {
						dismissDialog();
					}
				}
		);
	}

	/**
	 * Name, job title and organization name fall back to a placeholder when missing or empty; the
	 * login account has no fallback, so a missing value leaves its view blank.
	 */
	private void bindData() {
		if (!TextUtils.isEmpty(extras.getString("fullName"))) {
			userNameView.setText(extras.getString("fullName"));
		} else {
			userNameView.setText("未填写");
		}

		if (!TextUtils.isEmpty(extras.getString("jobTitle"))) {
			userPositionView.setText(extras.getString("jobTitle"));
		} else {
			userPositionView.setText("未填写");
		}

		if (!TextUtils.isEmpty(extras.getString("organizationName"))) {
			corporationNameView.setText(extras.getString("organizationName"));
		} else {
			corporationNameView.setText("未填写");
		}

		loginAccountView.setText(extras.getString("loginAccount"));
	}
}
