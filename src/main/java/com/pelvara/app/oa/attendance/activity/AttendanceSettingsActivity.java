/*
 * Shows and edits the user's attendance reminders: each of the before-work and after-work rows has
 * an on/off switch and a chosen number of minutes. On creation the views are bound, a popup of 24
 * minute options is built, and the current setting is fetched from the server using login data
 * read from NetCacheStore. Switch toggles and popup picks change the shared remindSetting object,
 * and pendingRemindType records which row opened the popup. On back press, if the load succeeded
 * and the setting differs from the snapshot taken at load time, the new values are posted and
 * local alarms are rebuilt.
 */
package com.pelvara.app.oa.attendance.activity;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceAlertSetting;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.reminder.AttendanceAlarmManager;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/***
 * 考勤设置
 */
@DeepLink({"qywzk://kaoqin/remind"})
public class AttendanceSettingsActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    // Also used as the request tag of the load call.
    public static final String TAG = AttendanceSettingsActivity.class.getSimpleName();

    @BindView(R.id.start_work_remind_switch)
    SwitchCompat mBeforeWorkSwitch;
    @BindView(R.id.start_work_remind_layout)
    LinearLayout mBeforeWorkLayout;
    @BindView(R.id.work_remind_text)
    TextView mBeforeWorkText;
    @BindView(R.id.off_work_remind_switch)
    SwitchCompat mAfterWorkSwitch;
    @BindView(R.id.off_work_remind_layout)
    LinearLayout mAfterWorkLayout;
    @BindView(R.id.off_work_remind_text)
    TextView mAfterWorkText;
    @BindView(R.id.container)
    LinearLayout mContainer;

    // Row that opened the minute popup: 0 none, 1 before work, 2 after work; set in onClick, read
    // in onItemClick, reset to 0 when the popup hides.
    private int pendingRemindType = 0;
    private ListPopupWindow minutesPopupWindow;
    // Live setting edited by the UI; null until a load returns data, and every edit is skipped
    // while it is null.
    private AttendanceAlertSetting remindSetting;
    // Snapshot copied from the loaded data, compared with remindSetting in saveRemindSetting to
    // decide whether anything must be posted.
    private AttendanceAlertSetting originalRemindSetting;
    // Set only in the load success callback; it keeps save from running when nothing was loaded.
    public boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_settings);
        initToolbar2();
        // Must run after setContentView, because ButterKnife.bind looks the views up in the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        // Every bound field is null until this call, so it comes before any view use below.
        ButterKnife.bind(this);
        setTitle(getString(R.string.attendance_notification));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBeforeWorkSwitch.setBackgroundColor(Color.TRANSPARENT);
            mAfterWorkSwitch.setBackgroundColor(Color.TRANSPARENT);
        }
        // Listeners are attached before loading, so the setChecked calls in the load callback run
        // onCheckedChanged whenever they change a switch's state, which shows or hides the rows.
        mBeforeWorkSwitch.setOnCheckedChangeListener(this);
        mAfterWorkSwitch.setOnCheckedChangeListener(this);
        mBeforeWorkLayout.setOnClickListener(this);
        mAfterWorkLayout.setOnClickListener(this);
        // Animates the rows appearing and disappearing when a switch changes their visibility.
        mContainer.setLayoutTransition(new LayoutTransition());
        // Placeholder text of 5 minutes until the server values arrive.
        mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), 5));
        mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), 5));
        // The popup is built here, before any row can be clicked.
        initMinutesPopup();
        loadRemindSetting();
    }

    private void initMinutesPopup() {
        // Option i reads (i + 1) * 5, so the 24 options run from 5 to 120 minutes in steps of 5;
        // onItemClick uses the same formula in reverse.
        String[] items = new String[24];//可选的提醒分钟数集合
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf((i + 1) * 5);
        }
        minutesPopupWindow = new ListPopupWindow(this);
        minutesPopupWindow.setHeight(AndroidUtils.dipToPx(250.0F));
        minutesPopupWindow.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item, items));
        minutesPopupWindow.setOnItemClickListener(this);
    }

    /**
     * 获取当前的提醒设置
     */
    private void loadRemindSetting() {
        // Without cached login data there is no access token or company id, so the load stops with
        // a toast and isSuccess stays false.
        AttendanceLogin attendanceLogin = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        if (attendanceLogin == null) {
            showToast("网络异常，无法获取提醒信息");
            return;
        }
        showDialog();
        // The response is cached under the same key the save request uses.
        RequestBuilder requestBuilder = PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/user/getremind")
                .tag(TAG)
                .param("access_token", attendanceLogin.getAccess_token())
                .param("company_id", attendanceLogin.getCompany_id())
                .cacheKey("cachekey_alertsetting")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        requestBuilder.execute(new ResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                remindSetting = response.data;
                // Snapshot taken before any user edit; it is built even when the response carries
                // no data.
                originalRemindSetting = AttendanceAlertSetting.build(remindSetting);
                if (remindSetting != null) {
                    mBeforeWorkSwitch.setChecked(remindSetting.isBeforeWorkRemind());
                    mAfterWorkSwitch.setChecked(remindSetting.isAfterWorkRemind());
                    mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), remindSetting.getBefore_work_minutes()));
                    mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), remindSetting.getAfter_work_minutes()));
                }
                // Set even when the data was null, so save then depends only on isSettingChanged
                // and the login check.
                isSuccess = true;
            }

            @Override
            public void onError(String condition, String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog opened before the request.
                dismissDialog();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.start_work_remind_switch:
                if (isChecked) {
                    mBeforeWorkLayout.setVisibility(View.VISIBLE);
                    if (remindSetting != null) {
                        // Turning a reminder on keeps its current minutes if it was already on,
                        // otherwise it falls back to 5; for example a reminder that was off shows
                        // "5" after being switched on.
                        remindSetting.setBefore_work_minutes(remindSetting.isBeforeWorkRemind() ? remindSetting.getBefore_work_minutes() : 5);
                        mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), remindSetting.getBefore_work_minutes()));
                    }
                } else {
                    mBeforeWorkLayout.setVisibility(View.GONE);
                    if (remindSetting != null) {
                        // Turning the switch off hides the row and records the closed state
                        // through closeStartWorkRemind.
                        remindSetting.closeStartWorkRemind();
                    }
                }
                break;
            case R.id.off_work_remind_switch:
                if (isChecked) {
                    mAfterWorkLayout.setVisibility(View.VISIBLE);
                    if (remindSetting != null) {
                        remindSetting.setAfter_work_minutes(remindSetting.isAfterWorkRemind() ? remindSetting.getAfter_work_minutes() : 5);
                        mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), remindSetting.getAfter_work_minutes()));
                    }
                } else {
                    mAfterWorkLayout.setVisibility(View.GONE);
                    if (remindSetting != null) {
                        remindSetting.closeOffWorkRemind();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_work_remind_layout:
                // The popup is anchored under the clicked row's text, and the row is remembered so
                // onItemClick knows which value to update.
                minutesPopupWindow.setAnchorView(mBeforeWorkText);
                pendingRemindType = 1;
                break;
            case R.id.off_work_remind_layout:
                minutesPopupWindow.setAnchorView(mAfterWorkText);
                pendingRemindType = 2;
                break;
            // Any other view still opens the popup, but a pick then only hides it, because type 0
            // matches no case.
            default:
                pendingRemindType = 0;
                break;
        }
        showMinutePicker();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Same formula as the option labels; for example position 2 gives 15 minutes.
        int minutes = (position + 1) * 5;
        switch (pendingRemindType) {
            case 1:
                mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), minutes));
                if (remindSetting != null) {
                    remindSetting.setBefore_work_minutes(minutes);
                }
                break;
            case 2:
                mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), minutes));
                if (remindSetting != null) {
                    remindSetting.setAfter_work_minutes(minutes);
                }
                break;
        }
        // Hiding also resets pendingRemindType, so a later pick cannot update the wrong row.
        hideMinutePicker();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saving happens only on the back-press path; leaving the screen any other way posts
        // nothing.
        saveRemindSetting();
    }

    private void saveRemindSetting() {
        // Three guards: the load must have succeeded, the setting must have changed, and login
        // data must be cached.
        if (!isSuccess) {
            return;
        }
        if (!AttendanceAlertSetting.isSettingChanged(remindSetting, originalRemindSetting)) {
            return;
        }
        AttendanceLogin attendanceLogin = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
        if (attendanceLogin == null) {
            return;
        }
        RequestBuilder requestBuilder = PelvaraRestClient.getBuilder(AttendanceApi.getHostUrl() + "api/user/changeremind");
        requestBuilder.param("company_id", attendanceLogin.getCompany_id())
                .param("access_token", attendanceLogin.getAccess_token())
                .param("before_work", String.valueOf(remindSetting.getBefore_work()))
                .param("after_work", String.valueOf(remindSetting.getAfter_work()))
                .cacheKey("cachekey_alertsetting")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        requestBuilder.execute(new ResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                showToast("提醒设置更新成功");
                // After a successful save, the local alarms are rebuilt so reminders follow the
                // new setting.
                AttendanceAlarmManager.getInstance().rebuildAlarms();
            }

            @Override
            public void onError(String condition, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 显示时间选项
     */
    private void showMinutePicker() {
        // Skips showing while the activity is finishing, and avoids calling show again while the
        // popup is already open.
        if (!isFinishing() && !minutesPopupWindow.isShowing()) {
            minutesPopupWindow.show();
            // The list view is set up only after show(), since ListPopupWindow creates it when
            // shown.
            minutesPopupWindow.getListView().setScrollbarFadingEnabled(false);
            minutesPopupWindow.getListView().setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * 隐藏时间选项
     */
    private void hideMinutePicker() {
        // pendingRemindType is reset only when the popup was actually showing.
        if (minutesPopupWindow.isShowing()) {
            pendingRemindType = 0;
            minutesPopupWindow.dismiss();
        }
    }
}
