/*
 * Shows the user's favorites as a paged list with pull-to-refresh and load-more. On create it
 * shows the last cached first page, then fetches a fresh one. Refresh resets the offset to 0,
 * load-more uses the adapter's item count as the offset, and only refresh responses are written to
 * the cache. In selection mode a tapped item goes back to the caller as the activity result, after
 * an optional confirm dialog; otherwise the item's view type picks a detail screen, file opener or
 * route. A long press offers delete, which calls the server and then removes the item from the
 * local list.
 */
package com.pelvara.app.oa.collection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.collection.model.Consts;
import com.pelvara.app.oa.collection.model.CollectionMsgObject;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.file.bridge.FileBridge;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the deep-link URI so that routing to it opens this activity.
 */
@DeepLink(value = {"qywzk://setting/collection"})
public class CollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    // Passed through requestList to showList, where they decide between replacing the list and
    // appending to it.
    public static final int REQUEST_REFRESH = 1001;
    public static final int REQUEST_MORE = 1002;
    // The request code that runActivity uses for startActivityForResult; the picked item comes
    // back with RESULT_OK under INTENT_RESULT.
    public static final int INTENT_REQUEST_CODE = 202;
    public static final String INTENT_MODE = "mode";
    public static final String INTENT_DIALOG_MSG = "dialog_msg";
    public static final String INTENT_RESULT = "result";

    // Query parameter names for the paged favorites request.
    public static final String VCOLUMN_START = "offset";
    public static final String VCOLUMN_NUM = "limit";

    public static final String DEFAULT_PAGE_SIZE = "30";

    // One map shared by refresh and loadMore and mutated in place. requestList's callback reads it
    // when the response arrives, so it sees the offset of the most recent request.
    private Map<String, String> requestParams = new HashMap<String, String>() {{
        put(VCOLUMN_START, "0");
        put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
    }};

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private FavoritesAdapter adapter;
    private View emptyView;
    // Null until showList first runs. Adapter positions index into it in the click handlers.
    private ArrayList<CollectionModel> collectionList;

    /**
     * 发起收藏选择
     *
     * @param activity
     * @param mode      true发起选择收藏模式 false查看（删除）收藏模式
     * @param dialogMsg INTENT_MODE == false的不需要这个参数,传null
     */
    public static void runActivity(Activity activity, boolean mode, String dialogMsg) {
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra(INTENT_DIALOG_MSG, dialogMsg);
        intent.putExtra(INTENT_MODE, mode);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_list);
        initToolbar2();
        initView();
        initAdapter();
        // The cached page is shown first so content appears before the network returns; the
        // request below then replaces it.
        showCachedList();
        requestList(REQUEST_REFRESH, requestParams);
    }

    // A missing or unparsable cache is only logged, and the list stays as it was until the network
    // response arrives.
    private void showCachedList() {
        String cacheJson = readCache();
        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                WbgListModel<CollectionModel> listModel = JsonUtils.fromJson(cacheJson, new
                        TypeToken<WbgListModel<CollectionModel>>() {
                        }.getType());
                showList(REQUEST_REFRESH, listModel);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void initView() {
        setTitle("收藏");
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        emptyView = findViewById(R.id.empty_image);
    }

    private void initAdapter() {
        adapter = new FavoritesAdapter(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(CollectionActivity.this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    // type is carried into the callback to choose between replacing and appending. On error, the
    // footer switches to the network-error state.
    private void requestList(final int type, final Map<String, String> params) {
        PelvaraRestClient.getWithResultCallback(CollectionActivity.this, "favorites/list", params, new ResponseCallback<WbgResponse<WbgListModel<CollectionModel>>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                swipeRefreshView.dissmissLoading();
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<CollectionModel>> response) {
                if (type == REQUEST_REFRESH) {
                    // Only first-page responses are cached, and this write happens before
                    // response.data is checked for null.
                    saveCache(JsonUtils.toJson(response.data));
                }
                if (response.data != null) {
                    showList(type, response.data);
                    // The empty view is shown only when the request started at offset 0 and
                    // returned no items. An empty load-more keeps the existing list visible.
                    if (TextUtils.equals(params.get(VCOLUMN_START), "0") && ListUtils.sizeOf(response.data.items) == 0) {
                        showView(emptyView);
                    } else {
                        hideView(emptyView);
                    }
                } else {
                    swipeRefreshView.dissmissLoading();
                }
            }
        });
    }

    private void saveCache(String json) {
        SettingsStore.getInstance().putUserString("collection_cache_json", json);
    }

    private String readCache() {
        return SettingsStore.getInstance().getUserString("collection_cache_json");
    }

    private void showList(int type, WbgListModel<CollectionModel> listModel) {
        // A null or empty result ends paging for load-more. For refresh it clears the list, so
        // stale items vanish.
        if (listModel.items == null || listModel.items.size() == 0) {
            // 没有更多
            if (type == REQUEST_MORE) {
                swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                swipeRefreshView.dissmissLoading();
            } else if (type == REQUEST_REFRESH) {
                emptyView.setVisibility(View.VISIBLE);

                if (collectionList == null) {
                    collectionList = new ArrayList<>();
                }
                collectionList.clear();
                adapter.setItems(collectionList);
                swipeRefreshView.dissmissLoading();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (collectionList == null) {
                collectionList = new ArrayList<>();
            }
            // Refresh replaces the contents and load-more appends; the adapter is then given the
            // same list instance.
            if (type == REQUEST_REFRESH) {
                collectionList.clear();
                collectionList.addAll(listModel.items);
            } else if (type == REQUEST_MORE) {
                collectionList.addAll(listModel.items);
            }
            adapter.setItems(collectionList);
            // Resets the footer from TheEnd or NetWorkError so that scrolling can trigger the next
            // load.
            swipeRefreshView.setState(LoadingFooter.State.Normal);
            swipeRefreshView.dissmissLoading();
        }
    }

    private void refresh() {
        swipeRefreshView.showLoading();
        if (requestParams != null) {
            requestParams.put(VCOLUMN_START, "0");
            requestParams.put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
        }
        requestList(REQUEST_REFRESH, requestParams);
    }

    private void loadMore() {
        if (requestParams != null) {
            // The next offset is the adapter's current item count. For example, with 30 items
            // shown, the request is offset "30", limit "30".
            requestParams.put(VCOLUMN_START, String.valueOf(adapter.getItemCount()));
            requestParams.put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
        }
        requestList(REQUEST_MORE, requestParams);
    }

    private void showSendConfirmDialog(final CollectionModel model) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CollectionActivity.this);
        // Appends the caller-supplied message from the launch intent to the fixed prompt text.
        builder.content("确定发送给" + getIntent().getStringExtra(INTENT_DIALOG_MSG));
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT, model);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        builder.show();
    }

    // position indexes collectionList, and the adapter's view type for that position picks the
    // destination.
    public void onItemClick(int position) {
        StatisticFacade.trackCustomEvent("");

        int type = adapter.getItemViewType(position);
        final CollectionModel model = collectionList.get(position);
        if (model == null) {
            return;
        }
        // Selection mode returns the model straight away when there is no dialog message, and asks
        // for confirmation first otherwise.
        if (getIntent().getBooleanExtra(INTENT_MODE, false)) {
            if (TextUtils.isEmpty(getIntent().getStringExtra(INTENT_DIALOG_MSG))) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT, model);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showSendConfirmDialog(model);
            }
        } else {
            // intent is set only for the IM text, audio and picture types. The other cases route,
            // or open a file, inside the switch.
            Intent intent = null;
            // item view types of FavoritesAdapter
            switch (type) {
                case Consts.COLLECTION_REPORT:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://report/detail")
                            .setId(model.favoriteObjectId)
                            .setFrom("collection")
                            .go();
                    break;
                case Consts.COLLECTION_TASK:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://task/detail")
                            .setId(model.favoriteObjectId)
                            .setFrom("collection")
                            .go();
                    break;
                case Consts.COLLECTION_ANNOUCEMENT:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://announce/detail")
                            .setId(model.favoriteObjectId)
                            .setFrom("collection")
                            .go();
                    break;
                case Consts.COLLECTION_POST:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://share/detail")
                            .setId(model.favoriteObjectId)
                            .setFrom("collection")
                            .go();
                    break;
                case Consts.COLLECTION_OUTDOOR:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://outdoor/detail")
                            .setId(model.favoriteObjectId)
                            .setFrom("collection")
                            .go();
                    break;
                case Consts.COLLECTION_IMTEXT:
                    intent = new Intent(CollectionActivity.this, CollectionIMTextActivity.class);
                    intent.putExtra("collection_model", model);
                    intent.putExtra("fromActivity", "CollectionActivity");
                    break;
                case Consts.COLLECTION_IMAUDIO:
                    intent = new Intent(CollectionActivity.this, CollectionIMAudioActivity.class);
                    intent.putExtra("collection_model", model);
                    intent.putExtra("fromActivity", "CollectionActivity");
                    break;
                case Consts.COLLECTION_PICTURE:
                    intent = new Intent(CollectionActivity.this, CollectionIMPictureActivity.class);
                    intent.putExtra("collection_model", model);
                    break;
                case Consts.COLLECTION_ATTACHEMENT:
                    openFile(model);
                    break;
                case Consts.COLLECTION_LINKS:
                case Consts.COLLECTION_MSGCARD:
                    Router.Builder routerBuilder = new Router.Builder();
                    routerBuilder.setContext(CollectionActivity.this)
                            .setUrl("qywzk://webactivity")
                            .setFrom("collection");

                    // Links take their title and URL from linksObject, and message cards take them
                    // from the model's getters.
                    if (type == Consts.COLLECTION_LINKS) {
                        routerBuilder.addParam("title", model.linksObject.title);
                        routerBuilder.addParam("url", model.linksObject.url);
                    } else {
                        routerBuilder.addParam("title", model.getMsgCardTitle());
                        routerBuilder.addParam("url", model.getMsgCardUrl());
                    }
                    routerBuilder.go();
                    break;
                case Consts.COLLECTION_POSITION:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://map/showLocation")
                            .addParam("latitude", model.msgObject.lati)
                            .addParam("longitude", model.msgObject.longi)
                            .addParam("place", model.getPositionTitle())
                            .setFrom("collection")
                            .go();
                    break;
                case Consts.COLLECTION_PROJECT_NEWS:
                    new Router.Builder().setContext(CollectionActivity.this)
                            .setUrl("qywzk://project/news")
                            .setId(model.favoriteObjectId)
                            .setFrom("collection")
                            .go();
                    break;
            }

            // A failure to start the screen is logged instead of thrown.
            if (null != intent) {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    // Builds a file model from the favorite's message object and gives it to the file handler. The
    // download URL is built from the file id. Nothing happens when msgObject or the handler is
    // null, and an invalid model shows a toast.
    private void openFile(CollectionModel model) {
        CollectionMsgObject msgObject = model.msgObject;
        if (null != msgObject) {
            CommonFileModel fileModel = new CommonFileModel();
            fileModel.id = msgObject.id;
            fileModel.name = msgObject.name;
            fileModel.length = msgObject.length;
            String downloadUrl = ServerEnv.buildQiniuUrl(fileModel.id);
            fileModel.url = downloadUrl;
            if (fileModel.isValid()) {
                if (null != FileBridge.getHandler()) {
                    FileBridge.getHandler().openFile(fileModel, FileSource.COLLECTION);
                }
            } else {
                showToast(R.string.file_error);
            }
        }
    }

    // Shows the delete dialog for the item at position and always reports the long press as
    // handled.
    public boolean onItemLongClick(int position) {
        showDeleteDialog(collectionList.get(position));
        StatisticFacade.trackCustomEvent("");
        return true;
    }

    private void showDeleteDialog(final CollectionModel model) {
        new MaterialDialog.Builder(CollectionActivity.this)
                .items(new CharSequence[]{"删除"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        deleteFavorite(model);
                        StatisticFacade.trackCustomEvent("");
                        dialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StatisticFacade.trackCustomEvent("");
                    }
                })
                .show();
    }

    // Deletes on the server by model.id, not favoriteObjectId. On success it removes that same
    // object from the local list and notifies the adapter without refetching. On failure it shows
    // the server's message.
    private void deleteFavorite(final CollectionModel model) {
        showDialog("正在删除");
        PelvaraRestClient.deleteWithCallbacks(CollectionActivity.this, "favorites/" + model.id, null, null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonValue(String responseJson, Object rawData) {
                        dismissDialog();
                        Toast.makeText(CollectionActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();

                        collectionList.remove(model);
                        adapter.notifyDataSetChanged();
                    }
                },
                new PelvaraRestClient.FailureCallback() {

                    @Override
                    public void onFailure(Context context, int statusCode, String errorJson, String errMsg) {
                        dismissDialog();
                        Toast.makeText(CollectionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        StatisticFacade.trackCustomEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        StatisticFacade.trackCustomEvent("");
        refresh();
    }

    @Override
    public void onLoad() {
        StatisticFacade.trackCustomEvent("");
        loadMore();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Negative positions are ignored before the list is indexed.
        if (position >= 0) {
            onItemClick(position);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Short-circuits, so a negative position returns false without opening the dialog.
        return position >= 0 && onItemLongClick(position);
    }
}
