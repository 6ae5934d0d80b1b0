/*
 * Sends a scanned QR result to one of four destinations: a group-chat QR joins or opens a group, a
 * debugger page opens in the hybrid web view, an http/https/qywzk link goes to the URL navigator,
 * and any other text goes to a plain text screen.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatApplyGroupActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.core.schema.UrlNavigator;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.work.activity.ZXingScanTextActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.GroupObj;

import okhttp3.HttpUrl;

public class ZXingScanUtils {
	/**
	 * 处理扫描二维码结果
	 * @param activity
	 * @param scanResult
	 */
	public static void onScanQRCodeSuccess(Activity activity, String scanResult) {
		if (TextUtils.isEmpty(scanResult)) {
			return;
		}
		// Checked first, so any result containing "/chat-QRCode/", even an http link, goes to the
		// group flow.
		if (scanResult.contains("/chat-QRCode/")) {
			joinGroup(activity, scanResult);
		} else if (isDebuggerUrl(scanResult)){
			HybridActivity.runActivity(activity, "调试", scanResult);
		} else if (scanResult.startsWith("http://") || scanResult.startsWith("https://") || scanResult.startsWith("qywzk://")) {
			UrlNavigator.openUrlDefault(scanResult);
		} else {
			ZXingScanTextActivity.runActivity(activity, scanResult);
		}
	}
	
	
	private static boolean isDebuggerUrl(String scanResult) {
		HttpUrl url = HttpUrl.parse(scanResult);
		if (url == null) {
			return false;
		}
		String host = url.host();
		// Needs the host to be developer.example or a subdomain of it, and the encoded path to be
		// exactly "/debugger.html"; a string that cannot be parsed gives false.
		return (host.equals("developer.example") || host.endsWith(".developer.example"))
				&& url.encodedPath().equals("/debugger.html");
	}

	private static void joinGroup(Activity activity, String scanResult) {
		HttpUrl urlEntiry = HttpUrl.parse(scanResult);
		// An unparseable result does nothing at all.
		if (urlEntiry != null) {
			String groupId = urlEntiry.queryParameter("groupId");
			if (GroupObj.isInGroup(groupId, Account.getInstance().getUserId())) {
				ChatMessageActivity.openChatPanel(activity,  GroupObj.fromId(groupId).getFullName(), groupId, "1", 2);
				// Already a member: the chat panel opens, the scanning activity is finished and a
				// toast says so.
				activity.finish();
				AppHelper.showToastRes(R.string.already_in_group);
			} else {
				// Not a member: the apply screen gets the group ID and the part of the result
				// before the first '?', passed through StringUtils.getFileName.
				ChatApplyGroupActivity.runActivity(activity, groupId, "", StringUtils.getFileName(scanResult.split("\\?")[0]));
			}
		}
	}
}
