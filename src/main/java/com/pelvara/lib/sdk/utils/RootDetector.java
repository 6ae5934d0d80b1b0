/*
 * Reports whether the device looks rooted, logging each check. It first looks for
 * /system/app/Superuser.apk and, only if that file is absent, runs ExecShell's check_su_binary
 * command.
 */
package com.pelvara.lib.sdk.utils;

import com.pelvara.lib.sdk.log.Logger;

import java.io.File;
import java.util.ArrayList;

public class RootDetector {

	private static String TAG = RootDetector.class.getName();

	public boolean isRooted() {
		return hasSuperuserApk() || hasSuBinary();
	}

	public boolean hasSuperuserApk() {
		File file = null;
		try {
			file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				Logger.d(TAG, file.getName() + " exist");
				return true;
			}
		} catch (Exception e) {
			Logger.e(TAG, "check file /system/app/Superuser.apk exception");
		}
		Logger.d(TAG, "/system/app/Superuser.apk NOT exist");
		return false;
	}

	public boolean hasSuBinary() {
		ExecShell cmdExec = new ExecShell();
		ArrayList<String> result = cmdExec.executeCommand(ExecShell.SHELL_CMD.check_su_binary);
		Logger.d(TAG, ExecShell.SHELL_CMD.check_su_binary.toString() + ": " + result);
		// Any non-null command result counts as found, including an empty list.
		if (result != null) {
			return true;
		}
		return false;
	}
}
