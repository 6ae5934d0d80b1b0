/*
 * Starts MQTTService when it receives a broadcast whose action equals its fixed alarm action, and
 * ignores every other broadcast.
 */
package com.pelvara.app.oa.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("crm.weibangong.ai.AlarmReceiver".equals(intent.getAction())) {
			Intent i = new Intent();
			i.setClass(context, MQTTService.class);
			context.startService(i);
		}
	}
}
