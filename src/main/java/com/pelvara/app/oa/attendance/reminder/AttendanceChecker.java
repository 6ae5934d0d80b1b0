/*
 * Decides whether an attendance punch may go ahead and supplies the helpers around that decision.
 * applyCheckMode turns the span's wifi_or_gps code into one of five static check flags.
 * checkAttendanceAllowed then checks network, login, arrangement and the chosen location or Wi-Fi
 * rule, and on each refusal shows a toast or dialog and appends a record to the AttendanceLogger.
 * Location checks go through ensureLocated and isInSite, which read the AttendanceMapController's
 * current point and marker coordinates; Wi-Fi checks go through isInKnownWifi, which compares the
 * connected BSSID with the span's list. Static helpers format time slots, build the request sign
 * key with its timestamp, and fill empty views.
 */
package com.pelvara.app.oa.attendance.reminder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.dialog.SignInResultDialog;
import com.pelvara.app.oa.attendance.activity.AddKaoQinWifiActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.adapter.ArrangementAdapter;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.app.oa.core.dialog.AttendanceInfoDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedDialog;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.HashUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AttendanceChecker implements AttendanceActivity.CancelListener {

    private AttendanceSpan span;
    private AttendanceLogin login;
    private Activity activity;
    private SignInResultDialog infoDialog;
    private AttendanceMapController locationProvider;
    private AttendanceInfoDialog warningDialog;
    private LocationFailedDialog locatingDialog;
    private AttendanceLogger logger;
    /**
     * Millisecond time used by the most recent generateSignKey call; every call overwrites it, so
     * it must be read right after the key it belongs to.
     */
    public static String timestamp;

    /**
     * Shared by all instances; applyCheckMode clears them and sets at most one, and
     * checkAttendanceAllowed reads them, so applyCheckMode must run for the current span before a
     * check.
     */
    public static boolean noPhoneCheck, positionCheck, wifiCheck, gpsCheck, extraCheck;
    /**
     * Set as side effects: matchedMac and matchedWifiName by the first matching AP in
     * isInKnownWifi, siteName by the first site in range in isInSite; a later failed check does
     * not clear them.
     */
    public String matchedMac, matchedWifiName, siteName;

    public AttendanceChecker(AttendanceSpan span, AttendanceLogin login, AttendanceMapController locationProvider, AttendanceLogger logger, Activity activity) {
        this.span = span;
        this.login = login;
        this.activity = activity;
        this.locationProvider = locationProvider;
        this.logger = logger;
    }

    /**
     * Formatting time slots for displaying on UI, one line per slot.
     */
    public static String formatTimeSlots(AttendanceSpan span) {
        SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm");
        StringBuilder time = new StringBuilder();
        if (span != null && span.time_info != null && span.time_info.size() > 0) {
            //获取两个时间和标记类型
            for (int i = 0; i < span.time_info.size(); i++) {
                AttendanceTimeInfo time_info = span.time_info.get(i);
                List<String> interval_type = time_info.getInterval_type();
                // Entries 0, 2, 5 and 7 of interval_type are the day-label keys for start-begin,
                // start-end, stop-begin and stop-end, so a non-empty list must hold at least eight
                // entries. Elastic slots show only the start window; other slots add the stop
                // window after a space.
                if (interval_type != null && interval_type.size() > 0) {
                    String start_type = time_info.getInterval_type().get(0);
                    String stop_type = time_info.getInterval_type().get(5);
                    String start_type2 = time_info.getInterval_type().get(2);
                    String stop_type2 = time_info.getInterval_type().get(7);
                    long timeIn1 = time_info.getStart_begin();
                    long timeIn2 = time_info.getStart_end();
                    long timeOut1 = time_info.getStop_begin();
                    long timeOut2 = time_info.getStop_end();
                    String display;
                    if (time_info.isElastic()) {
                        display = String.format("%s-%s", ArrangementAdapter.getDayLabel(start_type) + dateFmt.format(timeIn1), ArrangementAdapter.getDayLabel(start_type2) + dateFmt.format(timeIn2));
                    } else {
                        display = String.format("%s-%s %s-%s", ArrangementAdapter.getDayLabel(start_type) + dateFmt.format(timeIn1), ArrangementAdapter.getDayLabel(start_type2) + dateFmt.format(timeIn2), ArrangementAdapter.getDayLabel(stop_type) + dateFmt.format(timeOut1), ArrangementAdapter.getDayLabel(stop_type2) + dateFmt.format(timeOut2));
                    }
                    //如果只有一个时间段
                    if (span.time_info.size() == 1) {
                        // Slots are joined with newlines and none after the last, so three slots
                        // give three lines with two newlines. A slot with an empty interval_type
                        // adds nothing, so if it is the last slot the text ends with the previous
                        // slot's newline.
                        time.append(display);
                    } else {
                        //最后一个时间段不换行
                        if (i == span.time_info.size() - 1) {
                            time.append(display);
                        } else
                        //有多个时间段时换行
                        {
                            time.append(display).append("\n");
                        }
                    }
                }
            }

        }
        return time.toString();
    }

    /**
     * Get the mac address of WiFi AP
     *
     * @return the mac address of AP
     */
    public static String getWifiBssid() {
        WifiManager wifi_service = (WifiManager) AppHelper.application.getSystemService(Context.WIFI_SERVICE);
        // The BSSID of the current connection; isInKnownWifi treats a null result as no AP and
        // matches nothing.
        return wifi_service.getConnectionInfo().getBSSID();
    }

    /**
     * Get the SSID of the connected WiFi
     *
     * @return the SSID without quotes, or null if empty
     */
    public static String getWifiSsid() {
        WifiManager wifi_service = (WifiManager) AppHelper.application.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        // Android reports SSIDs wrapped in double quotes, so every quote character is removed; an
        // empty SSID gives null.
        return !TextUtils.isEmpty(wifiinfo.getSSID()) ? wifiinfo.getSSID().replaceAll("\"", "") : null;
    }

    /**
     * key = hash("QIYUKAOQIN" + timestamp + accessToken) 的前16位，转为大写
     *
     * @param login attendanceLogin
     * @return key for API parameter
     */
    public static String generateSignKey(AttendanceLogin login) {
        // refreshTimestamp updates the static timestamp, so the key and the timestamp sent with it
        // must come from the same call. Only a hash longer than 16 characters is kept, cut to its
        // first 16 and upper-cased.
        String prefixText = "QIYUKAOQIN" + refreshTimestamp() + login.getAccess_token();
        String key = HashUtils.hash(prefixText);
        if (!TextUtils.isEmpty(key) && key.length() > 16) {
            key = key.substring(0, 16);
        } else {
            key = null;
        }
        return key.toUpperCase();
    }

    private static String refreshTimestamp() {
        timestamp = String.valueOf(System.currentTimeMillis());
        return timestamp;
    }


    /**
     * 1.判断网络是否正常
     * 2.判断登录是否有问题
     * 3.判断排班是否有问题
     * 4.判断是否无手机打卡
     * 5.判断定位打卡
     * 6.判断wifi打卡
     *
     * @return true 表示不能打卡
     */
    public boolean checkAttendanceAllowed() {
        //1.判断当前网络情况
        if (!NetworkUtils.isNetworkConnected()) {
            // Each refusal below shows its reason to the user, appends it to the logger's buffer
            // as a ';'-ended record, and returns true; false is returned only when every active
            // check passes.
            showToast(activity.getString(R.string.errcode_network_response_timeout));
            logger.appendRecord(activity.getString(R.string.errcode_network_response_timeout));
            return true;
        }
        //2.判断登录是否有问题
        if (null == login || TextUtils.isEmpty(login.getAccess_token()) || TextUtils.isEmpty(login.getCompany_id())) {
            // A missing login, token or company id refuses without any message to the user,
            // leaving only a log record.
            logger.appendRecord("login为空");
            return true;
        }
        //3.判断排班是否有问题
        if (AttendanceActivity.isNoArranged) {
            // Only this dialog passes true for isButt; the other result dialogs pass false.
            showAttendanceDialog("", activity.getString(R.string.kaoqin_no_arrengment), 2, true);
            logger.appendRecord(activity.getString(R.string.kaoqin_no_arrengment));
            return true;
        }
        //定位打卡时先确认已经定位
        if (!positionCheck || !ensureLocated()) {
            //4.是否无手机打卡
            if (noPhoneCheck) {
                // No-phone mode refuses every punch from the phone, before any location or Wi-Fi
                // test.
                showAttendanceDialog("", activity.getString(R.string.kaoqin_no_phone), 2, false);
                logger.appendRecord(activity.getString(R.string.kaoqin_no_phone));
                return true;
            }
            if (gpsCheck) {
                // GPS mode: on mobile data or with no network type (-1) the device must be inside
                // a site; on Wi-Fi a known AP passes by itself and only an unknown AP falls back
                // to the site test. Any other network type passes this mode unchecked.
                if (NetworkUtils.getNetworkType(activity) == ConnectivityManager.TYPE_MOBILE || NetworkUtils.getNetworkType(activity) == -1) {
                    // ensureLocated returns true when there is no fix, so the site test runs only
                    // after a successful fix; without one the method refuses after the dialog
                    // ensureLocated has already shown.
                    if (!ensureLocated()) {
                        if (!isInSite(locationProvider.markerLatitude, locationProvider.markerLongitude)) {
                            showAttendanceDialog("", activity.getString(R.string.kaoqin_no_position), 2, false);
                            logger.appendRecord(activity.getString(R.string.kaoqin_no_position));
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else if (NetworkUtils.getNetworkType(activity) == ConnectivityManager.TYPE_WIFI) {
                    //不在已知WiFi内时按位置判断
                    if (!isInKnownWifi(span)) {
                        if (!ensureLocated()) {
                            if (!isInSite(locationProvider.markerLatitude, locationProvider.markerLongitude)) {
                                showAttendanceDialog("", activity.getString(R.string.kaoqin_no_position), 2, false);
                                logger.appendRecord(activity.getString(R.string.kaoqin_no_position));
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }

            //5.是否位置正确
            if (positionCheck) {
                // Uses the marker coordinates prepared by the ensureLocated call in the enclosing
                // condition, which succeeded for this branch to be reached.
                if (!isInSite(locationProvider.markerLatitude, locationProvider.markerLongitude)) {
                    showAttendanceDialog("", activity.getString(R.string.kaoqin_no_position), 2, false);
                    logger.appendRecord(activity.getString(R.string.kaoqin_no_position));
                    return true;
                }
            }

            //6.判断是否WIFI正确
            if (wifiCheck) {
                // Wi-Fi mode refuses on mobile data or with no network using a short toast, and on
                // an unrecognised AP using a dialog; a match leaves matchedMac and matchedWifiName
                // set.
                if (NetworkUtils.getNetworkType(activity) == ConnectivityManager.TYPE_MOBILE || NetworkUtils.getNetworkType(activity) == -1) {
                    showToast(activity.getString(R.string.kaoqin_no_wifi));
                    logger.appendRecord(activity.getString(R.string.kaoqin_no_wifi));
                    return true;
                } else if (!isInKnownWifi(span)) {
                    showAttendanceDialog("", activity.getString(R.string.kaoqin_no_wifi), 2, false);
                    logger.appendRecord(activity.getString(R.string.kaoqin_no_wifi));
                    return true;
                }
            }

            //是否有启用异常
            if (extraCheck) {
                // Extra mode adds no test of its own and passes like the default path.
                return false;
            }
            return false;
        }
        // Reached only when positionCheck is set and ensureLocated failed; its warning or locating
        // dialog is already on screen.
        return true;
    }

    /**
     * 判断是否在已知WI-FI圈内
     *
     * @return 是否在WI-FI内
     */
    public boolean isInKnownWifi(AttendanceSpan AttendanceSpan) {

        // Only the span is null-checked, so wifi_list must be non-null whenever the span is. The
        // connected BSSID and each stored address both go through
        // AddKaoQinWifiActivity.parseMacAddress before being compared, and the first matching
        // entry wins.
        if (AttendanceSpan != null && !AttendanceSpan.wifi_list.isEmpty()) {
            if (getWifiBssid() != null) {
                for (int i = 0; i < AttendanceSpan.wifi_list.size(); i++) {
                    String mac = AttendanceSpan.wifi_list.get(i).mac_address;
                    String name = AttendanceSpan.wifi_list.get(i).name;
                    if (AddKaoQinWifiActivity.parseMacAddress(getWifiBssid()).equals(AddKaoQinWifiActivity.parseMacAddress(mac))) {
                        matchedMac = mac;
                        matchedWifiName = name;
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * 查看当前时间是否在规定的上班时间范围内
     * 如果有多个时间判断只要在一个时间范围里面就行了
     */
    public boolean isInStartWindow(Date date) {
        if (span != null && span.time_info != null && span.time_info.size() > 0) {
            for (int i = 0; i < span.time_info.size(); i++) {
                // Only each slot's start_begin to start_end window is used; a date inside any one
                // slot's window is enough.
                Date windowStart = DateUtils.parseDate(span.time_info.get(i).getStart_begin());
                Date windowEnd = DateUtils.parseDate(span.time_info.get(i).getStart_end());
                if (isBetween(windowStart, windowEnd, date)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查看当前时间是否在规定的下班时间范围内
     */
    public boolean isInStopWindow(Date date) {
        if (span != null && span.time_info != null && span.time_info.size() > 0) {
            for (int i = 0; i < span.time_info.size(); i++) {
                // Same as isInStartWindow but over each slot's stop_begin to stop_end window.
                long stop_begin = span.time_info.get(i).getStop_begin();
                long stop_end = span.time_info.get(i).getStop_end();
                Date windowStart = DateUtils.parseDate(stop_begin);
                Date windowEnd = DateUtils.parseDate(stop_end);
                if (isBetween(windowStart, windowEnd, date)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines whether the given date is between the range dates
     *
     * @return true if date is between dateFrom and dateTo
     */
    private boolean isBetween(Date dateFrom, Date dateTo, Date date) {
        //如果结束时间小于开始时间 就有可能出现跨天情况
        if (dateFrom.before(dateTo)) {
            //正常的时间

            return !date.before(dateFrom) && !date.after(dateTo);
        } else {
            // When the start is not before the end, the window is treated as crossing midnight, so
            // a date passes if it is at or after the start or at or before the end. With start
            // 22:00 and end 06:00, 23:00 and 05:00 pass while 12:00 fails. Equal start and end
            // also land here, and then every date passes.
            return !date.after(dateTo) || !date.before(dateFrom);

        }
    }

    /**
     * 判断坐标是否在某个考勤地点的允许范围内
     */
    public boolean isInSite(double lat, double lng) {
        // Distance is compared with each site's allow_distance in the units sphereDistance
        // returns. The first site in range sets siteName; a site without coordinates or distance is
        // skipped. An empty or null site list always fails.
        if (span.site_list != null && span.site_list.size() > 0) {
            for (int i = 0; i < span.site_list.size(); i++) {
                if (span.site_list.get(i).latitude == null || span.site_list.get(i).longitude == null
                        || span.site_list.get(i).allow_distance == null) continue;
                double distance = CoordinateUtils.sphereDistance(lat, lng, span.site_list.get(i).latitude, span.site_list.get(i).longitude);
                if (distance <= span.site_list.get(i).allow_distance) {
                    siteName = span.site_list.get(i).name;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 文本提示
     *
     * @param message 文本提示
     */
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示打卡结果对话框
     *
     * @param msg dialog message
     */
    private void showAttendanceDialog(String title, final String msg, int state, boolean isButt) {
        // Each call replaces infoDialog with a new dialog, and state and isButt go straight to
        // SignInResultDialog; nothing is shown when the activity is finishing.
        infoDialog = new SignInResultDialog(activity, title, msg, state, isButt);
        infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // When login.ifShowInfo() is false and the message is a success, not-workday or
                // no-punch message, dismissing the dialog adds a confirming toast; msg is final so
                // the listener can read it.
                if (!login.ifShowInfo() && (msg.contains(AppHelper.getString(R.string.kaoqin_notworkday)) || msg.contains(
                        "打卡成功") || msg.contains(AppHelper.getString(R.string.kaoqin_no_punch)))) {
                    showToast("最新打卡已记录");
                }
            }
        });
        if (!activity.isFinishing()) infoDialog.show();
    }

    @Override
    public void onCancel() {

        // Called through AttendanceActivity.CancelListener; only the warning dialog is cancelled,
        // not the locating or result dialogs.
        if (warningDialog != null) {
            warningDialog.cancel();
        }
    }

    private boolean ensureLocated() {
        // Returns true on failure, not on success. A null currentPoi shows a wait warning;
        // otherwise convertMarkerLocation runs, and a point within 1e-10 of zero in both latitude
        // and longitude counts as a failed fix and shows the locating dialog.
        boolean locateFailed = true;
        if (locationProvider.currentPoi == null) {
            showWarningDialog("还没有定位，请稍后重试");
            logger.appendRecord("还没有定位，请稍后重试");
        } else {
            locationProvider.convertMarkerLocation();
            if (Math.abs(locationProvider.currentPoi.latitude) < 0.0000000001 && Math.abs(locationProvider.currentPoi.longitude) < 0.0000000001) {
                showLocatingDialog();
                logger.appendRecord("定位失败");
            } else {
                locateFailed = false;
            }
        }
        return locateFailed;
    }

    /**
     * 显示警告提示框
     *
     * @param message 提示框文本
     */
    private void showWarningDialog(String message) {
        // Any earlier warning is cancelled before a new one is built, so at most one warning
        // dialog from this instance is open at a time.
        if (warningDialog == null) {
            warningDialog = new AttendanceInfoDialog(activity, R.drawable.ic_exclamation_mark, message);
        } else {
            warningDialog.cancel();
            warningDialog = new AttendanceInfoDialog(activity, R.drawable.ic_exclamation_mark, message);
        }
        warningDialog.showDelayed(0);
    }

    /**
     * 显示定位失败提示框
     */
    private void showLocatingDialog() {
        // One LocationFailedDialog is created on first use and reused for every later failure.
        if (locatingDialog == null) {
            locatingDialog = new LocationFailedDialog(activity);
        }
        if (!activity.isFinishing()) {
            locatingDialog.show();
        }
    }

    public void applyCheckMode() {
        // All five flags are cleared first, so a missing or unknown wifi_or_gps code leaves every
        // check off, and checkAttendanceAllowed then passes once network, login and arrangement
        // are fine.
        noPhoneCheck = positionCheck = wifiCheck = gpsCheck = extraCheck = false;
        if (!TextUtils.isEmpty(span.wifi_or_gps)) {
            int currentState = -1;
            // Code mapping: "1" selects GPS, "2" Wi-Fi, "3" position, "4" no-phone and "5" extra;
            // the numbers in currentState serve only to pick the flag in the second switch.
            switch (span.wifi_or_gps) {
                case "1":
                    currentState = 1;
                    break;
                case "2":
                    currentState = 3;
                    break;
                case "3":
                    currentState = 2;
                    break;
                case "4":
                    currentState = 0;
                    break;
                case "5":
                    currentState = 4;
                    break;
                default:
                    break;
            }
            switch (currentState) {
                case 0:
                    noPhoneCheck = true;
                    break;
                case 1:
                    gpsCheck = true;
                    break;
                case 2:
                    positionCheck = true;
                    break;
                case 3:
                    wifiCheck = true;
                    break;
                case 4:
                    extraCheck = true;
                    break;
            }
        }
    }


    /**
     * Get bluetooth device name
     *
     * @return name of the device
     */

    public static String getDeviceName() {
        // Uses the Bluetooth adapter's name, and falls back to Build.MODEL when the device has no
        // adapter.
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String name;
        if (myDevice == null) {
            name = Build.MODEL;
        } else {
            name = myDevice.getName();
        }
        return name;
    }

    public static void showNetworkErrorView(EmptyView emptyView) {
        if (emptyView != null) {
            // The network-error view gets a 40dp top padding and the generic empty view a 90dp
            // one; the other paddings are kept, and a null view is ignored.
            emptyView.setPadding(emptyView.getPaddingLeft(), AndroidUtils.dipToPx(40.0F), emptyView.getPaddingRight(), emptyView.getPaddingBottom());
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setMessage(R.string.add_kaoqin_wifi_meg5);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示空试图的情况
     */

    public static void showEmptyView(EmptyView emptyView, int resId, String errorMessage) {
        if (emptyView != null) {
            emptyView.setPadding(emptyView.getPaddingLeft(), AndroidUtils.dipToPx(90.0F), emptyView.getPaddingRight(), emptyView.getPaddingBottom());
            emptyView.setImage(resId);
            emptyView.setMessage(errorMessage);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
