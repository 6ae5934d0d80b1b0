/*
 * Shows a prompt asking the user to upgrade now or later, and keeps a static flag that other code
 * can read through isShowing. The flag is set in onResume and cleared in onStop, onDestroy and
 * both choice handlers. Each choice posts an UpgradeChoiceEvent on the default EventBus and closes
 * the activity.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

public class UpgradeAlertActivity extends BaseActivity {
    /**
     * Shared by every instance; it is true only from onResume until the next onStop, destroy or
     * choice.
     */
    private static boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }

    public static void launchActivity() {
        Context context = WbgApplicationLike.getApplicationContext();
        // 需设置标志，在非Activity Context中调用时，如果不加该标志程序会crash
        Intent intent = new Intent(context, UpgradeAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_alert);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing = false;
    }

    /**
     * Acts only for the tv_update_now view: it opens MeSettingActivity and clears the flag right
     * away rather than waiting for onStop, then posts choice 0 and finishes.
     */
    public void upgradeNow(View view) {
        if (view.getId() == R.id.tv_update_now) {
            startActivity(new Intent(this, MeSettingActivity.class));
            showing = false;
            EventBus.getDefault().post(new UpgradeChoiceEvent(0));
            finish();
        }
    }

    /**
     * Works the same way for tv_update_later, posting choice 1 without opening another screen.
     */
    public void upgradeLater(View view) {
        if (view.getId() == R.id.tv_update_later) {
            showing = false;
            EventBus.getDefault().post(new UpgradeChoiceEvent(1));
            finish();
        }
    }

    /**
     * Carries the user's choice to EventBus subscribers; the field is package-private, so only
     * code in this package can read it directly.
     */
    public static class UpgradeChoiceEvent {
        int choice; // 0: now; 1: later

        public UpgradeChoiceEvent(int choice) {
            this.choice = choice;
        }
    }
}
