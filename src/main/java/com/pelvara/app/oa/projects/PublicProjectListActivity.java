/*
 * Shows a paged list of either public or archived projects, chosen in onCreate from the "type"
 * extra. Every page goes through loadProjects, which fetches a slice of up to LIMIT items and
 * hands the parsed models to showProjects. The shared refreshing flag, set by the pull-to-refresh
 * listener, tells showProjects whether to replace or append and which spinner to stop. The adapter
 * reads the same projects list and listType directly, so both must be updated before it is
 * notified. Archived rows can be restored, which reloads the first page and broadcasts a project
 * change; incoming project change events also reload from the start.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.OnMaterialRefreshListener;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reachable through a deep link as well as through invoke; a deep link carries its "type" as a
 * string, which onCreate parses.
 */
@DeepLink("qywzk://project/archive")
public class PublicProjectListActivity extends BaseActivity {
    /**
     * listType only ever takes one of these two values; any requested type other than
     * PUBLIC_PROJECT is treated as ARCHIVE_PROJECT.
     */
    public static final int PUBLIC_PROJECT = 1,ARCHIVE_PROJECT=2;//1 公共项目 2 归档项目
    private ProjectAdapter adapter;
    /**
     * Page size sent as "limit"; showProjects also compares the received page size against it
     * to decide whether load-more stays enabled.
     */
    public static final int LIMIT = 20;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_view) View mEmptyView;
    @BindView(R.id.refersh_Layout)
    MaterialRefreshLayout refershLayout;
    /**
     * The single backing list for the adapter: refreshes clear it and load-more pages append to
     * it, so its size is always the next offset.
     */
    private List<ProjectModel> projects = new ArrayList<>();
    private int listType;
    /**
     * True for a refresh or the first load, false for load-more; read by showProjects and the
     * failure callback to pick replace or append and the spinner to stop.
     */
    private boolean refreshing = true;

    /**
     * Starts the screen with PUBLIC_PROJECT or ARCHIVE_PROJECT as an int extra under "type".
     */
    public static void invoke(Context context,int type){
        Intent intent =  new Intent(context,PublicProjectListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_project_list);
        ButterKnife.bind(this);
        initToolbar2();
        initEmptyView();
        EventBus.getDefault().register(this);
        adapter = new ProjectAdapter(this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);
        //下拉刷新
        initRefreshLayout();
        refershLayout.autoRefresh();
        int type = getIntent().getIntExtra("type", 0);
        // A deep link puts "type" in the intent as a string, so getIntExtra falls back to 0; the
        // string is then parsed, e.g. "1" becomes PUBLIC_PROJECT.
        if (type == 0 && getIntent().getBooleanExtra("is_deep_link_flag",false)) {
            String position = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(position)) {
                type = StringUtils.toInt(position);
            }
        }
        //1 公共项目 2 归档项目
        if(PUBLIC_PROJECT==type){
            listType = PUBLIC_PROJECT;
            setTitle(getString(R.string.project_public));
        }else{
            listType = ARCHIVE_PROJECT;
            setTitle(getString(R.string.project_archive));
        }
        // Explicit first-page load once listType is known.
        loadProjects(0);

    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    private void  initRefreshLayout() {
        // onRefresh restarts from offset 0, while onLoadMore uses the current list size as offset,
        // e.g. after two full pages it asks from offset 40.
        refershLayout.setMaterialRefreshListener(new OnMaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshing = true;
                loadProjects(0);
            }

            @Override
            public void onLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                refreshing = false;
                int offset = projects.size();
                loadProjects(offset);
            }
        });
    }
    /**
     * Prepares the empty state shown by showProjects; the hint text is set but left hidden.
     */
    protected void initEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_project);
        ((TextView) findViewById(R.id.tv_empty_title)).setText(getString(R.string.project_no_data));
        TextView hint = (TextView) findViewById(R.id.tv_empty_hint);
        hint.setVisibility(View.GONE);
        hint.setText(R.string.project_no_data_toast);
    }
    /**
     * Example: a refresh returning 12 items clears the list, adds the 12, shows the list and,
     * since 12 < LIMIT, turns load-more off; a refresh returning nothing shows the empty view
     * instead.
     */
    private void showProjects(List<ProjectModel> projects) {
        boolean isLoadMore = true;
        if(refreshing){
            this.projects.clear();
            refershLayout.finishRefresh();
        }else{
            refershLayout.finishRefreshLoadMore();
        }
        this.projects.addAll(projects);
       // getItemCount reads projects, so this check sees the list after the merge.
       if(adapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
        }else{
            mEmptyView.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        // Compares the page just received, not the whole accumulated list.
        if(projects.size()<LIMIT){
            isLoadMore = false;
        }
        refershLayout.setLoadMore(isLoadMore);
    }

    /**
     * Registered with EventBus in onCreate; only event types 4 and 2 reload from the first page,
     * all other types are ignored.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 4) {
            refreshing = true;
            loadProjects(0);
        }else if(event.type == 2){
            refreshing = true;
            loadProjects(0);
        }
    }
    /**
     * 获取项目列表
     */
    private void loadProjects(final int offset) {
        // The endpoint is chosen from listType at call time: PUBLIC_PROJECT uses the public query,
        // any other value the archive query.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(LIMIT));
        String url =  PUBLIC_PROJECT == listType?"project/projects/query/publicpro":"project/projects/query/archive";
        PelvaraRestClient.getWithCallbacks(this, url, params, new  PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String s, JSONObject jsonObject) {
                // Only a non-null body is parsed; a body without an "items" array yields an empty
                // page, which on a refresh clears the list.
                if(jsonObject!=null){
                    ArrayList<ProjectModel> projects = new ArrayList<>();
                    parseProjects(jsonObject.optJSONArray("items"),projects);
                    showProjects(projects);
                }
            }
        }, new  PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorMessage, String reason) {
                // Stops whichever spinner matches the request kind; the list already shown is left
                // as it was.
                if(refreshing)
                refershLayout.finishRefresh();
                else
                    refershLayout.finishRefreshLoadMore();
                AppHelper.showToast(reason);
            }
        });
    }

    /**
     * Restores an archived project with a PUT whose body is {"id": id}; on success it reloads the
     * first page and posts projectListChanged so other OnProjectChangedEvent subscribers hear of
     * it.
     */
    private void unarchiveProject(long id) {
        showDialog();
        JSONObject jsonObject = new JSONObject();
        // A request is only sent for a nonzero id.
        if (id != 0) {
            JsonUtils2.putLong(jsonObject, "id", id);
            PelvaraRestClient.putWithCallbacks(this, "project/projects/unarchive", null, jsonObject.toString(), new  PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonObject(String s, JSONObject jsonObject) {
                    dismissDialog();
                    refreshing = true;
                    loadProjects(0);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                }
            }, new  PelvaraRestClient.FailureCallback() {
                @Override
                public void onFailure(Context context, int errorCode, String errorMessage, String reason) {
                            dismissDialog();
                                AppHelper.showToast(reason);
                }
            });
        }
    }
    /**
     * Appends one ProjectModel per JSON object via JsonUtils; a null or empty array adds nothing,
     * and a JSONException ends the loop while keeping the items parsed before it.
     */
    private void parseProjects(JSONArray array,List<ProjectModel> projectModels) {
       if(array == null || array.length() <= 0) {
           return;
       }
       int len = array.length();
        try {
            for(int i=0;i<len;i++){
                JSONObject jsonObject = array.getJSONObject(i);
                projectModels.add(JsonUtils.fromJson(jsonObject.toString(), ProjectModel.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses task_detail_menu and gives its first item a search icon; selecting action_move
        // opens search with type 9.
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        MenuItem item = menu.getItem(0);
        item.setIcon(R.drawable.task_home_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_move) {
            ProjectRouter.openSearchByType(this, 9);
        }
        return true;
    }

     /**
      * Binds rows straight from the activity's projects and listType, so it shows exactly what
      * those outer fields hold at bind time.
      */
     class ProjectAdapter extends RecyclerView.Adapter<ProjectViewHolder>{
        private LayoutInflater inflater;

        public ProjectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProjectViewHolder(inflater.inflate(R.layout.item_project_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ProjectViewHolder holder, int position) {
            // A null entry skips binding entirely, click listeners included.
            final ProjectModel project = projects.get(position);
            if (project == null) {
                return;
            }
            holder.nameText.setText(project.title);
            TaskItemBinder.loadImage(holder.projectImage, ImageUtil.getImageUrl(project.bgSmallUrl, ImageUtil.ImageType.IAMGAE_NOMARL));
            // Archived rows show the owner title instead of the due date; public rows show the
            // due-day text and, when attention is set, the star.
            if(listType == ARCHIVE_PROJECT){
                    holder.teamNameText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.teamNameText.setText(project.ownerTitle);
            }else{
                holder.teamNameText.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.VISIBLE);
                TaskItemBinder.bindDueDays(holder.dateText, project.dueDate, listType == ARCHIVE_PROJECT);
            }
            holder.starIcon.setVisibility(listType == ARCHIVE_PROJECT ? View.GONE : (project.attention ? View.VISIBLE : View.GONE));
            // The restore button appears only on archived rows whose userPermission allows
            // unarchiving; the click handler checks the permission again before asking for
            // confirmation.
            holder.recoverButton.setVisibility(listType == ARCHIVE_PROJECT && ProjectPermissions.hasUnarchiveProjectPermission(project.userPermission)?View.VISIBLE:View.GONE);
            holder.recoverButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (ProjectPermissions.hasUnarchiveProjectPermission(project.userPermission)) {
                        // Confirming calls unarchiveProject with this row's id; the model is
                        // captured per bind, so a recycled row acts on the project it currently
                        // shows.
                        new MaterialDialog.Builder(PublicProjectListActivity.this).content(getString(R.string.restore_archive_toast)).positiveText(getString(R.string.restore)).negativeText(getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                unarchiveProject(project.id);
                            }
                        }).build().show();
                    }
                }
            });
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Detail is opened by the project id converted to a string.
                    ProjectRouter.openProjectDetail(String.valueOf(project.id));
                }
            });
        }

        @Override
        public int getItemCount() {
            return projects.size();
        }
    }

    /**
     * Looks up the row's views once per inflated item so binding does no further lookups.
     */
    static class ProjectViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView projectImage;
        TextView nameText;
        TextView dateText;
        TextView recoverButton;
        TextView teamNameText;
        ImageView starIcon;

        public ProjectViewHolder(View view) {
            super(view);
            projectImage = (SimpleDraweeView) view.findViewById(R.id.project_image);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            dateText = (TextView) view.findViewById(R.id.date);
            recoverButton = (TextView) view.findViewById(R.id.project_recover);
            teamNameText = (TextView) view.findViewById(R.id.teamName);
            starIcon = (ImageView) view.findViewById(R.id.project_star);
        }
    }
}
