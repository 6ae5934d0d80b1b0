package com.pelvara.app.oa.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.notification.view.HistoryNotificationFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中心activity
 */
@Deprecated
@DeepLink("qywzk://notify/allread")
public class NotificationCenterActivity extends BaseActivity {

    private Fragment primaryFragment;

    private Fragment secondaryFragment;

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_layout);
        initToolbar2();
        initView();
    }

    public void initView() {
        setTitle(R.string.notification_history);

        QuickMenu quickMenu = new QuickMenu(NotificationCenterActivity.this, titleView, buildMenuItems(), new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String tag) {
                setTitle(tag);
                showFragment(index);
            }
        });
        quickMenu.select(0);
        showFragment(1);
    }


    /**
     * 初始化边栏菜单
     */
    private List<QuickMenu.MenuItem> buildMenuItems() {
        String[] datas = getResources().getStringArray(R.array.categories_notification_history);
        List<QuickMenu.MenuItem> keys = new ArrayList<>(datas.length);
        keys.add(new QuickMenu.MenuItem(1, datas[0]));
        keys.add(new QuickMenu.MenuItem(2, datas[1]));
        return keys;
    }


    private void showFragment(int type) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (type == 1) {
            if (primaryFragment == null) {
                primaryFragment = HistoryNotificationFragment.newInstance(1);
                fragmentTransaction.add(R.id.container, primaryFragment);
            }
            if (secondaryFragment != null && secondaryFragment.isAdded()) {
                fragmentTransaction.hide(secondaryFragment);
            }
            fragmentTransaction.show(primaryFragment);
        } else {
            if (secondaryFragment == null) {
                secondaryFragment = HistoryNotificationFragment.newInstance(2);
                fragmentTransaction.add(R.id.container, secondaryFragment);
            }
            if (primaryFragment != null && primaryFragment.isAdded()) {
                fragmentTransaction.hide(primaryFragment);
            }
            fragmentTransaction.show(secondaryFragment);
        }
        fragmentTransaction.commit();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemClear = menu.findItem(R.id.clear);
        itemClear.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear) {
            if (primaryFragment != null) {
                if (!((HistoryNotificationFragment) primaryFragment).isDataLoaded()) {
                    AppHelper.showToast("数据未返回，暂时无法操作~");
                    return false;
                }
                ((HistoryNotificationFragment) primaryFragment).clearAllRead();
            }
            StatisticFacade.trackCustomEvent("");
        } else if (item.getItemId() == R.id.mark) {
            if (primaryFragment != null) {
                if (!((HistoryNotificationFragment) primaryFragment).isDataLoaded()) {
                    AppHelper.showToast("数据未返回，暂时无法操作~");
                    return false;
                }
                ((HistoryNotificationFragment) primaryFragment).markAllRead();
            }
            StatisticFacade.trackCustomEvent("");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView = (TextView) findViewById(R.id.custom_title);
        if (titleView != null) {
            showView(titleView);
            titleView.setText(title);
            super.setTitle("");
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        titleView = (TextView) findViewById(R.id.custom_title);
        if (titleView != null) {
            showView(titleView);
            titleView.setText(titleId);
            super.setTitle("");
        } else {
            super.setTitle(titleId);
        }
    }
}
