/*
 * Shows a paged list of tasks, either open or completed depending on the isCompleted argument, in
 * a pull-to-refresh RecyclerView whose adapter is wrapped for swipe handling. loadTasks and
 * loadMore both call buildParams, which picks the endpoint into apiPath and builds the query from
 * the host activity's mode, project and the current sort and filter state. Both then pass the
 * results to updateList, which replaces or appends items. EventBus events from other screens
 * change the sort or search filter, trigger a reload, or patch one item in place. Swiping an item
 * away shows a snackbar whose undo restores the item; any other dismissal sends a status change to
 * the server.
 */
package com.pelvara.app.oa.projects.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.adapter.TaskListAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskEditEvent;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.OnMaterialRefreshListener;
import com.pelvara.app.oa.projects.statistic.TaskList;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiyu.wbg.AnimUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a TaskListNActivity, because every accessor at the end of the class
 * casts getActivity() to it.
 */
public class TaskListFragment extends BaseFragment {

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * The unwrapped TaskListAdapter; notify calls go to it directly, while wrappedAdapter is what
     * the RecyclerView shows.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter wrappedAdapter;

    //adapter
    private TaskList taskListAdapter;
    /**
     * Holds the RecyclerViewSwipeManager that produces wrappedAdapter; it is released and nulled
     * in onDestroyView.
     */
    private RecyclerViewSwipeManager dragDropManager;
    /**
     * Holds the touch-action guard attached in initViews; it is released and nulled in
     * onDestroyView.
     */
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager swipeManager;

    private View rootView;
    /**
     * True while a request is in flight; the RecyclerView touch listener returns it, so touches
     * are consumed and the list can't be scrolled or tapped during a load.
     */
    private boolean isLoading = false;
    /**
     * Read from the arguments in onAttach; it selects status 2 or 1 in requests and decides which
     * items updateTaskItem keeps.
     */
    private boolean isCompleted = false;
    /**
     * Copy of the item last swiped away, captured when the snackbar is shown and cleared on undo
     * or after its status is sent.
     */
    private TaskListItem pendingItem;
    /**
     * Sent as the sort parameter; replaced when an OnTaskListChengeEvent carries a sort.
     */
    private int sortOrder = 4;
    /**
     * Advanced-search filters from OnTaskListChengeEvent; buildParams merges them into requests
     * only in mode 7.
     */
    private Map<String, String> subParams;
    /**
     * Set by buildParams on every call, so it is empty until the first request is built.
     */
    private String apiPath = "";

    /**
     * Reads isCompleted as soon as the fragment is attached, before any view or request exists;
     * whoever creates the fragment must supply the arguments bundle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isCompleted = this.getArguments().getBoolean("isCompleted");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_layout, container, false);
        // Registration here is paired with unregistration in onDestroyView, so a recreated view
        // registers again.
        EventBus.getDefault().register(this);
        emptyView = rootView.findViewById(R.id.empty_view);
        initViews();
        updateEmptyView();
        return rootView;
    }

    /**
     * The first load starts only once the activity exists, because buildParams reads the mode and
     * project id from the host activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    private void initViews() {
        refreshLayout = (MaterialRefreshLayout)rootView.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pull_refresh_list);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isLoading;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        // Lets vertical scrolling pass through even while a swipe animation is running.
        swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(false);
        swipeManager.setEnabled(true);

        dragDropManager = new RecyclerViewSwipeManager();

        taskListAdapter = new TaskList();
        // The adapter reads from taskListAdapter, the item store that every load, update, detach
        // and restore below goes through.
        TaskListAdapter taskAdapter = new TaskListAdapter(getActivity(), taskListAdapter, getModeFromActivity());
        taskAdapter.setOnItemActionListener(new TaskListAdapter.OnTaskItemClickListener() {
            @Override
            public void onItemRemoved(int position) {
                // Called after a swipe removes a row; the snackbar offers undo before the status
                // is synced.
                showMovedSnackbar();
            }

            @Override
            public void onItemClick(View v, TaskListItem taskItem) {
                ProjectRouter.openTaskDetail(getActivity(), String.valueOf(taskItem.id));
                getActivity().overridePendingTransition(AnimUtils.getAnimResId("push_left_in"), AnimUtils.getAnimResId("push_left_out"));
            }
        });
        adapter = taskAdapter;
        // Swiping works only through the wrapped adapter, so that one goes to the RecyclerView
        // while notify calls target the inner adapter.
        wrappedAdapter = dragDropManager.createWrappedAdapter(taskAdapter);

        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops the cross-fade on rows that notifyDataSetChanged
        // rebinds.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(wrappedAdapter);
        swipeManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);

        refreshLayout.setMaterialRefreshListener(new OnMaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadTasks();
            }

            @Override
            public void onLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The current item count is the next offset; for example, with 40 items loaded the
                // request asks for offset 40 and limit 20.
                loadMore(taskListAdapter.getCount());
            }
        });
    }

    /**
     * Shows the refresh indicator and reloads from offset 0; every event-driven reload goes
     * through here.
     */
    private void refreshData() {
        refreshLayout.autoRefresh();
        loadTasks();
    }

    public void loadTasks() {
        isLoading = true;
        // buildParams is evaluated before getBuilder(apiPath), so apiPath already holds the
        // endpoint for the current mode.
        Map<String, String> params = buildParams();
        // The cache key combines the mode's status code with the status value; for example, a
        // completed list in a mode whose code is 3 uses task_list_cache_3_2, so open and completed
        // lists never share a cached page.
        PelvaraRestClient.getBuilder(apiPath).tag(this).params(params)
                .param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20))
                .cacheKey("task_list_cache_" + ProjectRouter.getModeStatusCode(getModeFromActivity()) + "_" + params.get("status"))
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        WbgListModel<TaskListItem> data = response.data;
                        if (data != null) {
                            updateList(true, data.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * No cache key or cache mode is set here, so only the first page can come from cache.
     */
    private void loadMore(int offset) {
        isLoading = true;
        Map<String, String> params = buildParams();
        PelvaraRestClient.getBuilder(apiPath).tag(this).params(params)
                .param("offset", String.valueOf(offset))
                .param("limit", String.valueOf(20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        WbgListModel<TaskListItem> data = response.data;
                        if (data != null) {
                            // A null data.items is treated like an empty page; updateList also
                            // guards against null.
                            if ((data.items == null || data.items.size() == 0) && getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.load_data_no_more, Toast.LENGTH_SHORT).show();
                            }
                            refreshLayout.finishRefreshLoadMore();
                            updateList(false, data.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    /**
     * When isFirstPage is true, the list is replaced; otherwise the items are appended. A null
     * item list is ignored, and onFinish then clears isLoading.
     */
    private void updateList(boolean isFirstPage, List<TaskListItem> taskItems) {
        // Returns early if the views were never built or the response had no list, leaving the
        // current items in place.
        if (taskItems == null || taskListAdapter == null || adapter == null) return;

        taskListAdapter.setItems(taskItems, isFirstPage);
        // Load-more stays on only while at least 20 items are held: a first page of 15 turns it
        // off, and a first page of 20 keeps it on.
        refreshLayout.setLoadMore(taskListAdapter.getCount() >= 20);

        adapter.notifyDataSetChanged();
        //@Info: 标识位， 0 => 显示 => 可见   8 => GONE => 不可见
        emptyView.setVisibility(taskListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        // Cleared here too, so touches are let through once the list is redrawn, without waiting
        // for the callback's onFinish.
        isLoading = false;
    }

    // 用于更改暂无数据页面样式
    protected void updateEmptyView() {
        // isUnderMember reads from the host activity and is false when the fragment is detached,
        // which selects the plain empty-task image and title.
        boolean isUnderMember = isUnderMember();
        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(isUnderMember ? R.drawable.empty_task_principal : R.drawable.empty_task);
        TextView emptyTv = (TextView) rootView.findViewById(R.id.tv_empty_title);
        emptyTv.setText(isUnderMember ? getString(R.string.task_list_noundering) : getString(R.string.task_list_notask));
        TextView emptyTvHint = (TextView) rootView.findViewById(R.id.tv_empty_hint);
        // The hint text is set but stays hidden.
        emptyTvHint.setVisibility(View.GONE);
        emptyTvHint.setText(R.string.task_list_nocontent);
    }

    /**
     * Must run before the request is built, because it also sets apiPath. subParams is kept, so
     * the advanced-search filter applies to every later request until a new one replaces it.
     */
    private Map<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        // These offset and limit values are defaults; both request builders set offset and limit
        // again with their own param calls.
        params.put("offset", String.valueOf(0));
        params.put("limit", String.valueOf(20));
        // Status 2 asks for completed tasks and 1 for open ones.
        params.put("status", isCompleted ? String.valueOf(2) : String.valueOf(1));
        params.put("sort", String.valueOf(sortOrder));

        // Mode 7 uses the employee task endpoint and is the only mode that merges subParams;
        // putAll lets a search key override any default above, such as sort or status.
        if (getModeFromActivity() == 7) {
            apiPath = "project/employee/tasks";
            params.put("taskType", String.valueOf(0));
            if (subParams != null) {
                params.putAll(subParams);
            }
        } else {
            apiPath = "project/v2/tasks/myTasks";
            // Active modes send their status code as areaType with type fixed at 4; other modes
            // send the status code as type.
            if (ProjectRouter.isActiveMode(getModeFromActivity())) {
                params.put("areaType", String.valueOf(ProjectRouter.getModeStatusCode(getModeFromActivity())));
                params.put("type", "4");
            } else {
                params.put("type", String.valueOf(ProjectRouter.getModeStatusCode(getModeFromActivity())));
            }
            // filter is 2 when the host was opened from a project and 0 otherwise; projectId falls
            // back to 0 when the fragment is detached.
            params.put("filter", isFromProject() ? String.valueOf(2) : String.valueOf(0));
            params.put("projectId", String.valueOf(getProjectIdFromActivity()));
        }
        return params;
    }

    /**
     * Only the first matching branch runs, checked in the order resId, sort, subParams, type; a
     * sort or subParams change is stored and then reloads from the first page.
     */
    public void onEventMainThread(OnTaskListChengeEvent event) {
        if (event.resId != -1) {
            updateEmptyView();
        } else if (event.sort != -1) {
            sortOrder = event.sort;
            refreshData();
        } else if (event.subParams != null) {
            subParams = event.subParams;
            refreshData();
        } else if (event.type == OnTaskChangedEvent.TYPE_TASK_CHANGE) {
            refreshData();
        }
    }

    public void onEventMainThread(AssociateCheckEvent checkEvent) {
        // Reloads only for a check event whose value is 103 and ignores every other value.
        if (checkEvent != null && checkEvent.value == 103) {
            refreshData();
        }
    }

    public void onEventMainThread(OnTaskChangedEvent event) {
        // Deletions, edits and status changes reload the list, while creation events are ignored;
        // this includes the status event that syncTaskStatus in this fragment posts.
        if (event != null && (event.type == OnTaskChangedEvent.TYPE_TASK_DELETED || event.type == OnTaskChangedEvent.TYPE_TASK_CHANGE || event.type == OnTaskChangedEvent.TYPE_TASK_STATUS)) {
            refreshData();
        }
    }

    public void onEventMainThread(OnTaskEditEvent event) {
        // Only detail edits that carry a task patch the list in place, with no network reload.
        if (event != null && event.type == OnTaskEditEvent.TASK_DETAIL && event.taskDetail != null) {
            updateTaskItem(event.taskDetail);
        }
    }

    private void updateTaskItem(TaskDetail taskDetail) {
        // updateItem returns the item's index, or -1 if the task isn't in the list, in which case
        // nothing changes.
        int refreshIndex = taskListAdapter.updateItem(taskDetail);
        if (refreshIndex != -1) {
            int status = 0;
            // Outside modes 6 and 7 the status is derived, 2 if TaskPermissionUtils reports the
            // task finished and 0 otherwise; in modes 6 and 7 the task's own status string is
            // parsed.
            if (getModeFromActivity() != 7
                    && getModeFromActivity() != 6 ) {
                if (TaskPermissionUtils.isFinished(taskDetail)) {
                    status = 2;
                }
            } else {
                status = StringUtils.toInt(taskDetail.status);
            }

            // The item stays if it still fits this list: completed lists keep any nonzero status
            // and open lists keep status 0. For example, in an open list in mode 3 a task that is
            // now finished gets status 2 and is detached.
            if (isCompleted && status != 0 || !isCompleted && status == 0) {
                adapter.notifyDataSetChanged();
            } else {
                taskListAdapter.detachItem(refreshIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void syncTaskStatus(final TaskListItem taskItem) {
        JSONObject params = new JSONObject();
        try{
            // The action comes from the item's permission bits; a result of -1 returns before any
            // request is built.
            int status = TaskPermissionUtils.getStatusAction((int)taskItem.userPermission);
            if (status == -1) return;

            params.put("action", String.valueOf(status));
            params.put("taskId", taskItem.id);
        }catch (JSONException e){
            e.printStackTrace();
        }

        PelvaraRestClient.putBuilder("project/projects/tasks/status").tag(this).jsonBody(params.toString()).execute(new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                super.onSuccess(response);
                // A status event is posted only when the host was opened from a project, with the
                // project and parent ids both given as the string 0.
                if (isFromProject()) {
                    EventBus.getDefault().post(OnTaskChangedEvent.taskStatusEvent("0", "0", taskItem.id + ""));
                }
            }
        });
    }

    private void showMovedSnackbar() {
        // Created with empty text; onShown fills in the removed task's title.
        Snackbar snackbar = Snackbar.make(recyclerView, "", Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        Drawable drawable = getResources().getDrawable(R.drawable.task_snackbar_selected);
        // Drawables set with setCompoundDrawables need explicit bounds, so the drawable's minimum
        // size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5.0F));
        ((Button) snackbar.getView().findViewById(R.id.snackbar_action)).setTextColor(getResources().getColor(R.color.blue_for_user_guide));

        snackbar.setAction(R.string.task_list_snackbar_click, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // restorePending returns the position the item was put back at, or -1 if there was
                // nothing to restore.
                int pos = taskListAdapter.restorePending();
                if (pos > -1) {
                    adapter.notifyItemInserted(pos);
                    recyclerView.scrollToPosition(pos);
                }

                // Clearing pendingItem also keeps the later dismissal callback from syncing the
                // restored item.
                pendingItem = null;
            }

        });
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Any dismissal other than the undo action, such as a timeout or a swipe, confirms
                // the removal by sending the status.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION && pendingItem != null) {
                    syncTaskStatus(pendingItem);
                    pendingItem = null;
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                //缓存上一条信息
                if (taskListAdapter.pendingItem != null) {
                    // Copies the adapter's pending item so the dismissal callback still has it; if
                    // the adapter has none, the previous value is kept.
                    pendingItem = (TaskListItem) taskListAdapter.pendingItem.getData();
                }
                if (pendingItem != null) {
                    snackbar.setText(pendingItem.title);
                }
            }
        });

        snackbar.show();
    }

    /**
     * Unregisters from EventBus to pair with onCreateView, then releases the swipe manager, the
     * guard and the wrapped adapter chain; nulling the fields makes the null checks skip them on a
     * later call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
    }

    /**
     * Each helper here casts the host to TaskListNActivity and returns false, 0 or 0L when the
     * fragment is not attached.
     */
    private boolean isUnderMember() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).isUnderMember();
        }
        return false;
    }

    private boolean isFromProject() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).isFromProject();
        }
        return false;
    }

    private long getProjectIdFromActivity() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).getProjectId();
        }
        return 0l;
    }

    /**
     * A detached fragment reports mode 0, which buildParams treats like any mode other than 7.
     */
    private int getModeFromActivity() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).getMode();
        }
        return 0;
    }
}
