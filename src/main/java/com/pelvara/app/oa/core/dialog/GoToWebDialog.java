/*
 * Tells the user, in a centered dialog 70 percent of the screen wide, to finish enterprise
 * authentication from a desktop browser, with the admin address highlighted; the dialog closes
 * when the confirm button is tapped.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class GoToWebDialog extends Dialog {

	public GoToWebDialog(Context context) {
		super(context, R.style.Theme_at_her);

		// Animation
		Window window = getWindow();
		// Passing 0 sets no window animation resource, so the dialog appears without a transition.
		window.setWindowAnimations(0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity     = Gravity.CENTER;
		lp.width       = (int) (0.7 * AndroidUtils.getScreenWidth(context));
		window.setAttributes(lp);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.authenticate_go_to_web_layout);
		// This runs after setCanceledOnTouchOutside, so back presses and outside touches both have
		// no effect.
		setCancelable(false);
		TextView goToWebNote = (TextView) findViewById(R.id.go_to_web_note);
		// The third argument is the part of the message that highlightMatches marks.
		goToWebNote.setText(StringUtils.highlightMatches(0xFF289BF0, "请使用电脑网页访问【管理后台】www.workspace.example/admin完成企业认证", "www.workspace.example/admin"));
		
		View confirm = findViewById(R.id.confirm_btn);
		confirm.setOnClickListener(new SafeClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				dismiss();
				
			}
		});
	}
}
