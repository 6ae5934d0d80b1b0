/*
 * Shows one project's home screen: a post list topped by a header with the date range, a
 * task-count line, three task progress circles, a line chart, a custom-field summary and the
 * latest approval, plus a bottom bar for files and group chat. onCreate reads the project id from
 * the intent, builds a ProjectHomePresenter over a ProjectRepository and starts four loads. The
 * presenter answers through the ProjectHomeView callbacks, which fill the header, the list and the
 * menu. Pull-to-refresh repeats those loads, load-more asks for further news, and EventBus events
 * from other screens trigger partial reloads. Permission values from the presenter decide whether
 * the file bar, the post button and the first menu item are shown.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.util.ApprovalListBinder;
import com.pelvara.app.oa.comment.ReferenceInfo;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.projects.adapter.ProjectPostsAdapter;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.contract.home.ProjectHomeActions;
import com.pelvara.app.oa.projects.mvp.ProjectOverviewContract;
import com.pelvara.app.oa.projects.presenter.ProjectHomePresenter;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.OnMaterialRefreshListener;
import com.pelvara.app.oa.projects.statistic.ChartHelper;
import com.pelvara.app.oa.projects.statistic.ProjectRepository;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.app.oa.projects.view.CircleProgressView;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.ResourceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Reachable through the deep link route shown. onCreate reads the project id only from the string
 * extra named projectId.
 */
@DeepLink("qywzk://project/detail")
public class ProjectHomeActivity extends BaseActivity implements ProjectOverviewContract.ProjectHomeView {

    /**
     * Header widgets. initViews finds them in the inflated header layout, not the activity layout,
     * so they stay null until initViews has run.
     */
    private TextView projectDateText;
    private CrmLineChart lineChart;
    private TextView myTaskCountText;
    private TextView firstCustomText;
    private TextView customCountText;
    private CircleProgressView taskDoneProgress;
    private CircleProgressView taskDoingProgress;
    private CircleProgressView taskCompleteProgress;
    /**
     * Data set list handed to ChartHelper on every chart update; it lives as long as the activity,
     * so each update reuses the same list object.
     */
    private ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
    /**
     * Parsed from the intent and left at 0 when the extra is empty. Every presenter call and every
     * navigation on this screen uses it.
     */
    private long projectId;
    private View headerView;
    private ProjectPostsAdapter postsAdapter;
    /**
     * One toast is kept and reused by showMessage, so a new message replaces the text of the one
     * already showing instead of stacking a second toast.
     */
    private Toast toast;

    /**
     * Menu state, written by refreshMenu and read by onCreateOptionsMenu, which
     * invalidateOptionsMenu runs again.
     */
    private boolean canSearch = false; // 能否搜索
    private boolean isStarred = false; // 是否已标星

    /**
     * Both views are assigned by ButterKnife.bind in onCreate and must not be touched before that
     * call.
     */
    @BindView(R.id.project_post)
    ListView project_posts;

    @BindView(R.id.material_layout)
    MaterialRefreshLayout materialRefreshLayout;

    /**
     * Created in onCreate; setPresenter can replace it.
     */
    private ProjectHomeActions presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_home_layout);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar2();
        setTitle("");

        // The id arrives as a string; an empty or missing extra leaves projectId at its default of
        // 0.
        String projectIdStr = getIntent().getStringExtra("projectId");

        if (!TextUtils.isEmpty(projectIdStr)) {
            projectId = StringUtils.toLong(projectIdStr);
        }

        // Zero is treated as "no project": the user sees a toast and the activity is finished.
        if (projectId == 0) {
            Toast.makeText(this, "项目不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        presenter = new ProjectHomePresenter(this, new ProjectRepository(projectId));

        // initViews must run before the loads, because their callbacks write into header views and
        // into the adapter that it creates.
        initViews();
        // Opens the blocking dialog; dismissLoading closes it again, together with the refresh
        // indicators.
        showLoading();

        // Four independent loads: project info, custom fields, the first page of news (second
        // argument 0) and approvals. Each result comes back through a view callback.
        presenter.loadProject(projectId);
        presenter.loadCustomFields(projectId);
        presenter.loadProjectNews(projectId, 0);
        presenter.loadApprovals(projectId);

    }

    @Override
    protected boolean shouldUseElevation() {
        return false;
    }

    private void initViews() {
        // Inflated with the list as parent but not attached, so the layout params fit a ListView
        // child; addHeaderView attaches it later.
        headerView = LayoutInflater.from(this).inflate(R.layout.project_share_header_layout, project_posts, false);
        projectDateText = (TextView) headerView.findViewById(R.id.project_date);
        lineChart = (CrmLineChart) headerView.findViewById(R.id.lineChart);
        myTaskCountText = (TextView) headerView.findViewById(R.id.my_task_count);
        customCountText = (TextView) headerView.findViewById(R.id.project_custom_count);
        firstCustomText = (TextView) headerView.findViewById(R.id.first_custom);
        // The three circles are filled by setTaskCompleteDegress: an overall completion
        // percentage, the in-progress count and the done count.
        taskCompleteProgress = (CircleProgressView) headerView.findViewById(R.id.task_complete_degress);
        taskDoingProgress = (CircleProgressView) headerView.findViewById(R.id.task_doing_txt);
        taskDoneProgress = (CircleProgressView) headerView.findViewById(R.id.task_done_txt);

        setupChart();

        // The header is added before setAdapter, the order that platform versions before 4.4
        // require for ListView headers.
        project_posts.addHeaderView(headerView);
        // The adapter starts with no data; showProjectNewsData supplies the posts later.
        postsAdapter = new ProjectPostsAdapter(this, null);
        project_posts.setAdapter(postsAdapter);

        // Every tap target in the header and the bottom bar shares one listener, which switches on
        // the view id.
        headerView.findViewById(R.id.task_complete_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.my_task_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.project_custom_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.progress_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.approval_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.createPost).setOnClickListener(clickListener);

        // These two views are in the activity layout, not the header, so they are looked up on the
        // activity.
        findViewById(R.id.file_Layout).setOnClickListener(clickListener);
        findViewById(R.id.chart_Layout).setOnClickListener(clickListener);
        // Load-more starts enabled; showProjectNewsData turns it off once a list shorter than 50
        // posts arrives.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new OnMaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout matRefreshLayout) {
                // Pull-to-refresh repeats the same four loads as onCreate and starts news again
                // from the first page.
                presenter.loadProject(projectId);
                presenter.loadCustomFields(projectId);
                presenter.loadProjectNews(projectId, 0);
                presenter.loadApprovals(projectId);
            }

            @Override
            public void onLoadMore(MaterialRefreshLayout matRefreshLayout) {
                // Argument 1 requests further news instead of the first page (argument 0).
                presenter.loadProjectNews(projectId, 1);
            }
        });
    }

    private void setupChart() {
        // The chart is display only: the grid is styled, and dragging and touch are both turned
        // off.
        ChartHelper.styleLineChartGrid(this, lineChart, false);
        lineChart.setDragEnabled(false);
        lineChart.setTouchEnabled(false);
    }

    @Override
    public void initApprovalData(ApprovalListItem approvalData) {
        // A null item means there is no approval to show, so the whole approval block is hidden.
        if (approvalData != null) {
            bindApprovalInfo(approvalData);
            headerView.findViewById(R.id.approval_layout).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.approval_layout).setVisibility(View.GONE);
        }
    }

    private void bindApprovalInfo(ApprovalListItem dataInfo) {
        // The row widgets sit inside the header, yet they are found through the activity's
        // findViewById, which works because the header is attached to the list. That lookup
        // returns the first matching id, so the same ids used elsewhere on screen would be picked
        // up instead.
        ApprovalListBinder.bindItem(dataInfo, headerView.findViewById(R.id.approval_layout),
                (TextView) findViewById(R.id.date_create),
                (TextView) findViewById(R.id.date_update),
                (TextView) findViewById(R.id.title),
                (SimpleDraweeView) findViewById(R.id.avatar),
                (TextView) findViewById(R.id.ownerName),
                (TextView) findViewById(R.id.user_department),
                (TextView) findViewById(R.id.approval_brief));

        // Guards against a missing approver so that no null is dereferenced; isPusher then tells
        // whether the approver is the current account.
        String approverId = dataInfo.approverInfo == null ? "" : dataInfo.approverInfo.id;
        boolean isPusher = Account.getInstance().isCurrentUserId(approverId);

        ApprovalListBinder.bindStatus(this, dataInfo,
                (TextView) findViewById(R.id.status_text),
                (ImageView) findViewById(R.id.status_bg),
                dataInfo.id,
                dataInfo.status,
                dataInfo.bePushed,
                isPusher,
                dataInfo.approverInfo,
                dataInfo.approvalListInfo,
                true);

        ApprovalListBinder.bindCompletedBadge((ImageView) findViewById(R.id.approval_completed_mark), dataInfo.dealingMark, dataInfo.status);

    }

    @Override
    public void setLineChartData(long startTime, long endTime, List<ProjectStatisticModel> data) {
        // The chart becomes visible only once data has arrived.
        lineChart.setVisibility(View.VISIBLE);
        ArrayList<ProjectStatisticModel> list = new ArrayList<>();
        // setInitData fills list from the start and end times and the raw data; the chart is drawn
        // from list, not from data.
        ProjectStatisticModel.setInitData(startTime, endTime, data, list);
        ChartHelper.populateLineChart(this, lineChart, lineDataSets, list);
    }

    @Override
    public void setMyTaskCountTxt(String totalCount, String totalDoneCount) {
        // Example: counts "3" and "3" give "进行中 3 个    已完成 3 个". indexOf finds the first 3 and
        // lastIndexOf the second, so each number gets its own colour span even when the two are
        // equal. This works because the in-progress count is the first number in the text and the
        // done count is the last.
        String contentTxt = "进行中 " + totalCount + " 个    已完成 " + totalDoneCount + " 个";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(contentTxt);
        int start = contentTxt.indexOf(totalCount);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start, start + totalCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = contentTxt.lastIndexOf(totalDoneCount);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start, start + totalDoneCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myTaskCountText.setText(spannableString);
    }

    @Override
    public void setTaskCompleteDegress(int totalDoneCount, int totalCount) {
        // The parameter totalCount drives the in-progress circle, and the percentage divides done
        // by done plus totalCount. Example: 3 done and 1 in progress gives 3/4*100 = 75. When both
        // are 0, the float division yields NaN, which the int cast turns into 0.
        taskDoingProgress.setCurProgress(totalCount);
        taskDoneProgress.setCurProgress(totalDoneCount);
        taskCompleteProgress.setProgress((int) ((float) totalDoneCount / (totalDoneCount + totalCount) * 100.0F));
        taskCompleteProgress.initProgress();
    }

    @Override
    public void setTitle(String title, String name) {
        // Only title is used; name is ignored.
        setTitle(title);

    }

    @Override
    public void setDate(long startTime, long endTime) {
        // A 0 in either timestamp counts as no range and shows the placeholder string. The
        // timestamps go through String.valueOf because formatDate is called with a string.
        if (startTime != 0 && endTime != 0) {
            projectDateText.setText(DateUtils.formatDate(String.valueOf(startTime)) + " 至 " + DateUtils.formatDate(String.valueOf(endTime)));
        } else {
            projectDateText.setText(getString(R.string.project_date_txt));
        }
    }

    @Override
    public void setViewByUserpermission(int userPermission) {
        // The file tap handler also checks canAccessFiles again at click time.
        findViewById(R.id.bottom_bar).setVisibility(ProjectPermissions.hasIntoProjectDiskPermission(userPermission) ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.createPost).setVisibility(!ProjectPermissions.hasCreateProjectPostsPermission(userPermission) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshMenu(int userPermission, boolean isStarred) {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again with these two values.
        this.canSearch = ProjectPermissions.hasAttentionPermission(userPermission);
        this.isStarred = isStarred;
        invalidateOptionsMenu();
    }

    @Override
    public void initCustomData(List<GeneralModel> customFields) {
        // A null or empty list hides the custom-field block; otherwise it shows the field count
        // and the name of the first field.
        if (customFields == null || customFields.isEmpty()) {
            headerView.findViewById(R.id.project_custom_layout).setVisibility(View.GONE);
        } else {
            customCountText.setText(getString(R.string.project_custom_count, String.valueOf(customFields.size())));
            firstCustomText.setText(customFields.get(0).name);
            firstCustomText.setVisibility(View.VISIBLE);

            headerView.findViewById(R.id.project_custom_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProjectNewsData(List<ProjectPost> projectPosts) {
        // A null list leaves the screen unchanged, and an empty list shows the empty view. A list
        // of 50 or more keeps load-more on, while 49 or fewer turns it off.
        if (projectPosts != null) {
            postsAdapter.setData(true, projectPosts);
            headerView.findViewById(R.id.emptyView).setVisibility(projectPosts.size() == 0 ? View.VISIBLE : View.GONE);
            materialRefreshLayout.setLoadMore(projectPosts.size() >= 50);
        }
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.task_complete_layout:
                    startActivity(ProjectDetailActivity.getIntent(ProjectHomeActivity.this, projectId, presenter.getTitle()));

                    break;
                case R.id.my_task_layout:
                    ProjectRouter.openTaskListForProject(ProjectHomeActivity.this, 8, projectId);
                    break;
                case R.id.chart_Layout: //项目讨论组
                    // A group id of 0 means the chat group is not ready yet, so a toast asks the
                    // user to try again instead of opening the room.
                    if (presenter.getGroupChatId() == 0) {
                        Toast.makeText(ProjectHomeActivity.this, "正在生成群组，请稍后再试。", Toast.LENGTH_SHORT).show();
                    } else {
                        ProjectRouter.openChatRoom(ProjectHomeActivity.this, String.valueOf(presenter.getGroupChatId()), false);
                    }
                    break;
                case R.id.approval_layout: //项目审批
                    ProjectRouter.openProjectApproval(ProjectHomeActivity.this, String.valueOf(projectId));
                    break;
                case R.id.progress_layout:
                    ProjectStatisticalActivity.actionStart(ProjectHomeActivity.this, projectId);
                    break;
                case R.id.file_Layout:
                    // The permission is checked at tap time, and the early return skips the folder
                    // navigation when access is missing.
                    if (!ProjectPermissions.hasIntoProjectDiskPermission(presenter.getUserPermission())) {
                        Toast.makeText(ProjectHomeActivity.this, R.string.folder_authority_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    NetDiskNavigator.getInstance().openProjectFolder(ProjectHomeActivity.this, presenter.getFolderId(),
                            presenter.getTitle());

                    break;
                case R.id.createPost: //创建项目新闻
                    // The project id is passed to the post creation screen under the key
                    // request_project_id.
                    Bundle bundle = new Bundle();
                    bundle.putLong("request_project_id", projectId);
                    ProjectNewsCreateActivity.runActivity(ProjectHomeActivity.this, bundle);
                    // overridePendingTransition has to follow the start call so that it applies to
                    // that transition.
                    overridePendingTransition(ResourceHelper.getAnimId("push_up_in"), ResourceHelper.getAnimId("no_anim"));
                    break;
                case R.id.project_custom_layout:
                    ProjectCustomerInfoActivity.startAction(ProjectHomeActivity.this, projectId, presenter.getUserPermission(), false);
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Task events of types 1 to 4 reload the project info and the first page of news; null events
     * and all other types are ignored.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event != null && (event.type == 1 || event.type == 2 || event.type == 4 || event.type == 3)) {
            presenter.loadProject(projectId);
            presenter.loadProjectNews(projectId, 0);

        }
    }

    /**
     * Any non-null ReferenceInfo reloads the first page of news.
     */
    public void onEventMainThread(ReferenceInfo referenceInfo) {
        if (referenceInfo != null) {
            presenter.loadProjectNews(projectId, 0);
        }
    }

    public void onEventMainThread(DeleteEvent event) {
        // Only delete events whose type string equals "602" reload the news.
        if (event != null && event.type.equals(String.valueOf(602))) {
            presenter.loadProjectNews(projectId, 0);
        }
    }

    /**
     * Events for other projects are ignored. Type 2 closes this screen, and types 1, 5 and 10 each
     * reload a different set of data.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event != null && event.projectId == projectId) {
            if (event.type == 1) {
                presenter.loadProjectNews(projectId, 0);
                presenter.loadProject(projectId);
            } else if (event.type == 5) {
                presenter.loadProjectNews(projectId, 0);
            } else if (event.type == 2) {
                finish();
            } else if (event.type == 10) {
                presenter.loadCustomFields(projectId);
                presenter.loadProjectNews(projectId, 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is visible only when canSearch is true and takes its icon from
        // isStarred; the message item always gets the settings icon.
        getMenuInflater().inflate(R.menu.project_home_menu, menu);
        menu.findItem(R.id.action_search).setVisible(canSearch);
        menu.findItem(R.id.action_search).setIcon(isStarred ? R.drawable.project_home_star : R.drawable.project_home_unstar);
        menu.findItem(R.id.action_message).setIcon(R.drawable.project_home_setting);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item calls toggleAttention; the message item opens the settings screen and
        // logs a tracking event.
        if (id == R.id.action_search) {
            presenter.toggleAttention(projectId);
        } else if (id == R.id.action_message) {
            ProjectSettingActivity.startAction(this, projectId);
            StatisticFacade.trackEvent("M00069");
        }

        // The base-class result is returned even for the items handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showMessage(String msg) {
        // The toast is created on first use; after that only its text is swapped.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the activity itself is torn down.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showToast(String msg) {
        showMessage(msg);
    }

    @Override
    public void finishSelf() {
        finish();
    }

    public void setPresenter(ProjectHomeActions presenter) {
        this.presenter = presenter;
    }

}
