/*
 * Shows a centered, full-width confirmation dialog whose message comes from the
 * sign_outside_out_time string. Confirm passes the clicked view to OnConfirmListener, and cancel
 * dismisses. The layout, window animation and text styling are applied in onCreate, so they take
 * effect when the dialog is first shown.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class ReconfirmDialog extends Dialog implements View.OnClickListener {
	private OnConfirmListener confirmListener;

	public ReconfirmDialog(Context context, OnConfirmListener confirmListener) {
		super(context, R.style.Theme_at_her);

		// Confirm clicks call this listener without a null check, so callers must pass one.
		this.confirmListener = confirmListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_reconfirm_dialog_layout);

		Window win = getWindow();
		win.setWindowAnimations(R.style.Theme_animation);

		// Changes to the window attributes take effect only when passed back through
		// setAttributes.
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		win.setAttributes(lp);

		TextView confirmTV = (TextView) findViewById(R.id.task_reconfirm_confirm);
		// setTextSize with a bare number uses scaled pixels, so 18 and 14 follow the user's
		// font-size setting.
		setViewTextSize(confirmTV, 18);
		setViewTextColor(confirmTV, Color.BLACK);
		confirmTV.setOnClickListener(this);

		TextView cancleTV = (TextView) findViewById(R.id.task_reconfirm_cancle);
		setViewTextSize(cancleTV, 18);
		setViewTextColor(cancleTV, Color.BLACK);
		cancleTV.setOnClickListener(this);

		TextView contentTV = (TextView) findViewById(R.id.task_reconfirm_title);
		contentTV.setText(R.string.sign_outside_out_time);
		setViewTextSize(contentTV, 14);
		setViewTextColor(contentTV, getContext().getResources().getColor(R.color.color_333333));
		contentTV.setGravity(Gravity.CENTER_VERTICAL);
	}

	private void setViewTextSize(TextView textView, int value) {
		textView.setTextSize(value);
	}

	private void setViewTextColor(TextView textView, int color) {
		textView.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_reconfirm_confirm:
			// Confirm does not dismiss the dialog; the listener must close it if needed.
			confirmListener.onConfirm(v);
			break;
		case R.id.task_reconfirm_cancle:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnConfirmListener {
		public void onConfirm(View v);
	}
}
