/*
 * Shows a blocking notice to users of a free or unverified company account and lets them act on
 * it. The server-supplied tip's type string picks one of two layouts in onCreate: the two customer
 * types get a layout with a "remind admin" button, and every admin type gets a layout with buy,
 * apply and authenticate buttons. refreshView then fills the texts and picks the button
 * arrangement. Clicks either start a network request, switch company, log out or open a purchase
 * web dialog. A successful apply is stored as a per-user timestamp, so reopening within 48 hours
 * shows the button already marked as applied.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.GoToWebDialog;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class FreeUserTipDialog extends Dialog implements View.OnClickListener {
	private ServerConfig.FreeUserTip tip;
	private TextView superNote1;
	private TextView superNote2;
	
	private TextView constumNote1;
	private TextView constumNote2;
	
	private TextView bottomTipText;
	/**
	 * Per-user preferences file, named with the current user ID; it holds the "freeUserApply" time
	 * in epoch seconds as a string.
	 */
	private SharedPreferences preferences;

	/**
	 * Constant names must match tip.tipType exactly, because onCreate converts the string with
	 * valueOf, which throws for an unknown value.
	 */
	public enum FreeUserTipType {
		admin_1,
		admin_15_un,
		admin_15_reject,
		admin_30,
		admin_apply,
		admin_reject_apply,
		admin_un_apply,
		customer_15,
		customer_30,
	}
	
	private TextView logoutButton;
	
	private Activity activity;
	
	/**
	 * Runs 60 seconds after a successful request: 1000 sets the remind button's success label and
	 * keeps it disabled, and 1003 does the same for the second buy button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				((TextView) findViewById(R.id.constum_remind_btn)).setText(R.string.remind_success);
				findViewById(R.id.constum_remind_btn).setEnabled(false);
				break;
			case 1003:
				((TextView) findViewById(R.id.super_go_to_buy_2)).setText(R.string.replyfor_buy_success);
				findViewById(R.id.super_go_to_buy_2).setEnabled(false);
				break;
			default:
				break;
			}
		}
	};
	
	public FreeUserTipDialog(Context context, ServerConfig.FreeUserTip tip) {
		super(context, R.style.Theme_at_her);
		// The context must be an Activity, or this cast throws; the activity is kept for finishing
		// checks, screen width, toasts and account actions.
		this.activity = (Activity) context;
		this.tip = tip;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		// tipType has to be set before refreshView and markApplied, which both branch on it.
		tipType = FreeUserTipType.valueOf(tip.tipType);
		preferences = WbgApplicationLike.getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
		// The two customer types use the customer layout, so the super* fields and bottomTipText
		// stay null for them; every other type uses the admin layout.
		if (tipType.equals(FreeUserTipType.customer_15) || tipType.equals(FreeUserTipType.customer_30)) {
			setContentView(R.layout.authenticate_constomer_first_layout);
			
			constumNote1 = (TextView) findViewById(R.id.constum_note_1);
			constumNote2 = (TextView) findViewById(R.id.constum_note_2);
			
			findViewById(R.id.constum_remind_btn).setOnClickListener(this);
			findViewById(R.id.super_change_company).setOnClickListener(this);
		} else {
			setContentView(R.layout.authenticate_super_first_login_layout);
			superNote1 = (TextView) findViewById(R.id.super_note_1);
			superNote2 = (TextView) findViewById(R.id.super_note_2);
			bottomTipText = (TextView) findViewById(R.id.bottom_tip_text);
			findViewById(R.id.super_to_buy_btn).setOnClickListener(this);

			findViewById(R.id.super_change_company).setOnClickListener(this);
			findViewById(R.id.super_go_to_buy_2).setOnClickListener(this);
			findViewById(R.id.authenticate_now).setOnClickListener(this);

			findViewById(R.id.dialog_close_btn).setOnClickListener(this);
		}
		Window w = getWindow();
		w.setWindowAnimations(0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The dialog is 70% of the screen width, e.g. 1080 px wide gives (int) 756.0 = 756 px.
		lp.width = (int) (AndroidUtils.getScreenWidth(activity) * 0.7);
		w.setAttributes(lp);
		setCancelable(false);
		// Found after the branch, so both layouts must contain logout_btn.
		logoutButton = (TextView) findViewById(R.id.logout_btn);
		logoutButton.setOnClickListener(this);
		
		refreshView();
		String nowString = String.valueOf(System.currentTimeMillis() / 1000L);
		String applyTime = preferences.getString("freeUserApply", "-1");
		// "-1" is the default for "never applied". Whole elapsed days are counted, e.g. 30 hours =
		// 108000 s, and 108000 / 86400 = 1 < 2, so the applied state is restored; from 48 hours
		// on, the count reaches 2 and it is not.
		if (!applyTime.equals("-1")) {
			if ((int) ((Long.valueOf(nowString) - Long.valueOf(applyTime)) / 60L / 60L / 24L) < 2) { // 48小时内
				markApplied();
			}
		}
	}

	private FreeUserTipType tipType;
	/**
	 * Only ever set to true in refreshView, so once true it stays true for later refreshView calls
	 * on this dialog.
	 */
	private boolean hasMultipleCompanies;

	/**
	 * 0 两个按钮 1 单个按钮
	 * @param style
	 */
	private void updateButtons(int style) {
		// Style 0 shows the two-button row and hides the single buy button; any other value does
		// the reverse.
		if (style == 0) {
			findViewById(R.id.two_btn_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.super_to_buy_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.two_btn_layout).setVisibility(View.GONE);
			findViewById(R.id.super_to_buy_btn).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only touches the admin layout's second note, so it must only run for admin tip types.
	 */
	private void fillNoteContent() {
		superNote2.setText(tip.content);
	}
	
	public void refreshView() {
		int size = Account.getInstance().getCompanySize();
		if (size > 1) {
			hasMultipleCompanies = true;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With the change-company button visible, logout is pushed to the right edge; without it,
		// logout is centered. -1 is RelativeLayout.TRUE.
		if (hasMultipleCompanies) {
			findViewById(R.id.super_change_company).setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			logoutButton.setLayoutParams(params);
		} else {
			findViewById(R.id.super_change_company).setVisibility(View.GONE);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			logoutButton.setLayoutParams(params);
		}
		
		// Admin cases fill the admin notes and choose one or two buttons. admin_1 also shows the
		// close button. The three apply-related types show the bottom tip, and admin_apply
		// disables its single buy button. Customer cases fill only the customer notes.
		switch (tipType) {
		case admin_1:
			updateButtons(0);
			superNote1.setText(tip.title);
			fillNoteContent();
			findViewById(R.id.dialog_close_btn).setVisibility(View.VISIBLE);
			break;
		case admin_15_un:
			updateButtons(0);
			superNote1.setText(tip.title);
			fillNoteContent();
			break;
		case admin_15_reject:
			updateButtons(0);
			superNote1.setText(tip.title);
			fillNoteContent();
			break;
		case admin_30:
			updateButtons(1);
			superNote1.setText(tip.title);
			fillNoteContent();
			break;
		case admin_apply:
			superNote1.setText(tip.title);
			fillNoteContent();
			bottomTipText.setVisibility(View.VISIBLE);
			updateButtons(1);
			findViewById(R.id.super_to_buy_btn).setEnabled(false);
			break;
		case admin_reject_apply:
			superNote1.setText(tip.title);
			fillNoteContent();
			bottomTipText.setVisibility(View.VISIBLE);
			updateButtons(0);
			break;
		case admin_un_apply:
			superNote1.setText(tip.title);
			fillNoteContent();
			bottomTipText.setVisibility(View.VISIBLE);
			updateButtons(0);
			break;
		case customer_15:
			constumNote1.setText(tip.title);
			constumNote2.setText(tip.content);
			break;
		case customer_30:
			constumNote1.setText(tip.title);
			constumNote2.setText(tip.content);
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// Skips showing while the activity is finishing, and also skips a second show while
		// already visible.
		if (activity.isFinishing() == false && isShowing() == false) {
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		if (activity.isFinishing() == false) {
			super.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.constum_remind_btn: // 提醒管理员
			sendRemindNotice();
			break;
		case R.id.super_change_company:
			if (hasMultipleCompanies) {
				Account.doExchangeCompany(activity);
			}
			break;
		// The dialog is dismissed before the logout call is posted to the UI thread.
		case R.id.logout_btn:
			if (isShowing()) {
				dismiss();
			}
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Account.doLogout(activity);
				}
			});
			break;
		case R.id.dialog_close_btn:
			dismiss();
			break;
		case R.id.authenticate_now:
			showPurchaseDialog();
			break;
		// Both buy buttons send the same apply request; which one is visible depends on
		// updateButtons.
		case R.id.super_go_to_buy_2:
			applyForFreeUser();
			break;
		case R.id.super_to_buy_btn:
			applyForFreeUser();
			break;
		}
	}
	
	private void applyForFreeUser() {
		// The request is tagged with the activity. Only the success callback is handled here: it
		// reveals the bottom tip, marks the apply as done and stores the time, then queues message
		// 1003.
		PelvaraRestClient.getBuilder("freeregister/apply").tag(activity).execute(
				new ResponseCallback<WbgResponse<Void>>() {
					
					@Override
					public void onSuccess(WbgResponse<Void> response) {
						bottomTipText.setVisibility(View.VISIBLE);
						markApplied();
						handler.sendEmptyMessageDelayed(1003, 60000L);
						Toast.makeText(activity, R.string.replyfor_buy_success_tip, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void markApplied() {
		// admin_30 uses the single buy button, so that is the one relabelled and disabled; every
		// other type uses the two-button row and its second button.
		if (tipType.equals(FreeUserTipType.admin_30)) {
			updateButtons(1);
			((TextView) findViewById(R.id.super_to_buy_btn)).setText(R.string.replyfor_buy_success);
			findViewById(R.id.super_to_buy_btn).setEnabled(false);
		} else {
			updateButtons(0);
			((TextView) findViewById(R.id.super_go_to_buy_2)).setText(R.string.replyfor_buy_success);
			findViewById(R.id.super_go_to_buy_2).setEnabled(false);
		}
		// Stores the current time in seconds, the value that onCreate later compares against to
		// decide on the 48-hour window.
		String nowString = String.valueOf(System.currentTimeMillis() / 1000L);
		preferences.edit().putString("freeUserApply", nowString).apply();
	}
	
	private void sendRemindNotice() {
		// Used from the customer layout. On success, the remind button is relabelled and disabled
		// at once, and message 1000 re-applies that state after 60 seconds.
		PelvaraRestClient.getBuilder("freeregister/notice").tag(getContext()).execute(
				new ResponseCallback<WbgResponse<Void>>() {

			@Override
			public void onSuccess(WbgResponse<Void> response) {
				Toast.makeText(activity, R.string.remind_superman_success_tip, Toast.LENGTH_SHORT).show();
				((TextView) findViewById(R.id.constum_remind_btn)).setText(R.string.remind_success);
				findViewById(R.id.constum_remind_btn).setEnabled(false);
				handler.sendEmptyMessageDelayed(1000, 60000L);
			}
		});
	}

	private void showPurchaseDialog() {
		GoToWebDialog dialog = new GoToWebDialog(activity);
		dialog.show();
	}
}
