package com.pelvara.app.oa.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NotificationActivity extends RootActivity {
    @BindView(R.id.layout_type_notification)
    NotificationCenterView mNotificationCenterView;

    @BindView(R.id.tip_pop_layout)
    View mTipPopLayout;
    @BindView(R.id.tip_pop_close)
    View mTipPopCloseView;

    @BindView(R.id.empty_view)
    View empty_view;

    private NotificationLoader presenter;
    private boolean tipShown;

    public static Intent buildIntent(Context context) {
        return new Intent(context, NotificationActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("通知中心");
        presenter = NotificationLoader.create(this, mNotificationCenterView);
        loadNotifications();
    }

    private void loadNotifications() {
        if (presenter != null) {
            presenter.loadNotifications(new ResultCallback() {
                @Override
                public void callback(Object o) {
                    applyNotifications((List<NotificationCenterView.NotificationItem>) o);
                }

                public void applyNotifications(List<NotificationCenterView.NotificationItem> items) {
                    int count = 0;
                    if (!ListUtils.isListEmpty(items)) {
                        for (NotificationCenterView.NotificationItem item : items) {
                            if (!item.liked) {
                                count += item.count;
                            }
                        }
                    }
                    empty_view.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    WorkPreferences.setNotificationUnreadCount(count);//更新未读消息数
                    EventBus.getDefault().post(new UnReadChangedEvent(12));
                    if (WorkPreferences.isNotificationTip() && count > 20) {
                        showTipPopup();
                    }
                }

            });
        }
    }

    private void showTipPopup() {
        this.mTipPopLayout.setVisibility(View.VISIBLE);
        tipShown = true;
        this.mTipPopCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticFacade.trackCustomEvent("");
                WorkPreferences.setNotificationTip(false);
                mTipPopLayout.setVisibility(View.GONE);
            }
        });
        this.mTipPopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipPopLayout.setVisibility(View.GONE);
                StatisticFacade.trackCustomEvent("");
                WorkPreferences.setNotificationTip(false);
                Intent intent = new Intent(NotificationActivity.this, NotificationSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tipShown) {
            WorkPreferences.setNotificationTip(false);
            mTipPopLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("历史通知");
        item.setIcon(R.drawable.ic_history);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.iv_right:
                StatisticFacade.trackCustomEvent("M10056");
                new Router.Builder().setContext(this).setUrl("qywzk://notify/unread").addParam("type", "all").addParam("title", "历史通知").go();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(OnSimpleEvent event) {
        if (event.nEventType == 3) {
            presenter.reset();
            loadNotifications();
        }
    }


}
