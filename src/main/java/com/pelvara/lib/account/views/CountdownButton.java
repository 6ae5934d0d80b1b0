/*
 * A button that, once startCountDown is called, disables itself and counts down once per second,
 * driven by a Handler that posts delayed messages to itself. When the count runs out it re-enables
 * with re-send text.
 */
package com.pelvara.lib.account.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvara.lib.account.R;

public class CountdownButton extends Button {

	private final int FLAG_START_COUNTDOWN = 0;
	private int actionButton = 0;
	private int mMaxCounts = 60;
	private int mDefaultCounts = mMaxCounts;

	/**
	 * Each message decrements the count and reschedules itself while the count is above zero.
	 * Starting from 60, the text shows 59 down to 0. The next message after 0 resets the count to
	 * 60 and re-enables the button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FLAG_START_COUNTDOWN) {
				if (mDefaultCounts > 0) {
					--mDefaultCounts;
					setText(String.format(getResources().getString(
							R.string.countdown), String.valueOf(mDefaultCounts)));
					setEnabled(false);
					actionButton = 1;
					this.sendEmptyMessageDelayed(FLAG_START_COUNTDOWN, 1000);
				} else {
					mDefaultCounts = mMaxCounts;
					setEnabled(true);
					setText(R.string.reSend);
					actionButton = 0;
				}
			}
		}
	};

	public CountdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownButton(Context context) {
		super(context);
	}

	public CountdownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startCountDown() {
		mHandler.sendEmptyMessage(FLAG_START_COUNTDOWN);
	}

	/**
	 * Returns 1 while a countdown is running and 0 otherwise.
	 */
	public int getButtonStatus() {
		return actionButton;
	}
}
