/*
 * Shows a paged, pull-to-refresh list of HR reminders and sends a tap to the matching follow-up
 * screen. loadReminders fetches 25 items starting at offset, then either replaces or extends
 * remindItems and sets offset to the list size for the next page. Creation, refresh and the two
 * event-bus events reset offset to 0 and reload, while load-more appends. The activity stays
 * registered with EventBus from onCreate to onDestroy. AlertViewHolder shows pending items in red
 * and handled items with who acted and when.
 */
package com.pelvara.app.oa.hrm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.model.HrmRemindList;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hrm.remind.HrmRemindUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HrmAlertActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeRefreshView;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    RemindAdapter adapter;
    List<RemindItem> remindItems = new ArrayList<>();
    /**
     * Start of the next page; after each non-empty page it equals the number of items held.
     */
    int offset = 0;
    /**
     * Click handling reads entries 3 and 4, so the resource array needs at least five entries.
     */
    String[] approvalTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_alert_activity_layout);
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        approvalTypes = getResources().getStringArray(R.array.hrm_approval_type);
        // Binding must come before initViews, because initViews uses the bound views.
        ButterKnife.bind(this);
        initToolbar2();
        initViews();
        // The first load shows the spinner and replaces the list.
        loadReminders(true, true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(StatusEvent statusEvent) {
        // Reloads from the start only after a submitted approval of type hrm_member; other status
        // events are ignored.
        if (statusEvent.isApprovalSubmitEvent() && TextUtils.equals(statusEvent.getApprovalType(), "hrm_member")) {
            offset = 0;
            loadReminders(true, true);
        }
    }

    /**
     * Any regularization event reloads from the first page.
     */
    public void onEvent(RegularizationEvent regularizationEvent) {
        offset = 0;
        loadReminders(true, true);
    }

    private void initViews() {
        setTitle("提醒");
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RemindAdapter();
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * showLoading controls the spinner, and reset clears the list before the new page is added;
     * load-more passes false twice, so items are appended.
     */
    private void loadReminders(final boolean showLoading, final boolean reset) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Pages are requested by offset and limit; with 25 per page, the second request asks for
        // offset 25.
        paramsMap.put("offset", String.valueOf(offset));
        paramsMap.put("limit", String.valueOf(25));

        if (showLoading) {
            swipeRefreshView.showLoading();
        }

        PelvaraRestClient.getWithJsonCallback(HrmAlertActivity.this,
                "remind/list",
                paramsMap, new ResponseCallback<WbgResponse<HrmRemindList>>() {
                    @Override
                    public void onSuccess(WbgResponse<HrmRemindList> hrmRemindListWbgResponse) {
                        super.onSuccess(hrmRemindListWbgResponse);
                        // A response with no data or null items changes nothing on screen.
                        if (hrmRemindListWbgResponse.data != null && hrmRemindListWbgResponse.data.items != null) {
                            if (hrmRemindListWbgResponse.data.items.size() > 0) {
                                // On reset, the list is shown and old items are cleared before
                                // this page is added.
                                if (reset) {
                                    swipeRefreshView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(hrmRemindListWbgResponse.data.items.isEmpty() ? View.VISIBLE : View.GONE);
                                    remindItems.clear();
                                }
                                remindItems.addAll(hrmRemindListWbgResponse.data.items);
                                adapter.notifyDataSetChanged();
                                // offset follows the item count; for example, after pages of 25
                                // and 10 it becomes 35.
                                offset = remindItems.size();
                                swipeRefreshView.setState(LoadingFooter.State.Normal);
                            } else {
                                // An empty page on reset hides the list and shows the empty view;
                                // on load-more it marks the footer as the end and shows a no-more
                                // toast.
                                if (reset) {
                                    swipeRefreshView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                                    AppHelper.showToast("暂无更多");
                                }
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The spinner is dismissed only when this call showed it.
                        if (showLoading) {
                            swipeRefreshView.dissmissLoading();
                        }
                    }
                });
    }


    /**
     * Holds the four text views of one reminder row; the generated binding class fills them.
     */
    class AlertViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        public TextView name;

        @BindView(R.id.time)
        public TextView time;

        @BindView(R.id.processState)
        public TextView processState;

        @BindView(R.id.processTime)
        public TextView processTime;

        public AlertViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(RemindItem remindItem) {
            // Items with status 1 get red pending text and no processing time; any other status
            // shows updateTime and a sentence chosen by type.
            if (1 == remindItem.status) {
                processState.setTextColor(HrmAlertActivity.this.getResources().getColor(R.color.color_red));
                processTime.setVisibility(View.GONE);
                name.setText(remindItem.remindUserName);
                // remindType 1 selects the regularization label and any other value the
                // resignation label; the date is remindUserRegularDate, formatted in ISO form.
                time.setText(String.format("%s日期：%s", 1 == remindItem.remindType ? "转正" : "离职",
                        DateUtils.formatDateIso(String.valueOf(remindItem.remindUserRegularDate))));
                processState.setText("待处理");
            } else {
                name.setText(remindItem.remindUserName);
                time.setText(String.format("%s日期：%s", 1 == remindItem.remindType ? "转正" : "离职",
                        DateUtils.formatDateIso(String.valueOf(remindItem.remindUserRegularDate))));
                processTime.setVisibility(View.VISIBLE);
                processTime.setText(DateUtils.formatDateIso(String.valueOf(remindItem.updateTime)));
                processState.setTextColor(HrmAlertActivity.this.getResources().getColor(R.color.hrm_main_color));

                // The actor shows as "你" when finishUserId is the current user, otherwise as
                // finishUserName; types other than 1 to 3 leave the state text empty.
                switch (remindItem.type) {
                    case 1:
                        processState.setText(String.format("%s 已经提醒%s提交转正申请",
                                Account.getInstance().isCurrentUserId(String.valueOf(remindItem.finishUserId)) ? "你" : remindItem.finishUserName,
                                remindItem.remindUserName));
                        break;

                    case 2:
                        processState.setText(String.format("%s 已经变更了%s的转正日期",
                                Account.getInstance().isCurrentUserId(String.valueOf(remindItem.finishUserId)) ? "你" : remindItem.finishUserName,
                                remindItem.remindUserName));
                        break;


                    case 3:
                        processState.setText(String.format("%s 已经设置了%s到期自动转正",
                                Account.getInstance().isCurrentUserId(String.valueOf(remindItem.finishUserId)) ? "你" : remindItem.finishUserName,
                                remindItem.remindUserName));
                        break;

                    default:
                        processState.setText("");
                        break;
                }
            }
        }
    }

    /**
     * Reads remindItems directly; every row uses AlertViewHolder with one layout, so viewType is
     * ignored.
     */
    class RemindAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates AlertViewHolder.
            this.bindItem((AlertViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.inflateViewHolder(parent, viewType);
        }

        public AlertViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            AlertViewHolder viewHolder = new AlertViewHolder(inflater.inflate(R.layout.hrm_alert_item_layout, parent, false));
            return viewHolder;
        }

        public void bindItem(AlertViewHolder holder, int position) {
            if (null == remindItems) return;
            // The item is captured as final for the click listener, and each rebind attaches a new
            // listener.
            final RemindItem remindItem = remindItems.get(position);

            holder.bind(remindItems.get(position));
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (remindItem != null) {
                        // receiveType 2 opens the regularization screen. Otherwise, remindType 1
                        // or 2 saves the remind id and loads options for approval type entry 3 or
                        // 4, and any other remindType does nothing.
                        if (2 == remindItem.receiveType) {
                            HrmRegularizationActivity.navHrmRegularizationActivity(HrmAlertActivity.this,
                                    remindItem);
                        } else {
                            if (1 == remindItem.remindType) {
                                HrmRemindUtils.saveRemindId(remindItem.id);
                                DataPreprocessUtil.loadOptions(HrmAlertActivity.this, approvalTypes[3],
                                        HrmRemindUtils.buildRemindParams(remindItem));
                            } else if (2 == remindItem.remindType) {
                                HrmRemindUtils.saveRemindId(remindItem.id);
                                DataPreprocessUtil.loadOptions(HrmAlertActivity.this, approvalTypes[4],
                                        HrmRemindUtils.buildRemindParams(remindItem));
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return remindItems != null ? remindItems.size() : 0;
        }
    }


    @Override
    public void onLoad() {
        // Load-more keeps the current offset, shows no spinner and appends.
        loadReminders(false, false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at offset 0 and replaces the list.
        offset = 0;
        loadReminders(true, true);
    }
}
