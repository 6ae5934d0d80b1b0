/*
 * Lets a user register the WiFi network the device is on as an attendance network. onCreate reads
 * the cached attendance login and shows the current network through showCurrentWifi, which enables
 * the add button only when a BSSID is known. A click posts the SSID and normalised MAC with the
 * login's token and company to api/wifi/add. The activity closes on success; on failure it stays
 * open with the button enabled again. parseMacAddress is static so other code can compare
 * addresses in the same form.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.reminder.AttendanceChecker;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 添加考勤WiFi: shows the WiFi the device is connected to and adds it to the company's attendance
 * WiFi list, so that punching in over it counts.
 */
public class AddKaoQinWifiActivity extends BaseActivity implements View.OnClickListener {

    private AttendanceLogin login;
    private TextView nameText;
    private TextView macText;
    private TextView addButton;
    private String ssid;
    private String bssid;

    public static void startActivityAction(Activity activity) {
        activity.startActivity(new Intent(activity, AddKaoQinWifiActivity.class));
    }

    /**
     * A MAC address in one form: lower case, two hex digits a group, groups joined by ":"; for
     * example "A:B:C:D:E:F" and "0a-0b-0c-0d-0e-0f" both give "0a:0b:0c:0d:0e:0f". Null gives "".
     */
    public static String parseMacAddress(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // Lower-cases first, then splits on ":" or "-". For example " AB-c-12 " becomes "ab", "c",
        // "12" and then "ab:0c:12". Groups longer than two digits are kept as they are, and an
        // empty group between doubled separators stays empty.
        String[] groups = mac.trim().toLowerCase(Locale.US).split("[:\\-]");
        StringBuilder builder = new StringBuilder();
        for (String group : groups) {
            // A separator goes before every group except the first.
            if (builder.length() > 0) {
                builder.append(':');
            }
            // Only one-digit groups get a leading zero.
            if (group.length() == 1) {
                builder.append('0');
            }
            builder.append(group);
        }
        return builder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_kaoqin_wifi);
        initToolbar2();
        setTitle("添加考勤WiFi");
        nameText = (TextView) findViewById(R.id.tv_wifi_name);
        macText = (TextView) findViewById(R.id.tv_wifi_mac);
        addButton = (TextView) findViewById(R.id.tv_add_wifi);
        addButton.setOnClickListener(this);
        // If nothing usable is cached here, login is null and addWifi stops with a toast instead
        // of sending.
        login = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        showCurrentWifi();
    }

    private void showCurrentWifi() {
        // SSID and BSSID are read only when the active network is WiFi; otherwise both stay null
        // and the not-connected state below is shown.
        if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            ssid = AttendanceChecker.getWifiSsid();
            bssid = AttendanceChecker.getWifiBssid();
        }
        // The decision rests on the BSSID alone, so a network with a BSSID but an empty SSID can
        // still be added.
        if (TextUtils.isEmpty(bssid)) {
            nameText.setText("未连接WiFi");
            macText.setText("");
            addButton.setEnabled(false);
            addButton.setBackgroundResource(R.drawable.add_kaoqin_wifi_disable_bg);
        } else {
            nameText.setText(ssid);
            macText.setText(parseMacAddress(bssid));
            addButton.setEnabled(true);
            addButton.setBackgroundResource(R.drawable.add_wifi_button_bg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_wifi) {
            addWifi();
        }
    }

    private void addWifi() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.network_error_hint));
            return;
        }
        if (login == null) {
            showToast("token为空");
            return;
        }
        // The button is disabled while the request runs so that repeated taps do not post the same
        // network twice; onError enables it again, and onSuccess closes the screen instead.
        addButton.setEnabled(false);
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", login.getAccess_token());
        map.put("company_id", login.getCompany_id());
        map.put("name", ssid);
        // The MAC is sent in the same normalised form the screen displays.
        map.put("mac_address", parseMacAddress(bssid));
        PelvaraRestClient.postBuilder(AttendanceApi.buildUrl("api/wifi/add"))
                .params(map).tag(this)
                .execute(new ResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> response) {
                        super.onSuccess(response);
                        dismissDialog();
                        showToast("操作成功");
                        finish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        dismissDialog();
                        addButton.setEnabled(true);
                        // A fixed failure text is used when the server sends no message.
                        showToast(TextUtils.isEmpty(message) ? "操作失败" : message);
                    }
                });
    }
}
