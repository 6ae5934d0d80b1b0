/*
 * Shows the notification list for one tab as a passive view. It loads nothing itself: refresh and
 * load-more go to a NotificationTabListener, and results come back through the
 * NotificationDataView methods such as showNotifications, showEmpty and showError. The tab comes
 * from the "tab" argument set by newInstance. The listener comes from that factory or, when the
 * system recreates the fragment, from the host activity. notifications is shared with
 * NotificationListAdapter, so every change is made in place and followed by notifyDataSetChanged.
 */
package com.pelvara.app.oa.notification.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.NotificationHelper;
import com.pelvara.app.oa.notification.NotificationListAdapter;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知分类别
 */

public class NotificationCenterTypeListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, NotificationListAdapter.OnItemClickListener, NotificationListAdapter.OnItemLongClickListener,
        NotificationDataView, CustomSwipeRefreshView.OnLoadListener {

    private static final String TAG = NotificationCenterTypeListFragment.class.getSimpleName();
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private EmptyView emptyView;
    private ImageView returnToTopImageView;
    private List<NotificationData> notifications = new ArrayList<>();
    /**
     * Replaced in onCreate by the "tab" argument.
     */
    private int tabType = NotificationModule.NotificationTab.ALL.value();
    /**
     * Receives every refresh and load-more request. It is non-null after onCreate, either from the
     * constructor or from the activity cast.
     */
    private NotificationTabListener listener;

    /**
     * A no-argument constructor lets the system recreate the fragment; an instance made this way
     * takes its host activity as the listener in onCreate.
     */
    public NotificationCenterTypeListFragment() {
    }

    @SuppressLint("ValidFragment")
    public NotificationCenterTypeListFragment(NotificationTabListener listener) {
        this.listener = listener;
    }

    public static NotificationCenterTypeListFragment newInstance(NotificationModule.NotificationTab tab,
                                                                 NotificationTabListener listener) {
        if (listener == null) {
            // Fails fast so the listener-taking constructor always gets a listener.
            throw new IllegalArgumentException("interface INotificationTypeListFragment must be implemented");
        }
        NotificationCenterTypeListFragment fragment = new NotificationCenterTypeListFragment(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab.value());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        // getArguments() is not null-checked, so the fragment must be created with arguments, as
        // newInstance does. A missing "tab" key yields 0.
        tabType = getArguments().getInt("tab");
        if (listener == null) {
            // Reached after recreation through the no-argument constructor. The cast throws
            // ClassCastException if the activity does not implement NotificationTabListener.
            listener = (NotificationTabListener) getActivity();
        }
        notifications.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_notification_center_type_list, group, false);
        initViews(view);
        // Shows the spinner but starts no request; the first rows arrive only through
        // showNotifications.
        showLoading();
        return view;
    }

    public void initViews(View view) {
        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationListAdapter(getActivity(), notifications);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        returnToTopImageView = (ImageView) view.findViewById(R.id.return_to_top_image_view);
        returnToTopImageView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.log(TAG, "getScrollY: %d, dx: %d, dy: %d", recyclerView.getScrollY(), dx, dy);
                if (dy > 0) {
                    returnToTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnToTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showNotifications(List<NotificationData> data, boolean isRefreshing) {
        if (isRefreshing) {
            notifications.clear();
        }
        notifications.addAll(data);
        if (notifications.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmpty();
        }
        if (data.size() > 0) {
            showLoadComplete();
        } else {
            showLoadEnd();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<NotificationData> getNotifications() {
        return notifications;
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for offset 0 and mark id "0", with the tab rebuilt from tabType.
        listener.onRefresh(0, "0", NotificationModule.NotificationTab.valueOf(tabType));
    }

    @Override
    public void onLoad() {
        // An empty list keeps offset 0 and "0". Otherwise offset is the number of loaded items,
        // e.g. 20, and the mark id is the last item's lastSubjectMessage.createdAt as text, or "0"
        // when that message is null. No row is subtracted here, unlike the history page.
        String markId = "0";
        int offset = 0;
        if (!ListUtils.isListEmpty(notifications)) {
            NotificationData data = notifications.get(notifications.size() - 1);
            markId = data.lastSubjectMessage != null ? String.valueOf(data.lastSubjectMessage.createdAt) : "0";
            offset = ListUtils.sizeOf(notifications);
        }
        listener.onLoading(offset, markId, NotificationModule.NotificationTab.valueOf(tabType));
    }

    @Override
    public void onItemClick(int position) {
        // Out-of-range positions only show a toast.
        if (position >= 0 && position < notifications.size()) {
            final NotificationData notification = notifications.get(position);
            // The read mark is applied locally only in the server callback, while the navigation
            // below runs at once.
            if (!"0".equals(notification.unread) && !TextUtils.isEmpty(notification.unread)) {// 该条通知未读
                // 标记已读
                NotificationHelper.markChatRead(notification.id, new ResultCallback() {
                    @Override
                    public void callback(Object o) {
                        notification.unread = "0";
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            if (NotificationHelper.isLikeNotification(notification)) {// 点赞
                NotificationHelper.openLikeList(getContext());
            } else {
                NotificationHelper.openNotification(getActivity(), notification);
            }
        } else {
            AppHelper.showToast("未知异常");
        }
    }

    @Override
    public void onItemLongClick(int position) {
        StatisticFacade.trackCustomEvent("");// 统计:长按通知
        // As in onItemClick, the position is checked because the list may have changed.
        if (position < 0 || position >= notifications.size()) {
            return;
        }
        NotificationData notification = notifications.get(position);
        showItemMenu(notification);
    }

    private void showItemMenu(final NotificationData notification) {
        // The title is the summary, or the like string for like notifications. The single menu
        // item deletes the entry.
        String summary = NotificationHelper.buildSummary(notification);
        if (NotificationHelper.isLikeNotification(notification)) {// 点赞
            String likes = getResources().getString(R.string.notification_get_like);
            summary = likes;
        }
        new MaterialDialog.Builder(getContext())
                .title(summary).items(new CharSequence[]{getString(R.string.notification_delete_title)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence content) {
                        if (which == 0) {// 删除条目
                            // Only a non-empty value other than "0" counts as unread and asks for
                            // confirmation; a read entry is deleted directly.
                            if (!TextUtils.isEmpty(notification.unread) && !TextUtils.equals("0", notification.unread)) {// 未读的
                                StatisticFacade.trackCustomEvent("");// 统计:删除通知条目
                                new MaterialDialog.Builder(getContext())
                                        .content(R.string.notification_delete_promot)
                                        .positiveText(R.string.delete_sure)
                                        .negativeText(R.string.delete_cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                deleteNotification(notification);
                                            }
                                        })
                                        .build().show();
                            } else {
                                deleteNotification(notification);
                            }
                        }
                    }
                }).build().show();
    }

    /**
     * Unlike the history page, the empty state here is a truly empty list, and the recycler is
     * hidden as well.
     */
    public void deleteNotification(final NotificationData notification) {
        NotificationHelper.markChatHandled(notification.id, new ResultCallback() {
            @Override
            public void callback(Object o) {
                notification.unread = "0";
                // The row is removed only after markChatHandled reports success; the empty view
                // is shown when the list becomes empty.
                notifications.remove(notification);
                if (notifications.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    showEmpty();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showEmpty() {
        emptyView.setImage(R.drawable.empty_notification);
        emptyView.setTitle("暂无通知");
        emptyView.setMessage(tabType == NotificationModule.NotificationTab.ME_RELATED.value() ? "暂时没有与我相关的通知哦～" : "暂时没有通知哦～");
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        emptyView.setImage(R.drawable.empty_network_error);
        emptyView.setTitle("暂无通知");
        emptyView.setMessage(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // This null check, like the one in onLoadFinished, allows calls before onCreateView has
        // run initViews.
        if (swipeRefreshView != null) {
            swipeRefreshView.showLoading();
        }
    }

    @Override
    public void onLoadFinished() {
        if (swipeRefreshView != null) {
            swipeRefreshView.dissmissLoading();
        }
    }

    @Override
    public void showError(String message) {
        swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
        Logger.log(TAG, message);
    }

    public void showLoadComplete() {
        swipeRefreshView.setState(LoadingFooter.State.Normal);
    }

    public void showLoadEnd() {
        swipeRefreshView.setState(LoadingFooter.State.TheEnd);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshView.setLoadMore(refreshing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_to_top_image_view:
                recyclerView.smoothScrollToPosition(0);
                StatisticFacade.trackCustomEvent("");//统计：返回顶部
                break;
        }
    }
}
