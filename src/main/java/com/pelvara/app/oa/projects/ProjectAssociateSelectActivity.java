/*
 * Shows a list of projects that the user can pick as associations, lets the user remove
 * already-picked ones, and reports the final choice through an event bus. The activity runs in one
 * of three modes held in activityType: select, delete or detail. In select mode it loads the
 * user's own projects off the UI thread, groups them by permission and marks those already in
 * selectedProjects. A search replaces the rows with search results, and closing the search
 * restores them. Delete mode lists only the current selection. Its removals are applied to
 * selectedProjects only when the check item is tapped. Every mode draws rows from the shared items
 * list, which the adapter reads by position.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.ResponseParser;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the load-more and pull-to-refresh listener of the swipe view, so onLoad and
 * onRefresh are driven by that widget.
 */
public class ProjectAssociateSelectActivity extends BaseActivity implements CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    protected LayoutInflater layoutInflater;
    protected Context context;

    @BindView(R.id.swipe_layout)
    protected CustomSwipeRefreshView swipeRefreshView; //刷新视图
    @BindView(R.id.pull_refresh_list)
    protected RecyclerView mListView;

    @BindView(R.id.sum_select)
    protected TextView sumSelect;
    @BindView(R.id.sum_layout)
    protected RelativeLayout sumLayout;

    @BindView(R.id.empty_view)
    protected RelativeLayout emptyView;
    @BindView(R.id.empty_image)
    protected ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    protected TextView emptyTitle;
    @BindView(R.id.tv_empty_hint)
    protected TextView emptyHint;

    /**
     * Offset for the own-project query. It is 0 for the first fetch and afterwards holds the size
     * of the list that fetch returned.
     */
    private int selfListOffset = 0;

    private int searchOffset = 0;

    /**
     * While true, the adapter shows no section headers, because the rows then come from a search
     * and not from the sorted own-project list.
     */
    private boolean isSearchMode = false;

    /**
     * Backing rows for the adapter. Every mode clears and refills this list, and the adapter
     * indexes it by position.
     */
    private List<SelectItem> items = new ArrayList<SelectItem>();

    /**
     * Own projects as returned by sortByPermission, owned first. refreshSelectableList rebuilds
     * the rows from this list.
     */
    private List<ProjectModel> selfProjects = new ArrayList<ProjectModel>();

    /**
     * The current selection. It is seeded from the intent, and membership is tested with
     * List.contains, which relies on ProjectModel.equals.
     */
    private List<ProjectModel> selectedProjects = new ArrayList<ProjectModel>();

    /**
     * Projects taken out in delete mode. They leave selectedProjects only when the check item
     * confirms; switchMode clears them.
     */
    private List<ProjectModel> removedProjects = new ArrayList<ProjectModel>();

    private String queryText;

    private SearchView searchView;

    /**
     * Indicates the  type of activity
     * SELECT mode
     * DELETE mode
     * <p>
     * 1 SELECT
     * 2 DELETE
     */
    protected int activityType = 1;
    public static final int ACTIVITY_TYPE_SELECT = 1;
    public static final int ACTIVITY_TYPE_DELETE = 2;
    public static final int ACTIVITY_TYPE_DETAIL = 3;
    public static final String INTENT_SELECTED_DATA_LIST = "_intent_selected_data_list";
    public static final String INTENT_ACTIVITY_TYPE = "_intent_activity_type";

    /**
     * Row index where each section header is drawn; -1 means that section has no header.
     */
    private int participatedHeaderPosition = -1;
    private int ownedHeaderPosition = -1;

    /**
     * readOnly true opens the activity in select mode (1); false opens detail mode (3). The
     * associated data is converted and passed as a serializable list extra.
     */
    public static void runActivity(Context context, ProjectAssociateType type, boolean readOnly) {
        Intent intent = new Intent(context, ProjectAssociateSelectActivity.class);
        intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) ProjectModel.convertAssociate2(type.data));
        intent.putExtra(INTENT_ACTIVITY_TYPE, readOnly ? ACTIVITY_TYPE_SELECT : ACTIVITY_TYPE_DETAIL);
        context.startActivity(intent);
    }

    /**
     * Runs each submitted query in the background and shows the results on the UI thread. An empty
     * query is ignored, but it is still reported as handled.
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            queryText = query;
            searchOffset = 0;
            if (!TextUtils.isEmpty(queryText)) {
                Task.callInBackground(new Callable<List<ProjectModel>>() {
                    @Override
                    public List<ProjectModel> call() throws Exception {
                        // Each query asks for at most 25 rows, starting at searchOffset, which is
                        // always 0 here.
                        return searchProjects(queryText, searchOffset, 25);
                    }
                }).continueWith(new Continuation<List<ProjectModel>, Void>() {

                    @Override
                    public Void then(Task<List<ProjectModel>> task) throws Exception {
                        final List<ProjectModel> items = task.getResult();
                        if (items != null) {
                            // searchOffset becomes the size of the last page, not a running total.
                            // Each submit resets it to 0, so every query starts from its first row.
                            searchOffset = items.size();
                            if (items.isEmpty()) {
                                AppHelper.showToast("暂无搜索结果");
                            } else {
                                showSearchResults(items);
                            }
                        } else {
                            AppHelper.showToast("暂无搜索结果");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling, so nothing
            // is searched until submit.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_project_select_layout);
        initToolbar2();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.bind(this);
        // This only configures views. It must run after ButterKnife.bind,
        // because it dereferences the bound fields.
        initViews();
        // This reads the intent extras and starts the first load. It must come
        // after the adapter is set, because its continuation calls mListView.getAdapter().
        initData();
    }

    /**
     * Top pull-to-refresh is disabled, so only the load-more callback can fire. Tapping the
     * summary bar switches into delete mode.
     */
    private void initViews() {
        setTitle("关联项目");
        mListView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        //禁止顶部刷新
        swipeRefreshView.setEnabled(false);
        // The row adapter is wrapped so the list can carry a loading footer; the other methods
        // reach this wrapper through getAdapter.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        sumLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                emptyView.setVisibility(View.GONE);
                switchMode(ACTIVITY_TYPE_DELETE);
            }
        });
        emptyImage.setImageResource(R.drawable.empty_project);
        emptyTitle.setText("暂无项目");
        emptyHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows only the current selection, with every row marked selected. All three modes pass
     * through here: delete mode itself, entering detail mode, and leaving a detail-mode intent. A
     * fresh adapter is installed, and the data change is announced when the slide animation
     * starts.
     */
    protected void switchMode(int mode) {
        this.activityType = mode;
        invalidateOptionsMenu();
        mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
        sumLayout.setVisibility(View.GONE);
        swipeRefreshView.setVisibility(View.VISIBLE);
        // The rows are rebuilt from selectedProjects and not from selfProjects, so this view lists
        // only what is picked.
        items.clear();
        removedProjects.clear();
        isSearchMode = false;
        for (ProjectModel item : selectedProjects) {
            items.add(new SelectItem(item, true));
        }
        // With nothing selected, the empty view is shown over the list.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListView.startAnimation(animation);
    }

    /**
     * Copies any passed selection into selectedProjects, then acts on the mode extra. Mode 1
     * fetches the first 25 own projects; mode 3 shows the passed selection. Any other value,
     * including 2, leaves the list unloaded.
     */
    private void initData() {
        if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
            Serializable data = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
            // The extra is added only when it is a List, so a missing or mistyped extra leaves the
            // selection empty.
            if (data instanceof List) {
                List<ProjectModel> list = (List<ProjectModel>) data;
                selectedProjects.addAll(list);
            }
        }
        activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, 1);
        if (ACTIVITY_TYPE_SELECT == activityType) {
            swipeRefreshView.showLoading();
            Task.callInBackground(new Callable<List<SelectItem>>() {
                @Override
                public List<SelectItem> call() throws Exception {
                    // The fetch result is sorted so that owned projects come first. Each row is
                    // then checked when that project is already selected.
                    selfProjects = sortByPermission(fetchSelfProjects(selfListOffset, 25));
                    final List<SelectItem> resultItems = new ArrayList<SelectItem>();
                    for (ProjectModel project : selfProjects) {
                        resultItems.add(new SelectItem(project, selectedProjects.contains(project)));
                    }
                    return resultItems;
                }
            }).continueWith(new Continuation<List<SelectItem>, Void>() {
                @Override
                public Void then(Task<List<SelectItem>> task) throws Exception {
                    swipeRefreshView.dissmissLoading();
                    // Old rows are cleared before the new ones are added, so a repeated load
                    // doesn't append duplicates.
                    if (!items.isEmpty()) {
                        items.clear();
                    }
                    // A failure only shows a toast and leaves the list empty. An empty result
                    // hides the list and shows the empty view instead.
                    if (task.isFaulted()) {
                        AppHelper.showToast("加载失败");
                    } else if (task.getResult() != null && !task.getResult().isEmpty()) {
                        items.addAll(task.getResult());
                        mListView.getAdapter().notifyDataSetChanged();
                    } else {
                        swipeRefreshView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // For example, a first page of 25 projects leaves the offset at 25.
                    selfListOffset = selfProjects.size();
                    // Runs on every outcome, so the count bar is visible even after a failed load.
                    updateSelectionSummary();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            switchMode(ACTIVITY_TYPE_DETAIL);
        }
    }

    /**
     * Puts leader projects first and participant projects after them, and records where each group
     * starts. Projects with neither permission are dropped. For example, [A participant, B leader,
     * C none, D leader] becomes [B, D, A], with owned header 0 and participated header 2. A null
     * input yields an empty list.
     */
    protected List<ProjectModel> sortByPermission(List<ProjectModel> result) {
        List<ProjectModel> owned = new ArrayList<ProjectModel>();
        List<ProjectModel> participated = new ArrayList<ProjectModel>();
        List<ProjectModel> sorted = new ArrayList<ProjectModel>();
        if (result != null) {
            for (ProjectModel model : result) {
                // A project with both permissions goes only into the owned group, because the
                // leader check comes first.
                if (ProjectPermissions.hasLeaderPermission(model.userPermission)) {
                    owned.add(model);
                } else if (ProjectPermissions.hasParticipatorsPermission(model.userPermission)) {
                    participated.add(model);
                }
            }
        }

        if (owned.size() > 0) {
            // Header positions are only ever set, never reset to -1. The adapter applies them to
            // the own-project list, not to search results.
            ownedHeaderPosition = 0;
        }
        sorted.addAll(owned);
        if (participated.size() > 0) {
            participatedHeaderPosition = sorted.size();
        }
        sorted.addAll(participated);
        return sorted;
    }

    /**
     * Fetches one page of the user's own projects synchronously, so it must be called off the UI
     * thread. A status other than "0" shows the server message and returns an empty list.
     */
    protected List<ProjectModel> fetchSelfProjects(int offset, int size) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(size));
        final ResponseParser.ParsedResult response = ResponseParser.parse(PelvaraRestClient.getSync(this, "projects/query/self", params));
        JSONArray resultPayload = new JSONArray();
        List<ProjectModel> selfProjects = new ArrayList<>();
        if ("0".equals(response.status)) {
            resultPayload = response.jsonArray;
        } else {
            AppHelper.showToast(response.message);
        }
        // Rows that fail to parse are logged and skipped, so the result can be shorter than the
        // page.
        for (int i = 0; i < resultPayload.length(); i++) {
            try {
                ProjectModel model = JsonUtils.fromJsonString(resultPayload.getJSONObject(i).toString(), ProjectModel.class);
                selfProjects.add(model);
            } catch (JSONException e) {
                Logger.error(ProjectAssociateSelectActivity.class, e.getMessage());
            }
        }
        return selfProjects;
    }

    /**
     * Searches synchronously with the given query and paging, reading the matches from the
     * "elements" array of the response data. A status other than "0" shows the server message and
     * returns an empty list.
     */
    protected List<ProjectModel> searchProjects(String queryText, int offset, int size) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("query", queryText);
        params.put("type", String.valueOf(9));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(size));
        final ResponseParser.ParsedResult response = ResponseParser.parse(PelvaraRestClient.getSync(this, "search/type", params));
        final List<ProjectModel> result = new ArrayList<>();
        if ("0".equals(response.status)) {
            final JSONArray elements = JsonUtils2.getJSONArray(response.jsonData, "elements");
            for (int i = 0; i < elements.length(); i++) {
                try {
                    final ProjectModel project = parseProject(elements.getJSONObject(i));
                    result.add(project);
                } catch (JSONException e) {
                    Logger.error(ProjectAssociateSelectActivity.class, e.getMessage());
                }
            }
        } else {
            AppHelper.showToast(response.message);
        }
        return result;
    }

    /**
     * Fills only the title, id and owner id. userPermission stays unset, which is one reason
     * search rows never get section headers.
     */
    private ProjectModel parseProject(JSONObject obj) {
        final ProjectModel project = new ProjectModel();
        project.title = JsonUtils2.getString(obj, "title");
        project.id = JsonUtils2.getLong(obj, "dbId");
        project.ownerId = JsonUtils2.getLong(obj, "createBy");
        return project;
    }

    @Override
    public void onLoad() {
        if (activityType == ACTIVITY_TYPE_SELECT || activityType == ACTIVITY_TYPE_DETAIL) {
            AppHelper.showToast("暂无更多");
            swipeRefreshView.setState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(R.drawable.ic_search_black);
        // Collapsing the search action restores the own-project rows without animation, which
        // drops any search results.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                refreshSelectableList(false);
                return true;
            }
        });

        // Submitted queries reach queryListener once this listener is attached.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This only ever sets items to visible. In detail mode both items keep whatever visibility
        // the menu resource gives them.
        if (ACTIVITY_TYPE_SELECT == activityType) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.ok).setVisible(true);
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // Confirming delete mode drops the removed projects from the selection, returns to
            // select mode and rebuilds the rows from selfProjects with the new check states.
            if (ACTIVITY_TYPE_DELETE == activityType) {
                activityType = ACTIVITY_TYPE_SELECT;
                selectedProjects.removeAll(removedProjects);
                refreshSelectableList(true);
                invalidateOptionsMenu();
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                // Confirming select mode posts the converted selection as an AssociateTypeEvent
                // and closes the activity.
                final ProjectAssociateType type = new ProjectAssociateType();
                type.setDataList(ProjectModel.convertAssociate(selectedProjects));
                final AssociateTypeEvent event = new AssociateTypeEvent(type);
                EventBus.getDefault().post(event);
                Logger.info(getClass(), String.format(Locale.getDefault(), "select %d data", selectedProjects.size()));
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (ACTIVITY_TYPE_SELECT == activityType) {
            finish();
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            activityType = ACTIVITY_TYPE_SELECT;
            refreshSelectableList(true);
            invalidateOptionsMenu();
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshView.setRefreshing(false);
    }

    /**
     * Shows the summary bar if it is hidden, then prints the selection count; with 3 selected it
     * reads "已经选择3个项目".
     */
    private void updateSelectionSummary() {
        if (sumLayout.getVisibility() == View.GONE) {
            sumLayout.setVisibility(View.VISIBLE);
        }
        sumSelect.setText(String.format(Locale.getDefault(), "已经选择%d个项目", selectedProjects.size()));
    }

    /**
     * Rebuilds the rows from selfProjects and re-checks each one against selectedProjects. It also
     * leaves search mode and installs a fresh adapter. When animated, the data change is announced
     * as the animation starts; otherwise it is announced at once.
     */
    protected void refreshSelectableList(boolean animated) {
        items.clear();
        emptyView.setVisibility(View.GONE);
        isSearchMode = false;
        for (ProjectModel project : selfProjects) {
            final boolean selected = selectedProjects.contains(project);
            items.add(new SelectItem(project, selected));
        }
        // The empty view shows whenever there are no own projects, even if some projects are
        // selected.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        if (animated) {
            final Animation animation = AnimationUtils.loadAnimation(context, R.anim.associate_select);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mListView.startAnimation(animation);
        } else {
            mListView.getAdapter().notifyDataSetChanged();
        }
        updateSelectionSummary();
    }

    /**
     * Search mode is flagged, so no search result row gets a section header from the positions
     * left over by sortByPermission.
     */
    protected void showSearchResults(List<ProjectModel> projects) {
        items.clear();
        isSearchMode = true;
        swipeRefreshView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        for (ProjectModel project : projects) {
            final boolean selected = selectedProjects.contains(project);
            items.add(new SelectItem(project, selected));
        }
        // The existing adapter is reused here, unlike in the list rebuilds, which install a new
        // one.
        mListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Holds the row views looked up by id. Any id missing from the inflated layout leaves its
     * field null.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public View checkContainer;

        public TextView titleText;

        public TextView headerText;

        public CheckBox checkBox;

        public ItemViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root);
            checkContainer = view.findViewById(R.id.check);
            titleText = (TextView) view.findViewById(R.id.title);
            headerText = (TextView) view.findViewById(R.id.project_header);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    protected class AssociateListAdapter extends BaseRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(layoutInflater.inflate(R.layout.associate_project_item_layout, parent, false));
        }

        /**
         * Binds a row in three steps. First comes the optional section header, chosen from the
         * header positions. Next comes the highlighted title. Last come mode-specific controls and
         * a click handler. In delete mode the header is hidden again, even at a header position.
         */
        public void bindItemViewHolder(final ItemViewHolder holder, int position) {
            final SelectItem item = items.get(position);
            final ProjectModel project = item.project;

            // An owned header is compared first, so when both positions are 0 only the owned label
            // shows.
            if (!isSearchMode && ownedHeaderPosition != -1 && holder.getAdapterPosition() == ownedHeaderPosition) {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText("我负责的");
            } else if (!isSearchMode && participatedHeaderPosition != -1 && holder.getAdapterPosition() == participatedHeaderPosition) {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText("我参与的");
            } else {
                holder.headerText.setVisibility(View.GONE);
            }
            // The title goes through highlightHtml and is then rendered as HTML, so markup
            // produced by that step shows as styling.
            holder.titleText.setText(Html.fromHtml(StringUtils.highlightHtml(project.title)));

            if (ACTIVITY_TYPE_DELETE == activityType) {
                holder.checkBox.setVisibility(View.GONE);
                holder.headerText.setVisibility(View.GONE);
                holder.checkContainer.setVisibility(View.VISIBLE);
                // The remove control takes the row out of items and records the project in
                // removedProjects. The selection itself changes only on confirm. Changed-range
                // notification rebinds the following rows so their positions and headers update.
                holder.checkContainer.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        items.remove(item);
                        removedProjects.add(project);
                        if (items.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        mListView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                        mListView.getAdapter().notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount());
                    }
                });
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkContainer.setVisibility(View.GONE);
                holder.checkBox.setChecked(item.selected);
            } else if (ACTIVITY_TYPE_DETAIL == activityType) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkContainer.setVisibility(View.GONE);
            }

            // In select mode a tap toggles membership in selectedProjects, keeping the checkbox,
            // the row flag and the count bar in step. In delete and detail mode a tap opens the
            // project detail for that id.
            if (holder.itemView != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ACTIVITY_TYPE_SELECT == activityType) {
                            if (selectedProjects.contains(project)) {
                                item.selected = false;
                                holder.checkBox.setChecked(false);
                                selectedProjects.remove(project);
                            } else {
                                holder.checkBox.setChecked(true);
                                item.selected = true;
                                selectedProjects.add(project);
                            }
                            updateSelectionSummary();
                        } else {
                            ProjectRouter.openProjectDetail(String.valueOf(project.id));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A row: a project plus a check flag. The flag is set from selectedProjects when the row is
     * built and updated on each tap.
     */
    protected class SelectItem {

        public ProjectModel project;

        public boolean selected;

        public SelectItem(ProjectModel project, boolean selected) {
            this.project = project;
            this.selected = selected;
        }
    }

}
