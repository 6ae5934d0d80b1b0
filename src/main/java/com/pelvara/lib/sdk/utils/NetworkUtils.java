/*
 * Asks the platform ConnectivityManager and TelephonyManager about the active or a given network
 * and reduces the answer to booleans or small integer codes. It also reads a hardware address from
 * sysfs. isNetworkConnected uses AppHelper.application, while the other network methods take a
 * Context. getNetworkClass passes the telephony type through toNetworkGeneration but returns 5 for
 * Wi-Fi directly. Service errors are logged or printed and become false, null, -1 or 0.
 */
package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.pelvara.lib.sdk.log.Logger;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * @Description: 网络工具类
 */
public class NetworkUtils {
	/**
	 * @return true if we have an Internet connection.
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo activeNetwork = null;
		// Any exception while getting the service or network info is logged and reported as not
		// connected.
		try {
			ConnectivityManager cm = (ConnectivityManager) AppHelper.application.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetwork = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			Logger.printException(e);
		}
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo;
		// The result is the ConnectivityManager TYPE_WIFI or TYPE_MOBILE constant. It is -1 for a
		// missing manager, an error, no available network, or any other type. Only isAvailable is
		// checked here, not isConnected.
		int netState = -1;
		if (cMgr == null) {
			return netState;
		} else { // 检查上网类型
			try {
				networkInfo = cMgr.getActiveNetworkInfo();
			} catch (Exception e) {
				Logger.printException(e);
				return netState;
			}

			if (networkInfo != null && networkInfo.isAvailable()) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netState = ConnectivityManager.TYPE_WIFI;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					netState = ConnectivityManager.TYPE_MOBILE;
				}
				return netState;
			}
			return netState;
		}
	}

	/**
	 * Check if there is any connectivity to a Wifi network
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Check if there is any connectivity to a mobile network
	 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
		return (networkInfo != null && networkInfo.isConnected());
	}

	public static int toNetworkGeneration(int networkType) {
		// Groups map to 1, 2 and 3 as the case comments label them (2g, 3g, 4g). Every unlisted
		// value, including the -1 and 0 passed by getNetworkClass, falls through to 0.
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_EDGE:// 2g
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case 16:
				return 1;
			case TelephonyManager.NETWORK_TYPE_UMTS://3g
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return 2;
			case TelephonyManager.NETWORK_TYPE_LTE://4g
			case 18:
				return 3;
		}
		return 0;
	}

	public static int getNetworkClass(Context context) {
		// -1 remains when no connected network exists. Other connection types and exceptions set
		// 0. Both reach toNetworkGeneration and map to 0.
		int networkType = -1;
		try {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (network != null && network.isAvailable() && network.isConnected()) {
				int type = network.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					// Wi-Fi returns 5 directly, outside toNetworkGeneration's 0 to 3 range.
					return 5;
				}

				else if (type == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					networkType = telephonyManager.getNetworkType();
				} else {
					networkType = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			networkType = 0;
		}
		return toNetworkGeneration(networkType);
	}

	/**
	 * Check if there is connect to a network
	 * currently
	 */
	@Nullable
	public static NetworkInfo getNetworkInfo(Context context, int networkType) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = null;
		// A null manager makes the call throw inside the try, so the result is null.
		try {
			netInfo = cm.getNetworkInfo(networkType);
		} catch (Exception e) {
			Logger.printException(e);
		}

		return netInfo;
	}

	/**
	 * 获取Mac地址
	 */
	public static String getMacAddress() {
		String macSerial = "";
		String str = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			// Reads the wlan0 address file through a shell cat process and keeps only the first
			// line, trimmed.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			// The loop ends after the first non-null line, or when readLine returns null at end of
			// stream.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closes the reader and destroys the process on both success and failure.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					Logger.printException(e);
				}
			}
			if (pp != null) {
				pp.destroy();
			}
		}
		if ("".equals(macSerial)) {
			try {
				// Falls back to eth0 only when wlan0 gave nothing. The first 17 characters fit a
				// colon-separated six-byte address such as "00:11:22:33:44:55". Shorter or
				// unreadable content is logged and gives "".
				macSerial = FileUtils.readFile("/sys/class/net/eth0/address").substring(0, 17).toLowerCase();
			} catch (Exception e) {
				Logger.printException(e);
				macSerial = "";
			}
		}
		return macSerial;
	}
}
