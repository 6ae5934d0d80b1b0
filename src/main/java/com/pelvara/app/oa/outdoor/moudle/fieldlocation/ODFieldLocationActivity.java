/*
 * Hosts two track screens in one container: an all-tracks fragment and a my-track fragment.
 * runActivity puts a boolean under "bundle_key", and onCreate reads it back before initViews picks
 * the first fragment from that flag and the account's admin status. Only an admin opened with the
 * flag set to true gets a QuickMenu on the custom title. That menu drives switchTab, which swaps
 * fragments in R.id.container. currentFragment records which instance is showing, so picking the
 * tab already shown does nothing.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.AllFieldFragment;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.FieldLocationFragment;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class ODFieldLocationActivity extends BaseOrientationActivity {

    private AllFieldFragment allFieldFragment;
    private FieldLocationFragment fieldLocationFragment;
    /**
     * The fragment now in R.id.container; switchTab compares against it by reference to skip a
     * replace.
     */
    private Fragment currentFragment;
    @BindView(R.id.custom_title)
    TextView mCustomTitle;

    public static void runActivity(Context context) {
        // Passes false, so an admin caller lands on the all-tracks fragment with no switching
        // menu.
        runActivity(context, false);
    }

    public static void runActivity(Context context, boolean myTradckOnly) {
        if (context == null)
            return;
        Intent intent = new Intent(context, ODFieldLocationActivity.class);
        // The key must match the one read in onCreate, or the default there applies.
        intent.putExtra("bundle_key", myTradckOnly);
        context.startActivity(intent);
    }

    private boolean myTrackOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.od_field_location_activity);
        } catch (Exception e) {
            e.printStackTrace();
            // finish() only schedules the end of the activity; onCreate still goes on to bind
            // views and build the fragments.
            finish();
        }
        ButterKnife.bind(this);
        // Defaults to true when the extra is missing, so a bare intent behaves like
        // runActivity(context, true).
        myTrackOnly = getIntent().getBooleanExtra("bundle_key", true);
        initViews();
    }


    private void initViews() {
        initToolbar2();
        allFieldFragment = new AllFieldFragment();
        fieldLocationFragment = new FieldLocationFragment();
        // Non-admins always get only the my-track fragment, whatever the flag says.
        if (Account.getInstance().isFieldLocationAdmin()) {
            if (myTrackOnly) {
                // The toolbar title is cleared because mCustomTitle takes its place as the
                // tappable menu anchor.
                setTitle("");
                // The listener receives the index from createTabItems, 0 or 1, which switchTab
                // maps to a fragment.
                new QuickMenu(this, mCustomTitle, createTabItems(), new QuickMenu.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index, String title) {
                        mCustomTitle.setText(title);
                        switchTab(index, title);
                    }
                });
                mCustomTitle.setVisibility(View.VISIBLE);
                mCustomTitle.setText("我的轨迹");
                currentFragment = fieldLocationFragment;
                // add is used for the first fragment, and replace is used for later switches in
                // switchTab.
                getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
            } else {
                setTitle("全部轨迹");
                currentFragment = allFieldFragment;
                getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
            }
        } else {
            setTitle("我的轨迹");
            currentFragment = fieldLocationFragment;
            getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
        }

    }

    /**
     * Item ids 0 and 1 must stay in step with the cases in switchTab.
     */
    protected List<QuickMenu.MenuItem> createTabItems() {
        List<QuickMenu.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new QuickMenu.MenuItem(0, "全部轨迹"));
        menuItems.add(new QuickMenu.MenuItem(1, "我的轨迹"));
        return menuItems;
    }

    /**
     * Both fragments are created once in initViews and reused, so switching back shows the same
     * instance again. Selecting the tab already shown only updates the title text.
     */
    protected void switchTab(int position, String title) {
        mCustomTitle.setText(title);
        switch (position) {
            case 0:
                if (currentFragment != allFieldFragment) {
                    currentFragment = allFieldFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, allFieldFragment).commit();
                }
                break;
            case 1:
                if (currentFragment != fieldLocationFragment) {
                    currentFragment = fieldLocationFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fieldLocationFragment).commit();
                }
                break;

            default:
                // Any index other than 0 or 1 throws, so new menu items need a matching case here.
                throw new IllegalArgumentException();

        }
    }
}
