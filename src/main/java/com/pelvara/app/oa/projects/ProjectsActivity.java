package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectExpandableAdapter;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectListModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目列表（项目页签）：星标项目、个人项目、各团队，以及公开项目和归档项目的入口；右下角新建项目
 */
public class ProjectsActivity extends BaseActivity {

    private ExpandableListView projectsView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);
        initToolbar2();
        setTitle(getString(R.string.project_title));
        EventBus.getDefault().register(this);
        projectsView = (ExpandableListView) findViewById(R.id.listview);
        projectsView.setGroupIndicator(null);
        projectsView.setChildIndicator(null);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.fab).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(ProjectActivity.getIntent(ProjectsActivity.this, (String) null));
            }
        });
        loadProjects();
    }

    private void loadProjects() {
        PelvaraRestClient.getBuilder("project/projects/list")
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<ProjectListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectListModel> response) {
                        showProjects(response.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        AppHelper.showToast(message);
                    }
                });
    }

    private void showProjects(ProjectListModel model) {
        ArrayList<String> groups = new ArrayList<>();
        HashMap<String, ArrayList<ProjectModel>> children = new HashMap<>();
        boolean hasProjects = false;
        if (model != null) {
            if (model.stars != null && !model.stars.isEmpty()) {
                groups.add("项目");
                children.put("项目", model.stars);
                hasProjects = true;
            }
            String person = getString(R.string.project_person);
            groups.add(person);
            children.put(person, model.personal != null ? model.personal : new ArrayList<ProjectModel>());
            hasProjects |= model.personal != null && !model.personal.isEmpty();
            if (model.team != null) {
                for (TeamModel team : model.team) {
                    String key = team.title + "`" + team.id;
                    groups.add(key);
                    children.put(key, new ArrayList<ProjectModel>());
                }
            }
        }
        String open = getString(R.string.project_public);
        String archive = getString(R.string.project_archive);
        groups.add(open);
        children.put(open, new ArrayList<ProjectModel>());
        groups.add(archive);
        children.put(archive, new ArrayList<ProjectModel>());

        ProjectExpandableAdapter adapter = new ProjectExpandableAdapter(this, groups, children);
        projectsView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            projectsView.expandGroup(i);
        }
        emptyView.setVisibility(hasProjects ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event != null) {
            loadProjects();
        }
    }

    @Override
    protected void onDestroy() {
        PelvaraRestClient.cancelRequests(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
