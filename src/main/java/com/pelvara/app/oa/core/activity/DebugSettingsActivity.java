/*
 * Debug screen whose switches are bound by ButterKnife. One switch stores the show-upgrade-dialog
 * setting as "1" or "0" in AppConfig. Four others choose a location provider by writing the static
 * enabled flags of BaiduLocator, AMapLocator and TencentLocator. initSwitches sets every
 * switch from the current state before attaching its listener, so the initial setChecked calls
 * write nothing. A click handler opens DebugMainActivity.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.debug.DebugMainActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.AMapLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.BaiduLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.TencentLocator;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppConfig;

/**
 * Debug设置界面
 */
public class DebugSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Listener is this activity's own onCheckedChanged, attached in initSwitches.
     */
    @BindView(R.id.sc_show_upgrade_dialog)
    SwitchCompat mSCShowUpgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        initToolbar2();
        setTitle("Debug设置");
        // Must follow setContentView so the ids exist, and must come before initSwitches,
        // which reads the bound fields.
        ButterKnife.bind(this);
        initSwitches();
    }

    private void initSwitches() {

        String showDialog = AppConfig.getString("com.pelvara.oa.show_upgrade_dialog_ondebug");
        // Only the exact string "1" turns the switch on; null or any other value leaves it off.
        mSCShowUpgradeDialog.setChecked(TextUtils.equals("1", showDialog));
        mSCShowUpgradeDialog.setOnCheckedChangeListener(this);

        // The normal-map switch is shown on only when none of the three providers is enabled.
        mNomalMapSC.setChecked(!BaiduLocator.enabled && !AMapLocator.enabled && !TencentLocator.enabled);
        mBDLocationSC.setChecked(BaiduLocator.enabled);
        mAMapLocationSC.setChecked(AMapLocator.enabled);
        mTencentLocationSC.setChecked(TencentLocator.enabled);
        // Each listener ignores isChecked and writes the same flags whether its switch is turned
        // on or off. The sets grow step by step: normal clears all three, Baidu sets Baidu only,
        // AMap sets Baidu and AMap, and Tencent sets all three.
        mNomalMapSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaiduLocator.enabled = false;
                AMapLocator.enabled = false;
                TencentLocator.enabled = false;
            }
        });
        mBDLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaiduLocator.enabled = true;
                AMapLocator.enabled = false;
                TencentLocator.enabled = false;
            }
        });
        mAMapLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaiduLocator.enabled = true;
                AMapLocator.enabled = true;
                TencentLocator.enabled = false;
            }
        });
        mTencentLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaiduLocator.enabled = true;
                AMapLocator.enabled = true;
                TencentLocator.enabled = true;
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; the View is not used.
     */
    public void startUIDebugActivity(View v) {
        Intent intent = new Intent(this, DebugMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shared listener that acts only on the upgrade switch; other ids fall through with no
        // effect.
        switch (buttonView.getId()) {
            case R.id.sc_show_upgrade_dialog:
                AppConfig.putString("com.pelvara.oa.show_upgrade_dialog_ondebug", isChecked ? "1" : "0");
                break;
        }
    }
    /**
     * Declared after the methods but bound like the others; their position in the class does not
     * matter to the binding.
     */
    @BindView(R.id.nmap_btn)
    SwitchCompat mNomalMapSC;
    @BindView(R.id.bmap_btn)
    SwitchCompat mBDLocationSC;
    @BindView(R.id.amap_btn)
    SwitchCompat mAMapLocationSC;
    @BindView(R.id.tmap_btn)
    SwitchCompat mTencentLocationSC;
}
