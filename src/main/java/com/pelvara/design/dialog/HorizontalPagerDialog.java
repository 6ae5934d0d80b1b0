/*
 * Shows pages from a caller-supplied PagerAdapter in a centered, non-cancelable dialog with a dot
 * indicator and a close icon. setAdapter only stores the adapter, and onCreate attaches it on
 * first show, so the adapter must be set before then. onCreate also wires the pager and the
 * indicator to each other.
 */
package com.pelvara.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.design.R;

public class HorizontalPagerDialog extends Dialog implements View.OnClickListener {

	private PagerAdapter adapter;
	private ImageView closeIcon;
	private MyViewPager pager; // 页面

	public HorizontalPagerDialog(@NonNull Context context) {
		this(context, R.style.Theme_PagerDialog);
	}

	protected HorizontalPagerDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, R.style.Theme_PagerDialog);
		initWindow();
	}

	private void initWindow() {
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		setContentView(R.layout.horizontal_pager_dialog);
		this.pager = (MyViewPager) findViewById(R.id.view_pager);
		final CirclePagerIndicator circleIndicator = (CirclePagerIndicator) findViewById(R.id.indicator);
		pager.setIndicator(circleIndicator);
		circleIndicator.setViewPager(pager);
		// Pager size follows screen width: on a 1080-pixel-wide screen it is 756 by 907 pixels,
		// the cast truncating 907.2.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int)(width * 0.7), (int)(width * 0.84));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pager.setLayoutParams(params);

		// Without an adapter the pager stays empty and the indicator gets no circle count.
		if (adapter != null) {
			pager.setAdapter(adapter);
			// set indicator
			circleIndicator.setCircleCount(adapter.getCount());
		}
		closeIcon = (ImageView) findViewById(R.id.close_icon);
		closeIcon.setOnClickListener(this);

		// Back key and outside touches cannot cancel, so the close icon's click handler is what
		// dismisses the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setAdapter(@NonNull PagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_icon) {
			dismiss();
		}
	}
}
