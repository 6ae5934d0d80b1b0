/*
 * An activity that searches the messages of one chat by keyword and pages through the results.
 * Callers start it through navChatMessageSearchActivity, which packs the chat details into intent
 * extras; onCreate reads them back, builds the views, and puts any given keyword into the search
 * box, which starts the first query. Each edit to the box cancels this activity's pending requests
 * and fetches the first page of 20 from "searchmsg", replacing the contents of elements. A pull-up
 * then appends the next page, using the current list size as the offset. Both request paths share
 * queryParams and elements, and the adapter reads elements directly.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchMsgActivity extends BaseActivity implements PullToRefreshBase.OnPullRefreshListener<ListView> {
    private RefreshableListView listView;

    private View emptyView;

    private ClearEditText searchView;

    private ChatMessageSearchAdapter adapter;


    public static final String INTENT_TARGET_ID = "_intent_target_id";

    public static final String INTENT_TYPE = "_intent_type";

    public static final String INTENT_KEYWORD = "_intent_keyword";

    public static final String INTNET_IS_GROUP = "_intent_is_group";

    public static final String INTENT_NAME = "_intent_name";

    private String keyword;

    private String targetId;

    private String type;

    /**
     * The same list instance is handed to the adapter, so it must be changed in place and followed
     * by notifyDataSetChanged, never reassigned.
     */
    private List<ChatMessageSearchModel.Elements> elements = new ArrayList<>();

    /**
     * Reused by every request and cleared before each is built, so no key from an earlier query
     * carries over.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    private boolean isGroup;

    private String chatName;

    /**
     * Read from the "total" extra and passed on to the adapter; it stays 0 when the extra is
     * absent.
     */
    private int totalCount = 0;

    public static void navChatMessageSearchActivity(Context context, String targetId, String keyword, String type, String chatName, boolean isGroup, int total) {
        // Without a chat id or a type there is nothing to search, so a short toast is shown and
        // the activity is not started.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(type)) {
            Toast.makeText(context, "暂无聊天记录~", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, SearchMsgActivity.class);
        intent.putExtra(INTENT_TARGET_ID, targetId);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_KEYWORD, keyword);
        intent.putExtra(INTNET_IS_GROUP, isGroup);
        intent.putExtra(INTENT_NAME, chatName);
        // The "total" key is a plain literal rather than a constant and must match the key read in
        // onCreate.
        intent.putExtra("total", total);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_msg_activity);
        if (getIntent().hasExtra(INTENT_KEYWORD)) {
            keyword = getIntent().getStringExtra(INTENT_KEYWORD);
        }

        if (getIntent().hasExtra(INTENT_TARGET_ID)) {
            targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        }

        if (getIntent().hasExtra(INTENT_TYPE)) {
            type = getIntent().getStringExtra(INTENT_TYPE);
        }

        if (getIntent().hasExtra(INTNET_IS_GROUP)) {
            isGroup = getIntent().getBooleanExtra(INTNET_IS_GROUP, false);
        }

        if (getIntent().hasExtra(INTENT_NAME)) {
            chatName = getIntent().getStringExtra(INTENT_NAME);
        }

        // getIntExtra falls back to 0 when the extra is missing, so unlike the other fields this
        // one needs no hasExtra check.
        totalCount = getIntent().getIntExtra("total", 0);

        // initViews must run before the keyword is set, because setting the text fires the
        // watcher, which uses the list, the empty view and the adapter.
        initViews();

        // setText triggers afterTextChanged, so an incoming keyword runs the initial search with
        // no further call.
        if (!TextUtils.isEmpty(keyword)) {
            searchView.setText(keyword);
        }
    }

    private void initViews() {

        initToolbar2();

        listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);

        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        emptyView = findViewById(R.id.empty_view);

        searchView = (ClearEditText) findViewById(R.id.search_view);

        listView.setOnRefreshListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dropping requests that are still in flight keeps the response to an older
                // keyword, or a pending page load, from being applied after the text has changed.
                PelvaraRestClient.cancelRequests(SearchMsgActivity.this);

                keyword = s.toString();
                // Clearing the box sends no request; it hides the empty view and turns off paging.
                if (TextUtils.isEmpty(keyword)) {
                    hideEmptyView();
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    return;
                }

                queryParams.clear();
                queryParams.put("query", keyword);
                queryParams.put("type", type);
                queryParams.put("targetId", targetId);
                // Each new keyword starts again at offset 0 with a page of 20; later pages come
                // through loadMessages.
                queryParams.put("offset", String.valueOf(0));
                queryParams.put("limit", "20");
                PelvaraRestClient.getWithResponseCallback(SearchMsgActivity.this, "searchmsg", queryParams, new ResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
                        // The results replace the list rather than extend it, so the first page of
                        // a new keyword never mixes with the old results.
                        elements.clear();
                        adapter.setKeyword(keyword);
                        if (response.data != null) {
                            elements.addAll(response.data.elements);
                        }
                        adapter.notifyDataSetChanged();

                        // Paging is switched on only when the first page has rows; an empty result
                        // shows the empty view and leaves the mode as it was.
                        if (elements.size() > 0) {
                            hideEmptyView();

                            listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        } else {
                            showEmptyView();
                        }
                    }
                });
            }
        });

        // The search key only hides the keyboard, because the watcher already queries on every
        // edit; returning true consumes the action.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(searchView);
                    return true;
                }
                return false;
            }
        });

        // The adapter is built here, after the watcher is attached, but before any text is set, so
        // callbacks always find it.
        adapter = new ChatMessageSearchAdapter(this, elements, targetId, chatName, isGroup);
        adapter.mnTotalCount = totalCount;
        listView.setAdapter(adapter);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Appends one page to elements. The offset is the number of rows already loaded: with 20 rows
     * it sends offset "20", which asks for the rows after those 20. Both the success path and the
     * failure path call onRefreshComplete, so the pull indicator always stops.
     */
    private void loadMessages(String query, String offset) {

        queryParams.clear();
        queryParams.put("query", query);
        queryParams.put("type", type);
        queryParams.put("targetId", targetId);
        queryParams.put("offset", offset);
        queryParams.put("limit", "20");
        PelvaraRestClient.getWithJsonCallback(SearchMsgActivity.this, "searchmsg", queryParams, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String msg, JSONObject json) {
                listView.onRefreshComplete();

                // This path parses the raw JSON into the model with a Gson TypeToken, while the
                // first-page path gets an already typed response.
                ChatMessageSearchModel model = (ChatMessageSearchModel) JsonUtils.fromJson(json.toString(), new TypeToken<ChatMessageSearchModel>() {
                }.getType());
                elements.addAll(model.elements);
                adapter.notifyDataSetChanged();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int code, String msg, String location) {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull in either direction loads the next page from the current list size.
        loadMessages(keyword, String.valueOf(elements.size()));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMessages(keyword, String.valueOf(elements.size()));
    }
}
