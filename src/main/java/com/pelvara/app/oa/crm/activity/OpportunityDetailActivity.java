/*
 * Shows one sales opportunity's header (name, expected date, amount, level, customer, stage
 * progress) above a paged list of its follow-up records. onCreate binds the views, registers for
 * EventBus events, then starts two independent requests: loadOpportunity fills the header and
 * refreshComments loads the first page of records. The `comments` list is shared with the adapter
 * and grows page by page. The `operations` list is replaced on every page response and gates the
 * empty-state text, the add button and opening a record. Create, edit and change events from other
 * screens trigger a reload of the header or of the list.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.view.CircleStepProgress;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.refreshRecyclerView.RecyclerViewStateUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商机详情的跟进记录
 */
public class OpportunityDetailActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Fields annotated with BindView are assigned by ButterKnife.bind in onCreate, so they are
     * null until then.
     */
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.fab)
    FloatingActionButton mActionBtn;
    @BindView(R.id.emptyView)
    View mEmptyView;
    @BindView(R.id.custom_swipe_refresh_view)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_expect_time)
    TextView mExpectTime1;
    @BindView(R.id.tv_expect_amount)
    TextView mAmount1;
    @BindView(R.id.tv_opportunity_level)
    TextView mLevel1;
    @BindView(R.id.tv_customer_name)
    TextView mCustomerName1;

    @BindView(R.id.opportunity_progress)
    TextView tv_progress;//阶段序号
    @BindView(R.id.opportunity_progress_info)
    TextView tv_progress_info;//当前阶段
    @BindView(R.id.csp_progress)
    CircleStepProgress csp_progress;//阶段进度
    @BindView(R.id.progressStatus)
    ImageView progressStatus;

    /**
     * Read from the intent extra written by getIntent. It is 0 if the extra is missing.
     */
    private long opportunityId;
    /**
     * Stays null until the first successful loadOpportunity response. The FAB and customer-button
     * handlers check for null before using it.
     */
    private Opportunity opportunity;
    /**
     * Holds only the customer id and name copied from the loaded opportunity. They are later
     * attached to a record before its detail screen opens.
     */
    private CustomerModel customer = new CustomerModel();
    private List<CrmCommentModel> comments = new ArrayList<>();
    /**
     * Permission codes returned with the most recent page of records, replaced on every response.
     * It is empty before the first response, so the empty view first shows the no-access text.
     */
    private List<String> operations = new ArrayList<>();
    /**
     * True from the moment refreshComments starts a request until loadComments' callback clears
     * it. It keeps a second pull-to-refresh from clearing the list mid-request.
     */
    private boolean loading;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    /**
     * Distance the FAB slides down while the list scrolls. It stays 0 until the posted measurement
     * runs, so scrolling before that does not move the button.
     */
    private int actionBtnTranslation;

    /**
     * Callers must start this screen through this intent, because onCreate reads the id under the
     * same "opportunityId" key.
     */
    public static Intent getIntent(Context context, long id) {
        Intent intent = new Intent(context, OpportunityDetailActivity.class);
        intent.putExtra("opportunityId", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_opportunity_detail);
        // Binding must happen before register and initViews, since both the event handlers and the
        // view setup use the bound fields.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        opportunityId = getIntent().getLongExtra("opportunityId", 0);
        initViews();
        loadOpportunity();
        refreshComments();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.icon_opportunity_detail);
        item.setTitle("商机");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            StatisticFacade.trackCustomEvent("M10261");
            startActivity(CrmOpportunityActivity.getIntent(this, opportunityId));
        }
        // The superclass still receives every item, including the handled one.
        return super.onOptionsItemSelected(item);
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void initViews() {
        initToolbar();
        updateEmptyView();
        findViewById(R.id.customerBtn).setOnClickListener(clickListener);
        mTitle.setOnClickListener(clickListener);
        mActionBtn.setOnClickListener(clickListener);
        CommentAdapter commentAdapter = new CommentAdapter(comments, this);
        commentAdapter.setItemClickListener(this);
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(commentAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(headerAdapter);
        // Posted so the measured height is read after layout. Before layout it would be 0.
        // Example: a 56dp button gives 32dp + 56dp converted to pixels.
        mActionBtn.post(new Runnable() {
            @Override
            public void run() {
                actionBtnTranslation = AndroidUtils.dipToPx(32.0F) + mActionBtn.getMeasuredHeight();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so the button slides back only when
                // scrolling stops and hides during any drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ViewCompat.animate(mActionBtn).translationY(0).setDuration(200);
                } else {
                    ViewCompat.animate(mActionBtn)
                            .translationY(actionBtnTranslation)
                            .setDuration(200);
                }
            }
        });

        mRefreshView.setOnLoadListener(this);
        mRefreshView.setOnRefreshListener(this);
    }

    // 编辑跟进记录返回刷新数据
    public void onEvent(OnCrmCommentChangeEvent event) {
        refreshComments();
    }

    /**
     * Only creation events whose type is 6 reload the list. Other types are ignored.
     */
    public void onEvent(OnCreateEvent event) {
        if (event.type == EventType.OPPORTUNITY_COMMENT) {
            refreshComments();
        }
    }

    @OnClick(R.id.layout_progress)
    public void progressClick(View view) {
        OpportunityProgressActivity.startActivity(this, opportunity);
    }

    /**
     * Shown only while `comments` is empty. The text depends on `operations`: without
     * COMMENT_ACCESS it reports no permission, with access but no COMMENT_CREATE it shows a title
     * only, and with both it adds a hint to use the add button.
     */
    private void updateEmptyView() {
        if (comments.isEmpty()) {
            ImageView iv = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView title = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            TextView hint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
            mEmptyView.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.crm_empty_follow);
            if (operations.contains("COMMENT_ACCESS")) {
                if (operations.contains("COMMENT_CREATE")) {
                    title.setText("还没有跟进记录哦");
                    hint.setText("点击右下方的按钮添加跟进吧");
                } else {
                    title.setText("还没有跟进记录哦");
                    hint.setText("");
                }
            } else {
                title.setText("您无权查看和编辑该商机的跟进记录");
                hint.setText("");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void loadOpportunity() {
        OpportunityApi.getOpportunityPortal(this, opportunityId, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null result leaves the header unbound and the screen open, unlike onFailed,
                // which closes it.
                if (object == null) {
                    return;
                }
                opportunity = (Opportunity) object;
                // Runs before bindOpportunity, which reads the stage list, the progress sum and
                // stage orders from the same progressStage object.
                opportunity.progressStage.handleProgress();
                customer.setId(opportunity.item.getCustomerId());
                customer.setName(opportunity.item.getCustomerName());
                // The opportunity's own operations list gates viewing. Without OPPORTUNITY_ACCESS
                // the screen shows a toast and closes, even though the customer fields were
                // already filled in.
                if (opportunity != null && opportunity.operations != null && opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                    bindOpportunity(opportunity);
                } else {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(OpportunityDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void loadComments() {
        // The current list size is the paging offset and 20 is the page size. After a refresh the
        // list was just cleared, so the request starts at 0. After two full pages it asks from 40.
        OpportunityApi.listOpportunityComments(this, opportunityId, comments.size(), 20, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object object) {
                // Expects a map with non-null "operations" and "opportunityCommentList" entries.
                // Either missing would throw here or at addAll.
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                List<String> operations1 = (List<String>) map.get("operations");
                List<CrmCommentModel> crmCommentModels = (List<CrmCommentModel>) map.get("opportunityCommentList");
                operations.clear();
                operations.addAll(operations1);
                if (!crmCommentModels.isEmpty()) {
                    comments.addAll(crmCommentModels);
                    headerAdapter.notifyDataSetChanged();
                }
                // An empty page after some records were loaded marks the footer as the end. An
                // empty first page instead leaves the empty view to show.
                if (crmCommentModels.isEmpty() && !comments.isEmpty()) {
                    RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.TheEnd);
                }
                updateEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(OpportunityDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_title:
                    StatisticFacade.trackCustomEvent("M10261");
                    Intent intent = CrmOpportunityActivity.getIntent(OpportunityDetailActivity.this, opportunityId);
                    startActivity(intent);
                    break;
                // Creating a record is gated by the record-level COMMENT_CREATE code from the last
                // page, not by the opportunity's operations. It also waits for the opportunity so
                // its name can be passed.
                case R.id.fab:
                    if (opportunity == null) {
                        break;
                    }
                    if (operations.contains("COMMENT_CREATE")) {
                        startActivity(CreateFollowRecordActivity.buildIntent(OpportunityDetailActivity.this, opportunityId, opportunity.item.getName(), 3));
                    } else {
                        Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.customerBtn:
                    // Opening the customer needs CUSTOMER_ENTER in the opportunity's operations.
                    // Before the opportunity loads, this always shows the no-permission toast.
                    if (opportunity != null && opportunity.operations != null && opportunity.operations.contains("CUSTOMER_ENTER")) {

                        CustomerDetailActivity.navToCustomerDetail(OpportunityDetailActivity.this, customer.getId());
                    } else {
                        Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_view_customer, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    private void bindOpportunity(Opportunity opportunity) {
        //标题
        mTitle.setText(opportunity.item.getName());
        //预计时间
        if (opportunity.item.getExpectedTime() != 0) {
            mExpectTime1.setText(DateUtils.formatDateIso(String.valueOf(opportunity.item.getExpectedTime())));
        }
        //金额
        String amount = formatAmount(opportunity.item.getExpectedAmount());
        mAmount1.setText(amount);

        //级别
        mLevel1.setText(opportunity.item.getLevelName());

        //客户名
        mCustomerName1.setText(customer.getName());
        // Won and lost opportunities hide the step indicator and show a status icon with the won
        // or lost label instead. Only an open opportunity shows stage numbers.
        if (opportunity.isWin()) {
            //赢单
            csp_progress.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            progressStatus.setVisibility(View.VISIBLE);
            tv_progress_info.setText(opportunity.getWinName());
            progressStatus.setImageResource(R.drawable.opportunity_icon_win_no_shadow);
        } else if (opportunity.isLose()) {
            //丢单
            csp_progress.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            progressStatus.setVisibility(View.VISIBLE);
            tv_progress_info.setText(opportunity.getLoseName());
            progressStatus.setImageResource(R.drawable.opportunity_icon_lose_no_shadow);
        } else {
            csp_progress.setVisibility(View.VISIBLE);
            tv_progress.setVisibility(View.VISIBLE);
            progressStatus.setVisibility(View.GONE);
            List<ProgressStageItem> piList = opportunity.progressStage.progressStageItem;
            // The maximum comes from the stage list's progress sum, and the current position is
            // the matched stage's order.
            csp_progress.setMax(opportunity.progressStage.getProgressSum());
            if (piList.size() == 0) {
                csp_progress.setProgress(0);
            }
            // If no stage matches stageId, the progress and both labels keep their previous
            // values, apart from the 0 set above for an empty stage list.
            ProgressStageItem stageItem = opportunity.getProgressById(opportunity.item.stageId);
            if (stageItem != null) {
                csp_progress.setProgress(stageItem.order);
                tv_progress.setText("阶段" + stageItem.order);
                tv_progress_info.setText(stageItem.stageName);
            }
        }
    }

    /**
     * 格式化金额
     */
    private String formatAmount(double amount) {
        // Formats with two decimals. Each division by 10000 is rounded to two places before the
        // next comparison. Example: 123456789 → 12345.68 with unit 万 → 1.23 with unit 亿, returning
        // "1.23亿". Values below 10000, including negatives, return plain, such as "9999.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setMinimumFractionDigits(2);
        String unit = "";
        int i = 0;
        while (amount >= 10000) {
            if (i == 0) {
                unit = "万";
            } else if (i == 1) {
                unit = "亿";
            } else if (i == 2) {
                unit = "万亿";
            }
            amount = StringUtils.toDouble(df.format(amount / 10000));
            i++;
        }
        return df.format(amount) + unit;
    }

    /**
     * Each change event re-requests and re-binds the whole header. The permission check can also
     * close the screen if access was removed.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadOpportunity();
    }

    /**
     * `pos` arrives as a string and is parsed to an index into `comments`, so it must fall within
     * the current list. Only records whose sub type is 1 open, and only with COMMENT_ENTER. The
     * customer id and name are copied onto the record before it is passed on.
     */
    @Override
    public void onItemClick(View view, String pos) {
        if (operations.contains("COMMENT_ENTER")) {
            int position = StringUtils.toInt(pos);
            CrmCommentModel comment = comments.get(position);
            if (comment.getSubType() == 1) {
                comment.setCustomerId(customer.getId());
                comment.setCustomerName(customer.getName());
                startActivity(FollowRecordDetailActivity.getIntent(this, comment));
            }
        }
    }

    /**
     * Called when the list reaches its end. It shows the loading footer and appends the next page
     * using the current size as offset, without checking or setting `loading`.
     */
    @Override
    public void onLoad() {
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, 5, LoadingFooter.State.Loading, null);
        loadComments();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Clearing first makes the next request start at offset 0. The adapter is notified of the
     * cleared list, and the footer is reset from any earlier end state.
     */
    private void refreshComments() {
        if (!loading) {
            comments.clear();
            mRefreshView.setState(LoadingFooter.State.Normal);
            mRefreshView.setRefreshing(true);
            loading = true;
            loadComments();
        }
    }

}
