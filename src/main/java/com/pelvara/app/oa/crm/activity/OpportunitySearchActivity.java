/*
 * Searches opportunities by keyword as the user types, loads the results in pages into a list, and
 * lets the user open or delete an entry. Each text change stores the keyword and calls reload,
 * which empties the list and calls doSearch. doSearch either shows the hint for an empty keyword
 * or sends a query through one of two OpportunityApi list calls, chosen by type, using the current
 * list size as the offset and 20 as the page size. onSearchResult appends a page only if the
 * keyword is unchanged since the request went out. Pull-to-refresh and OnOpportunityChangedEvent
 * call reload, and loading more calls doSearch without clearing.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own refresh and load listener; initList registers it with mSwipeRefreshView.
 */
public class OpportunitySearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener{

    @BindView(R.id.et_search)
    ClearEditText mEditText;
    @BindView(R.id.view_hint)
    View mHintView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    private CrmOpportunityAdapter adapter;
    /**
     * The adapter receives this same list, so clear and addAll here change what it shows, and its
     * size is the offset for the next page request.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    private View emptyView;
    /**
     * Holds the latest text typed; onSearchResult compares replies against it to drop results for
     * older text.
     */
    private String keyword;
    /**
     * Read from the "type" extra, with 1 as the default. A value of 0 calls listMyFeeds, 1 calls
     * listSubFeeds, and any other value sends no request.
     */
    private int type;

    /**
     * The extras are read back in initList under the same keys, "type" and "feedRule".
     */
    public static Intent getIntent(Context context, int type, FeedRule feedRule){
        Intent intent = new Intent(context,OpportunitySearchActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("feedRule",feedRule);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_search);
        // Views are bound before setupViews and initList because both use the bound fields.
        ButterKnife.bind(this);
        // Registration here is paired with unregister in onDestroy, and it lets onEvent receive
        // OnOpportunityChangedEvent.
        EventBus.getDefault().register(this);
        setupViews();
        initList();
    }

    private void setupViews() {
        setupToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, restarts the search from offset 0
                // through reload.
                keyword = String.valueOf(s);
                reload();
            }
        });
        setupEmptyView();
    }

    private void setupEmptyView() {
        // The layout's shared empty view gets a search image and title here, and its hint line is
        // hidden.
        emptyView = findViewById(R.id.empty_view);
        ((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView)emptyView.findViewById(R.id.tv_empty_title)).setText("没有相关搜索结果");
        ((TextView)emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void initList(){
        type = getIntent().getIntExtra("type",1);
        FeedRule feedRule = (FeedRule) getIntent().getSerializableExtra("feedRule");
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CrmOpportunityAdapter(this, opportunities);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        // Only the first entry of progressView is given to the adapter.
        if(CollectionUtils.isNotEmpty(feedRule.progressView)){
            adapter.setProgressStage(feedRule.progressView.get(0));
        }

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes opportunities, and the detail screen is opened with that
                // model's id.
                Intent intent = OpportunityDetailActivity.getIntent(OpportunitySearchActivity.this,opportunities.get(position).getId());
                startActivity(intent);
            }
        });
        adapter.setItemLongClickListener(new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                final OpportunityModel model = opportunities.get(position);
                // Deletion is offered only when the model's operations contain
                // "OPPORTUNITY_DELETE"; otherwise a no-permission toast is shown.
                if(model != null && model.getOperations() != null && model.getOperations().contains("OPPORTUNITY_DELETE")){
                    StatisticFacade.trackCustomEvent("M10260");
                    new MaterialDialog.Builder(OpportunitySearchActivity.this)
                            .title(model.getName())
                            .items(new CharSequence[]{"确定删除该商机"})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The dialog has one item, so index 0 is the delete
                                    // confirmation.
                                    if(position == 0){
                                        deleteOpportunity(model.getId());
                                    }
                                }
                            }).build().show();
                }else{
                    Toast.makeText(OpportunitySearchActivity.this, R.string.crm_no_permission_delete_opportunity,Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
    }

    private void reload(){
        // Clearing the list makes the next request start at offset 0, and setting Normal clears
        // any TheEnd footer left by an earlier keyword.
        opportunities.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        doSearch();
    }

    private void doSearch(){
        // An empty keyword sends no request: the hint is shown, the empty view is hidden and the
        // refresh spinner stops.
        if(TextUtils.isEmpty(keyword)){
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setRefreshing(false);
        }else{
            mHintView.setVisibility(View.GONE);
            // The query starts from the default condition, with the keyword as its title filter.
            FilterQuery condition = CrmFilters.createDefaultQueryCondition();
            condition.title = keyword;
            if(type == 0){
                searchAll(condition);
            }else if(type == 1){
                searchMine(condition);
            }
        }
    }

    private void searchAll(FilterQuery condition){
        // The keyword is captured when the request is sent, so onSearchResult can tell whether the
        // reply still matches the text in the field.
        final String requestKeyword = keyword;
        // The offset is the number of items already loaded; after two full pages it is 40, and 20
        // more are requested.
        OpportunityApi.listMyFeeds(this, condition, opportunities.size(), 20, new OpportunityApi.OpportunityCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                List<OpportunityModel> models = (ArrayList<OpportunityModel>) data;
                onSearchResult(models,requestKeyword);
            }

            @Override
            public void onFailed(String message) {
                // On failure the loaded items stay, the spinner stops and the footer returns to
                // Normal, so another load can be tried.
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                Toast.makeText(OpportunitySearchActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void searchMine(FilterQuery condition){
        final String requestKeyword = keyword;
        OpportunityApi.listSubFeeds(this, condition, opportunities.size(), 20, new OpportunityApi.OpportunityCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                List<OpportunityModel> models = (ArrayList<OpportunityModel>) data;
                onSearchResult(models,requestKeyword);
            }

            @Override
            public void onFailed(String message) {
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                Toast.makeText(OpportunitySearchActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The spinner is stopped for every reply, even one that is then ignored.
     */
    private void onSearchResult(List<OpportunityModel> models,String requestKeyword){
        mSwipeRefreshView.setRefreshing(false);
        // If the user typed "ab" and then "abc", the reply for "ab" fails this check and is
        // discarded.
        if(TextUtils.equals(requestKeyword,keyword)) {
            if (CollectionUtils.isNotEmpty(models)) {
                opportunities.addAll(models);
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            } else if (!CollectionUtils.isNotEmpty(models) && !opportunities.isEmpty()) {
                mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
            }

            //显示empty view
            emptyView.setVisibility(CollectionUtils.isNotEmpty(opportunities) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The loading indicator is dismissed in both callbacks. A success toast and the change events
     * follow only when the returned int is 0; any other value only dismisses the loading.
     */
    private void deleteOpportunity(long opportunityId){
        showLoading();
        OpportunityApi.deleteOpportunity(this, opportunityId, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                if((int)data == 0){
                    Toast.makeText(OpportunitySearchActivity.this,"删除商机成功",Toast.LENGTH_SHORT).show();
                    // The events are posted on the UI thread after a short delay.
                    // OnOpportunityChangedEvent also reaches this activity's onEvent, which
                    // reloads the list.
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnOpportunityChangedEvent());
                            EventBus.getDefault().post(new OnCrmCommentChangeEvent());
                        }
                    });
                }
            }

            @Override
            public void onFailed(String message) {
                dismissLoading();
                Toast.makeText(OpportunitySearchActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onLoad() {
        doSearch();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnOpportunityChangedEvent event){
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate, so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
