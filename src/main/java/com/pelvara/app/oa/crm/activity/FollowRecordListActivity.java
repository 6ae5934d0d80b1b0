/*
 * Shows a paged list of follow-up records for the contacts passed in, and opens a matching detail
 * screen when a record is tapped. The contact list is handed over through AppHelper in getIntent
 * and read back in initRecyclerView, and every request is filtered by those contacts. refreshList
 * clears the shared record list and loads from offset zero, while onLoad appends the next page.
 * The pullRefreshing flag decides whether a loading dialog is shown, and EventBus create events
 * trigger a full reload.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class FollowRecordListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    private View emptyView;
    private CrmPlatformFollowAdapter mAdapter;

    /**
     * The adapter holds this same list instance, so records added in the callback show in the
     * adapter without a new list. Its size is also the paging offset for the next request.
     */
    private List<CrmCommentModel> followRecords = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();
    /**
     * True while a swipe refresh or load-more is running. loadRecords then skips the loading
     * dialog because the swipe layout already shows progress. Both callbacks reset it.
     */
    private boolean pullRefreshing = false;
    /**
     * Incremented on every full reload, so a page requested before the reload is not appended.
     */
    private int loadGeneration = 0;

    /**
     * The contacts travel through AppHelper, keyed by this class, rather than as intent extras.
     * initRecyclerView reads them back with takeByClass, so getIntent must be called before the
     * activity is created.
     */
    public static Intent getIntent(Context from, List<Contact> contacts){
        Intent intent = new Intent(from, FollowRecordListActivity.class);
        AppHelper.stashByClass(FollowRecordListActivity.class, contacts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_record_list);
        ButterKnife.bind(this);
        // Registers for onEvent(OnCreateEvent). The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initTitle();
        initRecyclerView();

        // Runs after initRecyclerView because the request needs the contacts that method fills and
        // the swipe view it sets up.
        refreshList();
    }

    private void initTitle() {
        setupToolbar();
        setTitle("最新跟进");
        // Called before any data arrives, so the empty view starts out visible because
        // followRecords is still empty.
        updateEmptyView();
    }

    private void updateEmptyView(){
        // The empty view is looked up and styled only on the first call. Later calls only toggle
        // its visibility.
        if (emptyView == null){
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_follow);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无跟进记录");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }

        if (followRecords.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        // If nothing was stashed the result is null, and contacts stays empty for every request.
        List<Contact> list = (List<Contact>) AppHelper.takeByClass(FollowRecordListActivity.class);
        if (list != null){
            contacts.addAll(list);
        }
        mAdapter = new CrmPlatformFollowAdapter(this, followRecords);
        mAdapter.setItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The follow adapter is wrapped so the swipe view can attach its loading footer.
        HeaderAndFooterRecyclerViewAdapter tempAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(tempAdapter);

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void refreshList(){
        // Clearing first makes loadRecords request offset 0, and it resets the footer out of any
        // TheEnd state.
        loadGeneration++;
        followRecords.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadRecords();
    }

    private void loadRecords() {
        if (!pullRefreshing)
            showLoading();
        final int generation = loadGeneration;
        // Requests 20 records starting at the current list size. For example, after two full pages
        // the offset is 40, and after a refresh it is 0.
        CrmPlatformApi.getCommentFeed(this, contacts, followRecords.size(), 20,
                new ResultCallback() {
            @Override
            public void onSuccess(Object... obj) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                List<CrmCommentModel> list = (List<CrmCommentModel>) obj[0];
                // A non-empty page is appended and the footer goes back to Normal so more can
                // load.
                if (!list.isEmpty()){
                    followRecords.addAll(list);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // An empty page with records already shown means the end was reached. An empty
                // page with no records leaves the footer alone, and the empty view appears
                // instead.
                if (list.isEmpty() && !followRecords.isEmpty()){
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                updateEmptyView();
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                pullRefreshing = false;
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(FollowRecordListActivity.this, error, Toast.LENGTH_SHORT).show();
                pullRefreshing = false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

        // The position indexes followRecords directly, so it must match the order in which records
        // were appended.
        CrmCommentModel commentModel = followRecords.get(position);
        int subType = commentModel.getSubType();
        // Dispatches on subType; a subType not matched by any branch does nothing on tap.
        if (subType == 10){//外勤
            new Router.Builder().setContext(this).setUrl("qywzk://outdoor/detail").setId(String.valueOf(commentModel.getSubId())).go();
        }else if(subType == 11){//日报
            ReportDetailActivity.runActivity(this,String.valueOf(commentModel.getSubId()));
        }else if(subType == 12){//任务
            new Router.Builder().setContext(this).setUrl("qywzk://task/detail").setId(Long.toString(commentModel.getSubId())).go();
        }else if(subType == 13){//日程
            ScheduleDetailActivity.navScheduleDetailActivity(this,String.valueOf(commentModel.getSubId()));
        }else if(subType == 14){//项目
            new Router.Builder().setContext(this).setUrl("qywzk://project/detail")
                    .addParam("projectId",String.valueOf(commentModel.getSubId())).go();
        }else if(subType == 15){//审批
            // For approvals the target id and type come from the record's JSON content. If parsing
            // fails, the initial values are passed to navApprovalDetailActivity anyway.
            String id ="";
            String approvalType = "";
            try {
                JSONObject jsonObject = new JSONObject(commentModel.getContent());
                approvalType = jsonObject.optString("approvalType");
                id = jsonObject.optString("id");
            }catch (Exception e){
                e.printStackTrace();
            }
            com.pelvara.app.oa.approval.activity.ApprovalDetailActivity.navApprovalDetailActivity(this,id,approvalType);
        }else if(subType == 0 || subType == 2 || subType == 1 || subType == 3){
            StatisticFacade.trackEvent("M10243");
            startActivity(FollowRecordDetailActivity.getIntent(this, commentModel));
        }
    }

    @Override
    public void onRefresh() {
        // Suppresses the dialog, then does a full reload from offset 0.
        pullRefreshing = true;
        refreshList();
    }

    @Override
    public void onLoad() {
        // Load-more appends the next page without clearing. The offset is the number of records
        // already held.
        pullRefreshing = true;
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Only event types 5, 6 and 7 reload the list; other types are ignored.
        if (event.type == EventType.CONTRACT_COMMENT ||
                event.type == EventType.CUSTOMER_COMMENT
                || event.type == EventType.OPPORTUNITY_COMMENT){
            refreshList();
        }
    }

}
