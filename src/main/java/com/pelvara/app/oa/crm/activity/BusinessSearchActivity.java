/*
 * Searches business registration records by company name and lists the results page by page.
 * Typing in either search box, a pull-to-refresh and the initial launch all go through
 * reloadSearch, which empties the list and starts again at page zero. The refresh view's load
 * callback calls searchPage to fetch the next page. Each request captures the keyword and
 * searchGeneration, and its reply is dropped if either has changed since. Tapping a result opens
 * BusinessDetailActivity with this screen's action code, and a ReplaceCustomerEvent posted from
 * there closes this screen as well.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.BusinessSearchAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CompanySearchApi;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:搜索工商注册信息
 */
@DeepLink({"qywzk://crm/business"})
public class BusinessSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.cover_layout)
    FrameLayout layoutCover;
    @BindView(R.id.et_search_business)
    ClearEditText etSearch;
    @BindView(R.id.et_search)
    ClearEditText etTitleSearch;
    @BindView(R.id.rv_business_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.ll_business_search_hint)
    LinearLayout layoutHint;
    @BindView(R.id.tv_list_num)
    TextView tvListNum;
    @BindView(R.id.empty_view)
    View mEmptyView;

    // 从客户详情页面跳入
    public static final String FROM_CUSTOMER = "from_customer";
    // Extra that carries the initial keyword when the screen is launched through buildIntent.
    public static final String ITEM = "item";

    private String keyword;
    // Index of the next page to request. It advances only when a current reply arrives, so a page
    // that failed is requested again on the next load.
    private int pageNumber;
    // Incremented by every reloadSearch; a reply whose captured value differs belongs to an older
    // search and is ignored.
    private int searchGeneration;

    // True for deep-link launches and for callers that pass fromCustomer; it switches to the title
    // search box and skips the usage event.
    private boolean fromCustomer;
    private int action;

    private BusinessSearchAdapter adapter;
    private List<BusinessModel> models = new ArrayList<>();

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BusinessSearchActivity.class);
        return intent;
    }

    // Launch from another screen with a preset keyword; action is passed on unchanged to
    // BusinessDetailActivity when a result is opened.
    public static Intent buildIntent(Context context, boolean fromCustomer, String item, int action) {
        Intent intent = buildIntent(context);
        intent.putExtra(FROM_CUSTOMER, fromCustomer);
        intent.putExtra(ITEM, item);
        intent.putExtra(BusinessDetailActivity.ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_search);
        ButterKnife.bind(this);
        // Registers for ReplaceCustomerEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        setupToolbar();

        // A deep-link launch takes its keyword from the "key" extra and is always treated as
        // coming from a customer.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            keyword = getIntent().getStringExtra("key");
            fromCustomer = true;
        } else {
            keyword = getIntent().getStringExtra(ITEM);
            fromCustomer = getIntent().getBooleanExtra(FROM_CUSTOMER, false);
            if (!fromCustomer) {
                StatisticFacade.trackEvent("M00102");
            }
        }
        // Both launch paths read the action code; a deep link without it gets CAN_DO_NOTHING, so
        // details then open without the action button.
        action = getIntent().getIntExtra(BusinessDetailActivity.ACTION, BusinessDetailActivity.CAN_DO_NOTHING);

        initViews();
        // initViews attaches the watchers only after setting the prefilled text, so this call is
        // what runs the first search.
        reloadSearch();
    }

    private void initViews() {
        if (fromCustomer) {
            etTitleSearch.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.GONE);
            // With a preset keyword the cover is hidden at once; without one it stays until the
            // first edit.
            if (!TextUtils.isEmpty(keyword)) {
                etTitleSearch.setText(keyword);
                etTitleSearch.setHint("请输入企业名称查询");
                layoutCover.setVisibility(View.GONE);
            }

        } else {
            setTitle("工商查询");
            etTitleSearch.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusinessSearchAdapter(this, models);
        adapter.setOnItemClickListener(this);
        // Wrapped so the refresh view can attach a loading footer. The adapter shares the models
        // list, so changes to models show up there once it is notified.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);

        setupEmptyView();

        // Shared by both search boxes. Every edit, including clearing the text, restarts the
        // search from the first page.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutCover.setVisibility(View.GONE);
                keyword = String.valueOf(s);
                reloadSearch();
            }
        };
        etSearch.addTextChangedListener(watcher);
        etTitleSearch.addTextChangedListener(watcher);
    }

    private void setupEmptyView() {
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_search);
        TextView tvEmpty = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        tvEmpty.setText("没有搜索到相关结果");
        TextView tvHint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
        tvHint.setHint("");
    }

    // The order matters. Clearing and notifying first removes the old rows, and bumping
    // searchGeneration before searchPage turns any reply still in flight stale.
    private void reloadSearch() {
        models.clear();
        adapter.notifyDataSetChanged();
        searchGeneration++;
        pageNumber = 0;
        mRefreshView.setState(LoadingFooter.State.Normal);
        searchPage();
    }

    private void searchPage() {
        // An empty keyword sends no request; the screen shows the hint and hides both the empty
        // view and the count.
        if (TextUtils.isEmpty(keyword)) {
            models.clear();
            mRefreshView.setRefreshing(false);
            mRefreshView.setState(LoadingFooter.State.Normal);
            mEmptyView.setVisibility(View.GONE);
            layoutHint.setVisibility(View.VISIBLE);
            tvListNum.setVisibility(View.GONE);
        } else {
            layoutHint.setVisibility(View.GONE);
            // Captures the keyword and reload generation so the callback can drop results from an outdated request.
            final String searchText = keyword;
            final int generation = searchGeneration;
            CompanySearchApi.searchCompanyList(this, pageNumber, keyword, new ResultCallback() {
                @Override
                public void onSuccess(Object... args) {
                    // The spinner is stopped before the staleness checks, so stale replies stop it
                    // too.
                    mRefreshView.setRefreshing(false);
                    // 请求过程中关键字已改变则忽略结果
                    if (!TextUtils.equals(searchText, keyword)) return;
                    // This also catches a pull-to-refresh with unchanged text, which the keyword
                    // check cannot detect.
                    if (generation != searchGeneration) return;
                    pageNumber++;
                    // args[0] is the total match count and args[1] is the page of models; the
                    // casts throw if the callback supplies other types.
                    List<BusinessModel> list = (List<BusinessModel>) args[1];
                    int count = (Integer) args[0];
                    // A count of zero hides the header; any other count shows the total, so 37
                    // produces the summary with 37 highlighted.
                    if (count == 0) {
                        tvListNum.setVisibility(View.GONE);
                    } else {
                        tvListNum.setVisibility(View.VISIBLE);
                        tvListNum.setText(
                                Html.fromHtml("共查询到<font color=\"#FF8181\">" + count + "</font>条工商注册信息"));
                    }
                    // A non-empty page is appended and keeps loading enabled, and an empty page
                    // after earlier results marks the end. An empty first page leaves models
                    // empty, so the empty view appears.
                    if (!list.isEmpty()) {
                        models.addAll(list);
                        mRefreshView.setState(LoadingFooter.State.Normal);
                    } else if (list.isEmpty() && !models.isEmpty()) {
                        mRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                    mEmptyView.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(String message) {
                    // The page does not advance on failure, so the next load retries the same
                    // page.
                    mRefreshView.setRefreshing(false);
                    Toast.makeText(BusinessSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // 进入工商详情
        startActivity(BusinessDetailActivity.buildIntent(this, models.get(position).companyName, action));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the current keyword from page zero.
        reloadSearch();
    }

    @Override
    public void onLoad() {
        // Requests pageNumber, which is the page after the last one received.
        searchPage();
    }


    // EventBus calls this method by name when BusinessDetailActivity confirms a company, so the
    // search screen closes together with the detail screen.
    public void onEvent(ReplaceCustomerEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 滑动时隐藏软键盘
    private float downY, moveY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both values reset on every touch-down, so the distance is measured from the
                // start of each gesture.
                downY = ev.getRawY();
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getRawY();
                break;
        }
        // 纵向移动距离大于8像素则隐藏软键盘
        if (Math.abs(downY - moveY) > 8f) {
            AndroidUtils.hideSoftInput(this, rootView);
        }
        return super.dispatchTouchEvent(ev);
    }
}
