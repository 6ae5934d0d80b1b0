/*
 * Admin attendance menu screen: its two rows open AttendanceManagerActivity in WiFi mode or in
 * site mode. Everything else forwards to BaseActivity.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

public class AttendanceSettingActivity extends BaseActivity {

    @BindView(R.id.tv_wifi)
    RelativeLayout mTextViewwifi;
    @BindView(R.id.tv_loaction)
    RelativeLayout mTextViewlocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqinsettingmanager);
        // Unlike AttendanceManagerActivity, this binds before initToolbar2. Binding only needs
        // setContentView to have run first.
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("考勤管理");
    }


    @OnClick({R.id.tv_wifi, R.id.tv_loaction})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_wifi:
                AttendanceManagerActivity.startAction(this, AttendanceManagerActivity.ADMIN_WIFI_TYPE);
                break;
            case R.id.tv_loaction:
                AttendanceManagerActivity.startAction(this, AttendanceManagerActivity.SHOW_LOCATION);
                break;
        }
    }
    public static void startAction(Context context){
        context.startActivity(new Intent(context,AttendanceSettingActivity.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The attendance menu is inflated but nothing here makes its items visible or handles
        // them.
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
