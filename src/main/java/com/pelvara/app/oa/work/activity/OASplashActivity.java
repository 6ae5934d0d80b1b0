/*
 * Welcome screen: a pager of four full-screen images with a circle indicator, plus login and
 * register buttons. Each button logs a statistics event, stores in SettingsStore whether the user
 * chose login (true) or registration (false), and opens the matching screen. The activity stays
 * registered on the default EventBus from onCreate to onDestroy and closes itself when a
 * LoginEvent with status 1 arrives. Its finish overrides suppress the transition animation.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.work.LandImageSplashAdapter;
import com.pelvara.app.oa.work.OASplashFragment;
import com.pelvara.design.StatusBarUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 欢迎界面
 */
public class OASplashActivity extends BaseActivity {

    @BindView(R.id.root)
    LinearLayout root;

    @BindView(R.id.viewflowindic)
    CirclePagerIndicator indicator;

    @BindView(R.id.viewpager)
    MyViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_index);
        StatusBarUtil.resetStatusBar(this);
        // Paired with the unregister in onDestroy; without it the bus would keep a reference to
        // this activity.
        EventBus.getDefault().register(this);

        // 界面初始化
        ButterKnife.bind(this);
        setupPager();
    }

    private void setupPager() {
        // Page order follows this array, and its length sets the indicator's circle count.
        int[] ids = {R.drawable.splash_one_new, R.drawable.splash_two_new, R.drawable.splash_four_new, R.drawable.splash_five_new};
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        for (int id : ids) {
            OASplashFragment fragment = new OASplashFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives its drawable id in its arguments under "_imageid".
            bundle.putInt("_imageid", id);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        indicator.setCircleCount(ids.length);
        viewPager.setAdapter(new LandImageSplashAdapter(getSupportFragmentManager(), fragmentList));
        // Linked in both directions: the pager is given the indicator, and the indicator is given
        // the pager.
        viewPager.setIndicator(indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.login_action)
    public void login() {
        StatisticFacade.trackCustomEvent("M10003");
        SettingsStore.getInstance().setUserStatus(true);
        startActivity(OALoginActivity.getIntent(this));
    }

    @OnClick(R.id.register_action)
    public void register() {
        StatisticFacade.trackCustomEvent("M10002");
        SettingsStore.getInstance().setUserStatus(false);
        RegisterActivity.runRegisterActivity(this, AppUrls.getNewOrganizationUrl(), getString(R.string.free_to_register));
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * EventBus calls this on the main thread for each posted LoginEvent; statuses other than 1 are
     * ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.loginStatus == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
