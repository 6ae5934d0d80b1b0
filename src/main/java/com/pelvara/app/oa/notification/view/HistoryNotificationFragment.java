/*
 * Shows a paged list of past notifications, either all of them or only those related to the user,
 * chosen by the "type" argument. onCreateView builds the views and calls loadData at offset 0.
 * Pull-to-refresh reloads from offset 0, and load-more requests from the adapter count minus one.
 * loadData requests "subject/chats/history"; for the first page it also lets a cached copy arrive
 * first, and both copies go through handleResponse. notifications is shared with
 * NotificationListAdapter and changed in place, and a refresh always puts a synthetic entry with
 * objectType "302" at index 0 ahead of the server items.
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
import com.pelvara.app.oa.notification.model.HistoryNotification;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表的历史页
 */

@Deprecated
public class HistoryNotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, NotificationListAdapter.OnItemClickListener, NotificationListAdapter.OnItemLongClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    private static final String TAG = HistoryNotificationFragment.class.getSimpleName();
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private EmptyView emptyView;
    private ImageView returnToTopImageView;
    /**
     * Only the value 2 changes behaviour: it sets the "me" request parameter, the cache key and
     * the empty message. Any other value behaves like 1.
     */
    private int notificationType = 1;
    /**
     * This is the same list instance that initViews hands to NotificationListAdapter, so it is
     * cleared and filled in place rather than replaced.
     */
    private List<NotificationData> notifications = new ArrayList<>();
    /**
     * Read through isDataLoaded. It is false from the start of each loadData until that request's
     * network success or error callback runs, so a cache delivery alone leaves it false.
     */
    private boolean dataLoaded = false;

    /**
     * Public and empty so the system can recreate the fragment; callers go through newInstance,
     * which is the only path that sets the "type" argument read in onCreate.
     */
    @SuppressLint("ValidFragment")
    public HistoryNotificationFragment() {
    }

    /**
     * @param type 1 全部， 2 与我相关
     * @return HistoryNotificationFragment
     */
    public static HistoryNotificationFragment newInstance(int type) {
        HistoryNotificationFragment fragment = new HistoryNotificationFragment();
        Bundle bundle = new Bundle();
        // onCreate reads this back under the same key, with 1 as the default.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // notificationType keeps its field default of 1.
        if (getArguments() != null) {
            notificationType = getArguments().getInt("type", 1);
        }
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        // Emptying the shared list here means the first load starts from no rows.
        notifications.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_notification_center, group, false);
        initViews(view);
        // The spinner is shown before the first request so it covers both the cached and the
        // network delivery of page 0. Because this runs on every view creation, returning to the
        // fragment reloads the first page.
        swipeRefreshView.showLoading();
        loadData(0, true);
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
        // The inner adapter is wrapped, so recyclerView.getAdapter() in handleResponse returns
        // this wrapper rather than adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        returnToTopImageView = (ImageView) view.findViewById(R.id.return_to_top_image_view);
        returnToTopImageView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.log(TAG, "getScrollY: %d, dx: %d, dy: %d", recyclerView.getScrollY(), dx, dy);
                // The button is shown only while the latest scroll step moved down the list (dy >
                // 0). Any upward or zero step hides it, whatever the current position.
                if (dy > 0) {
                    returnToTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnToTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void loadData(int offset, final boolean refresh) {
        dataLoaded = false;// 标识为未初始化完成
        // "me" is "true" only when notificationType is 2 and "false" otherwise. The page size
        // comes from NotificationModule.LIMIT_STR.
        RequestBuilder requestBuilder = PelvaraRestClient.getBuilder("subject/chats/history").tag(this)
                .param("limit", NotificationModule.LIMIT_STR)
                .param("offset", String.valueOf(offset))
                .param("me", String.valueOf(notificationType == 2));
        // Only the first page is cached, under a key that includes the "me" flag, e.g.
        // "subject/chats/history/true" for type 2, so the two lists keep separate caches.
        // FIRST_CACHE_THEN_REQUEST can deliver the cached page through onCacheSuccess before
        // onSuccess, so handleResponse may run twice for one call.
        if (offset == 0) {
            // 加载第一页时走缓存
            requestBuilder.cacheKey("subject/chats/history/" + String.valueOf(notificationType == 2)).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).cacheTime(-1L);
        }
        requestBuilder.execute(new ResponseCallback<WbgResponse<HistoryNotification>>() {
            @Override
            public void onSuccess(WbgResponse<HistoryNotification> response) {
                // The cached and the network result both pass the same refresh flag, so a refresh
                // can rebuild the list twice. Only this callback and onError dismiss the loading
                // indicator.
                handleResponse(response, refresh, false);
                dataLoaded = true;
                swipeRefreshView.dissmissLoading();
            }

            @Override
            public void onCacheSuccess(WbgResponse<HistoryNotification> response) {
                // fromCache=true leaves the empty view alone when data is present, so a cached
                // page does not decide emptiness before the network answers.
                handleResponse(response, refresh, true);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dataLoaded = true;
                swipeRefreshView.dissmissLoading();
                // Any error sets the footer to TheEnd, and it stays there until a later successful
                // response sets Normal.
                swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                // More than one entry means server items are on screen, so only a toast is shown.
                // An empty list first gets the same synthetic entry a refresh adds and then shows
                // the error view. Exactly one entry, the synthetic one alone, goes straight to the
                // error view.
                if (ListUtils.sizeOf(notifications) > 1) {
                    AppHelper.showToast(errorMessage);
                } else if (ListUtils.sizeOf(notifications) == 0) {
                    NotificationData notificationData = new NotificationData();
                    notificationData.objectType = "302";
                    notificationData.unread = "0";
                    notifications.add(0, notificationData);
                    showErrorView(errorMessage);
                } else {
                    showErrorView(errorMessage);
                }

            }
        });
    }

    /**
     * Merges one response into notifications. With refresh the list is rebuilt as the synthetic
     * entry followed by all items, e.g. 20 items give 21 rows. Without refresh the items are
     * appended, and an empty page sets the footer to TheEnd. A null data field shows the empty
     * view in either mode.
     */
    private void handleResponse(WbgResponse<HistoryNotification> response, boolean refresh, boolean fromCache) {
        HistoryNotification notification = response.data;
        if (notification != null) {
            List<NotificationData> datas = notification.items;
            if (refresh) {
                notifications.clear();
                NotificationData notificationData = new NotificationData();
                notificationData.objectType = "302";
                notificationData.unread = "0";
                notifications.add(0, notificationData);
                notifications.addAll(datas);
                recyclerView.getAdapter().notifyDataSetChanged();
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                // Emptiness is judged only from network data. An empty network page shows the
                // empty view even though the synthetic row remains in the list.
                if (!fromCache) {
                    if (ListUtils.isListEmpty(datas)) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            } else {
                // In load-more mode the indicator is dismissed here as well as in the caller's
                // onSuccess.
                swipeRefreshView.dissmissLoading();
                if (datas.size() > 0) {
                    notifications.addAll(datas);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                } else {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
            }
        } else {
            showEmptyView();
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * This helper and the two below do nothing until initViews has set emptyView. It makes
     * swipeRefreshView visible but leaves recyclerView as it is, while hideEmptyView makes
     * recyclerView visible.
     */
    private void showEmptyView() {
        if (emptyView != null) {
            if (notificationType == 2) {
                emptyView.setMessage("暂时没有与我相关的通知哦~");
            } else {
                emptyView.setMessage("暂时没有通知哦~");
            }
            emptyView.setImage(R.drawable.empty_notification);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same empty view, with the network-error image and the server's message in place of
     * the empty text.
     */
    private void showErrorView(String errorStr) {
        if (emptyView != null) {
            emptyView.setMessage(errorStr);
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a PUT carrying the same "me" flag. On success it reloads page 0 as a refresh so the
     * list matches the server; on failure it only shows a toast.
     */
    public void clearAllRead() {
        PelvaraRestClient.putBuilder("subject/chats/clearallread").param("me", String.valueOf(notificationType == 2)).tag(this).execute(new ResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                loadData(0, true);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                AppHelper.showToast(errorMessage);
            }
        });
    }

    /**
     * The row is removed only after markChatHandled calls back, and remove drops the first element
     * equal to the given object. A size of 1 or less means at most the synthetic entry is left, so
     * the empty view is shown.
     */
    public void deleteNotification(final NotificationData notification) {
        NotificationHelper.markChatHandled(notification.id, new ResultCallback() {
            @Override
            public void callback(Object o) {
                notification.unread = "0";
                notifications.remove(notification);
                adapter.notifyDataSetChanged();
                if (ListUtils.sizeOf(notifications) <= 1) {
                    showEmptyView();
                }
            }
        });
    }

    public void markAllRead() {
        // Sends no "me" parameter and an empty body. On success every local entry is set to "0" in
        // place, with no reload.
        PelvaraRestClient.putBuilder("subject/chats/markallread").tag(this).body("").execute(new ResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                for (NotificationData notificationData : notifications) {
                    if (!"0".equals(notificationData.unread)) {
                        notificationData.unread = "0";
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                AppHelper.showToast(errorMessage);
            }
        });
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

    @Override
    public void onRefresh() {
        loadData(0, true);
        StatisticFacade.trackCustomEvent("");// 统计：下拉刷新历史列表
    }

    @Override
    public void onLoad() {
        int offset;
        // The header row is left out of the server offset for both types. For example, a header
        // plus 20 items gives an adapter count of 21 and an offset of 20.
        if (notificationType == 1) {
            offset = adapter.getItemCount() - 1;
        } else {
            offset = adapter.getItemCount() - 1;
        }
        // An empty adapter gives a count of 0 and an offset of -1, which is clamped to 0.
        loadData(offset < 0 ? 0 : offset, false);
        StatisticFacade.trackCustomEvent("");// 统计:加载历史列表
    }

    @Override
    public void onItemClick(int position) {
        StatisticFacade.trackCustomEvent("");// 统计:点击历史列表
        // position indexes notifications directly, so after a refresh position 0 is the synthetic
        // entry.
        final NotificationData notification = notifications.get(position);
        // An entry counts as unread when unread is non-empty and not "0". It is updated locally
        // only in the server callback, while the navigation below happens at once without waiting.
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

        // Like notifications open the like list instead of the notification itself.
        if (NotificationHelper.isLikeNotification(notification)) {// 点赞
            NotificationHelper.openLikeList(getContext());
        } else {
            NotificationHelper.openNotification(getActivity(), notification);
        }

    }

    @Override
    public void onItemLongClick(int position) {
        StatisticFacade.trackCustomEvent("");// 统计:长按历史列表
        // The dialog title is the built summary, or the like string for like notifications. Its
        // single item deletes the entry: an unread entry asks for confirmation first, and a read
        // one is deleted directly.
        final NotificationData notification = notifications.get(position);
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
                            if (!TextUtils.isEmpty(notification.unread) && !"0".equals(notification.unread)) {// 未读的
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
}
