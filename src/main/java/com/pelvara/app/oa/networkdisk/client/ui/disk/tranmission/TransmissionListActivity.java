/*
 * Hosts an upload list and a download list under two tabs. Each fragment is created on its first
 * selection and afterwards shown or hidden by tag. Callers open the activity through
 * startActivity, startActivityForResult or getIntent, passing a disk id under "key" and the
 * starting tab under "tab". onCreate selects that tab, clamping out-of-range values to 0, and the
 * tab callbacks swap the fragments. Leaving from the upload tab sets a result, and when the intent
 * has share_form_other_app set to true, OAActivity is opened as this activity finishes.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;

public class TransmissionListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.layout_content)
    FrameLayout mLayoutContent;

    /**
     * @param tab 0：上传 1：下载
     */
    public static void startActivity(Context context, String diskId, int tab) {
        Intent intent = new Intent(context, TransmissionListActivity.class);
        intent.putExtra("key", diskId);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as startActivity and reports back under requestCode.
     */
    public static void startActivityForResult(Activity activity, String diskId, int tab, int requestCode) {
        Intent intent = new Intent(activity, TransmissionListActivity.class);
        intent.putExtra("key", diskId);
        intent.putExtra("tab", tab);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent getIntent(Context context, String diskId, int tab) {
        // Builds the intent without starting it, for callers that launch it themselves.
        Intent intent = new Intent(context, TransmissionListActivity.class);
        intent.putExtra("key", diskId);
        intent.putExtra("tab", tab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmission_list);
        ButterKnife.bind(this);
        initToolbar2();
        mTabLayout.addOnTabSelectedListener(this);
        // The listener is added before selecting, so the initial selection reaches selected and
        // the first fragment is built.
        selectTab(getIntent().getIntExtra("tab", 0));
    }

    private void selectTab(int tab) {
        // Example: with two tabs, a tab of 2 or -1 falls back to 0.
        if (tab > mTabLayout.getTabCount() - 1 || tab < 0) {
            tab = 0;
        }
        TabLayout.Tab tabAt = mTabLayout.getTabAt(tab);
        if (tabAt != null) {
            tabAt.select();
        }
    }

    public void selected(TabLayout.Tab tab) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Fragments are found by tag instead of being held in fields, so fragments restored after
        // recreation are reused rather than added twice.
        Fragment uploadListFragment = supportFragmentManager.findFragmentByTag("upload");
        Fragment downloadListFragment = supportFragmentManager.findFragmentByTag("download");
        // Any position other than 0 or 1 commits an empty transaction.
        switch (tab.getPosition()) {
            case 0:
                //上传列表
                if (uploadListFragment == null) {
                    transaction.add(R.id.layout_content, UploadListFragment.newInstance(), "upload");
                } else {
                    transaction.show(uploadListFragment);
                }
                if (downloadListFragment != null) {
                    transaction.hide(downloadListFragment);
                }
                break;
            case 1:
                //下载列表
                if (downloadListFragment == null) {
                    transaction.add(R.id.layout_content, DownloadListFragment.newInstance(), "download");
                } else {
                    transaction.show(downloadListFragment);
                }
                if (uploadListFragment != null) {
                    transaction.hide(uploadListFragment);
                }
                break;
            default:
                break;
        }
        // commit throws IllegalStateException if it is called after the activity has saved its
        // state.
        transaction.commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.log(TAG, "onTabSelected " + tab.getPosition());
        selected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Logger.log(TAG, "onTabUnselected " + tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Logger.log(TAG, "onTabReselected " + tab.getPosition());
        // If the requested tab is already selected when onCreate calls selectTab, only this
        // callback fires, and selected still builds its fragment.
        selected(tab);
    }

    @Override
    public void onBackPressed() {
        if (mTabLayout.getSelectedTabPosition() == 0) {
            // The result 215 is set only when leaving from the upload tab; finish is then called
            // once and super.onBackPressed is skipped.
            setResult(215, new Intent());
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every exit path passes through finish, including the back press on the upload tab, so
        // OAActivity starts before this activity closes.
        if (mTabLayout.getSelectedTabPosition() == 0 && getIntent().getBooleanExtra("share_form_other_app", false)) {
            Intent intent = new Intent(this, OAActivity.class);
            startActivity(intent);
        }
        super.finish();
    }
}
