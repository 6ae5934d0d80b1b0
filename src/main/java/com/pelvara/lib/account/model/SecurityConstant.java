/*
 * Integer codes for operation results, for switching each verification method off or on, and for
 * the module an action came from, plus a lookup from a module code to its Chinese label.
 */
package com.pelvara.lib.account.model;

public class SecurityConstant {
	
	// 结果
	public static final int ABANDON = 3;
	public static final int FAIL = 2;
	public static final int SUCCESS = 1;

	// close
	public static final int CLOSE_FACE_VERIFY = 50;
	public static final int CLOSE_FINGERPRINT = 20;
	public static final int CLOSE_GESTURE = 30;
	public static final int CLOSE_INDEPENDENT_PWD = 40;
	public static final int CLOSE_SMS = 10;
	
	public static final int MODULE_SOURCE_APPROVAL = 2;
	public static final int MODULE_SOURCE_LOGIN = 1;
	public static final int MODULE_SOURCE_SECURITY_CENTER = 3;

	// open
	public static final int OPEN_FACE_VERIFY = 51;
	public static final int OPEN_FINGERPRINT = 21;
	public static final int OPEN_GESTURE = 31;
	public static final int OPEN_INDEPENDENT_PWD = 41;
	public static final int OPEN_SMS = 11;
	
	public static String source2Moudle(int source) {
		// A source matching no case falls through the switch and returns an empty string, so
		// source 4 gives "".
		String module = "";
		switch (source) {
			case MODULE_SOURCE_LOGIN:
				module = "登录";
				break;
			case MODULE_SOURCE_APPROVAL:
				module = "审批";
				break;
			case MODULE_SOURCE_SECURITY_CENTER:
				module = "安全中心";
				break;
		}
		return module;
	}
}
