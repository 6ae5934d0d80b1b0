/*
 * Runs a free-text search and shows the results as groups in a list. Typing is debounced through a
 * Handler message that calls search after a pause, while the IME search key cancels pending work
 * and searches at once; a deep link can also open the screen with text already filled in. search
 * asks the server for groups, refills groupResults in place, then attaches the tag labels that
 * loadLabels fetched separately. SearchGroupAdapter shares that same list, so results must be
 * mutated rather than replaced. A static call also reports a clicked result to the server.
 */
package com.pelvara.app.oa.search.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.views.SearchResultGroupView;
import com.pelvara.app.oa.search.model.GroupElementsModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@DeepLink("qywzk://work/search")
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEditText;
    /**
     * This is the same instance handed to SearchGroupAdapter in initViews; search clears and
     * refills it, and the touch listener and onError read its size.
     */
    private List<SearchResultGroupModel> groupResults;

    private SearchGroupAdapter groupAdapter;
    private ListView listView;
    private EmptyView emptyView;
    private ImageView returnTopView;
    /**
     * Holds the tags from the tag request; it stays null until that request succeeds, and until
     * then attachLabels does nothing.
     */
    private List<LabelModel> labels;

    public static final int REQUEST_CODE = 0;
    /**
     * Each message carries the trimmed query in obj, and what 0 is the only code used, which lets
     * cancelSearch and finish drop pending searches with removeMessages(0).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String keyWords = (String) msg.obj;
            search(keyWords);
        }
    };

    /**
     * Returns a plain intent with no extras, so the deep-link branch in onCreate does not search.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initToolbar2();
        initViews();
        enableTouchHideKeyboard();
        // The tag request and any search run independently and may finish in either order. Both
        // callbacks call attachLabels, so tags get attached by whichever finishes last.
        loadLabels();

        // 深度链接跳转搜索
        Intent intent = this.getIntent();
        // Only a launch with is_deep_link_flag set and non-empty text searches immediately;
        // searchEditText must already be assigned by setupToolbar at this point.
        boolean isDeepLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLinkFlag) {
            String extraText = intent.getStringExtra("text");
            if (!TextUtils.isEmpty(extraText)) {
                searchEditText.setText(extraText);
                search(extraText);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // searchEditText is assigned here, and both onCreate's deep-link branch and the listeners
        // below rely on it.
        searchEditText = findViewById(R.id.search_view);
        searchEditText.requestFocus();
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false lets the editor apply its
                // default handling as well.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        hideSoftKeyboard(v);
                        String searchText = searchEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(searchText)) {
                            Toast.makeText(SearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        } else {
                            // Drops the pending debounced search and asks PelvaraRestClient to
                            // cancel this activity's requests before searching the submitted text.
                            cancelSearch();
                            if (TextUtils.isEmpty(searchText)) {
                                emptyView.setTitle(null);
                                emptyView.setMessage(null);
                                emptyView.setImage(R.drawable.search_type_empty);
                            } else {
                                search(searchText);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                StatisticFacade.trackEvent("");
                // Each edit cancels the previous pending message, so only the text after the last
                // keystroke is searched; typing three letters with less than 500 ms between them
                // gives one search.
                cancelSearch();
                // Debounce: search only after typing pauses for 500 ms
                Message msg = handler.obtainMessage(0);
                // Empty text is still posted, but search returns early for it and leaves the
                // current results on screen.
                msg.obj = searchEditText.getText().toString().trim();
                handler.sendMessageDelayed(msg, 500);
            }
        });
    }

    private void loadLabels() {

        ResponseCallback<WbgResponse<LabelListResponse>> callback = new ResponseCallback<WbgResponse<LabelListResponse>>() {
            @Override
            public void onSuccess(WbgResponse<LabelListResponse> response) {
                super.onSuccess(response);
                // A null data leaves labels unset; otherwise the tags attach to any results
                // already loaded and the list redraws.
                if (response.data != null) {
                    labels = response.data.items;
                    attachLabels();
                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        };

        PelvaraRestClient.newRequest("tag").execute(callback);
    }

    private void attachLabels() {
        // Returns early when tags or results are null or empty. Groups whose elements list is null
        // are skipped, and every other element gets initTagList with the full tag list.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        if (groupResults == null || groupResults.isEmpty()) {
            return;
        }
        for (SearchResultGroupModel group : groupResults) {
            if (group.elements == null) {
                continue;
            }
            for (SearchResultGroupModel.Elements emelent : group.elements) {
                emelent.initTagList(labels);
            }
        }
    }

    private void initViews() {

        returnTopView = findViewById(R.id.remind_top_imageView);
        // Clicks land in onClick, which scrolls the list back to the top.
        returnTopView.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_imageview);
        emptyView.setVisibility(View.VISIBLE);

        groupResults = new ArrayList<>();
        groupAdapter = new SearchGroupAdapter(this, groupResults);
        listView = findViewById(R.id.listview);
        listView.setAdapter(groupAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The return-to-top button shows once the first row is off screen:
                // firstVisibleItem 2 shows it and 0 hides it. INVISIBLE keeps its layout space.
                if (firstVisibleItem >= 1) {
                    returnTopView.setVisibility(View.VISIBLE);
                } else {
                    returnTopView.setVisibility(View.INVISIBLE);
                }
            }
        });

        final RelativeLayout contentView = findViewById(R.id.content_viewgroup);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no results, a touch on the content area hides the keyboard and closes the
                // screen, consuming the event; with results, returning false leaves the event
                // unconsumed.
                if (groupResults.size() == 0) {
                    hideSoftKeyboard(contentView);
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    public class SearchGroupAdapter extends BaseAdapter {
        private Context mContext;
        private List<SearchResultGroupModel> mListData;
        /**
         * Holds the query last passed by search, which getView hands to each group view along with
         * the group.
         */
        private String mStringSearchkey;

        public void setSearchKey(String str) {
            this.mStringSearchkey = str;
        }

        public SearchGroupAdapter(Context context, List<SearchResultGroupModel> listData) {
            this.mContext = context;
            this.mListData = listData;

        }

        @Override
        public int getCount() {
            return this.mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are recycled: a non-null convertView is reused as is and only gets new
                // values through setValue.
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.search_group_item, null);
            }
            SearchResultGroupModel group = this.mListData.get(position);
            ((SearchResultGroupView) convertView.findViewById(R.id.search_group_item_layout)).setValue(group, mStringSearchkey);
            return convertView;
        }

    }

    private void search(final String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        (findViewById(R.id.search_waiting_bar)).setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // Sends the query as the single query parameter to search/v1.8/group.
        Map<String, String> params = Collections.singletonMap("query", query);
        PelvaraRestClient.getWithJsonCallback(this, "search/v1.8/group",
                params, new ResponseCallback<WbgResponse<GroupElementsModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GroupElementsModel> response) {
                        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        // The list is cleared in place because the adapter holds this same list; a
                        // null data or empty groupElements leaves it empty and shows the no-result
                        // empty view.
                        groupResults.clear();
                        GroupElementsModel data = response.data;
                        List<SearchResultGroupModel> list = data == null ? null : data.groupElements;
                        if (list != null && !list.isEmpty()) {
                            groupResults.addAll(list);
                            attachLabels();
                        } else {
                            emptyView.setTitle(getString(R.string.no_search_result));
                            emptyView.setImage(R.drawable.empty_search);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The key is updated before notifyDataSetChanged so that redrawn rows
                        // receive the new query.
                        groupAdapter.setSearchKey(query);
                        groupAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                        // On failure, earlier results stay visible, and the empty view returns
                        // only when there are none.
                        if (groupResults.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    private void cancelSearch() {
        handler.removeMessages(0);
        // The progress bar is hidden here as well, since search only hides it in its own
        // callbacks.
        PelvaraRestClient.cancelRequests(this);

        (findViewById(R.id.search_waiting_bar)).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_top_imageView:
                listView.smoothScrollToPosition(0);
                StatisticFacade.trackEvent("");
                break;
            default:
                break;
        }
        // Any click routed here hides the keyboard, whatever the view.
        hideSoftKeyboard(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is Activity.RESULT_CANCELED, so a screen started with REQUEST_CODE that
        // returns canceled also closes the search.
        if (requestCode == REQUEST_CODE && resultCode == 0) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Drops any pending debounced search so it cannot run after the activity starts finishing.
        handler.removeMessages(0);
        // The zoom-out exit animation is applied only when zoomOutOnFinish is set, unlike
        // finishActivity below, which always applies it.
        if (zoomOutOnFinish)
            super.overridePendingTransition(0, AnimUtils.getAnimId("zoomout"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(0, AnimUtils.getAnimId("zoomout"));
    }

    /**
     * Reports a clicked result by posting a JSON body with docType, docId, sn and expand to
     * search_statistics/click, adding query only when it is non-null and non-empty; the callback
     * does nothing with the response.
     */
    public static void searchCollection(Context context, String query, String docType, String docId, String sn) {
        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String response, org.json.JSONObject object, org.json.JSONArray array, String errorMsg) {
            }
        };
        JSONObject object = new JSONObject();
        if(query != null && !"".equals(query)){
            JsonUtils2.putObject(object, "query", query);
        }
        JsonUtils2.putObject(object, "docType", docType);
        JsonUtils2.putObject(object, "docId", docId);
        JsonUtils2.putObject(object, "sn", sn);
        JsonUtils2.putObject(object, "expand", null);
        PelvaraRestClient.postWithResultCallback(context, "search_statistics/click", null, object.toString(), callback);
    }
}
