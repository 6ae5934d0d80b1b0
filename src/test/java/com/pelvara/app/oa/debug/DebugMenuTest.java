package com.pelvara.app.oa.debug;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.DebugSettingsActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.AMapLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.BaiduLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.TencentLocator;
import com.pelvara.host.AppTest;
import com.pelvara.lib.sdk.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The debug menus: the debug settings (opened as the settings screen opens them) keep the
 * upgrade-dialog switch and choose the location providers; from there the UI debug screen shows
 * the feature guide with one page for the share tab and five for the contact tab.
 */
public class DebugMenuTest extends AppTest {

    @After
    public void providersAsBefore() {
        BaiduLocator.enabled = false;
        AMapLocator.enabled = false;
        TencentLocator.enabled = false;
    }

    @Test
    public void settingsChooseProvidersAndOpenTheFeatureGuide() {
        host.signIn();
        host.start(new Intent(host.app(), DebugSettingsActivity.class));
        assertEquals("Debug设置", host.current().getTitle().toString());

        host.tap("调试时显示升级弹窗");
        assertEquals("1", AppConfig.getString("com.pelvara.oa.show_upgrade_dialog_ondebug"));
        host.tap("高德定位");
        assertTrue(BaiduLocator.enabled && AMapLocator.enabled && !TencentLocator.enabled);
        host.tap("普通定位");
        assertFalse(BaiduLocator.enabled || AMapLocator.enabled || TencentLocator.enabled);

        host.tap("界面调试");
        assertTrue(host.current() instanceof DebugMainActivity);
        host.tap("通讯录");
        assertTrue(host.shows("#title"));
        assertEquals(5, guidePages());
        host.back();
        host.tap("分享");
        assertEquals(1, guidePages());
    }

    private static int guidePages() {
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return pager.getAdapter().getCount();
    }
}
