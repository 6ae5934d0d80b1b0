/*
 * Shows one team: its title, a strip of leaders and participators, and its projects in an
 * expandable list, all drawn from the JSON fetched from project/projects/team/ plus the team id.
 * The fetched object is kept in teamDetail along with teamPermission, and all three click handlers
 * and refreshTeamView check teamDetail for null, so they do nothing until the first load succeeds.
 * Project-change events arriving through EventBus trigger reloads; the activity registers in
 * onCreate and unregisters in onDestroy. Contacts picked in the contact book come back through
 * onSelect and are added with a PUT request.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.projects.statistic.ProjectMemberHelper;
import com.pelvara.app.oa.projects.adapter.ProjectExpandableAdapter;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.view.HorizontalMembersView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DeepLink("qywzk://project/team")
public class ProjectTeamInfoActivity extends BaseActivity implements ContactBookParam.SelectCallback {

    /**
     * Leaders first, then participators, as rebuilt by refreshTeamView; addTeamMembers appends to
     * it, and the same list is handed to the member strip and to the members screen.
     */
    private ArrayList<UserMeta> members = new ArrayList<>();
    /**
     * Set from each successful load and 0 before the first; canAddMember turns it into whether the
     * strip offers adding members.
     */
    int teamPermission;
    String teamId;
    /**
     * Null until the first successful load; a failed reload leaves the previous value in place.
     */
    JSONObject teamDetail;

    @BindView(R.id.list_view)
    ExpandableListView mProjectsView;
    @BindView(R.id.mViewAll)
    TextView mViewAll;
    @BindView(R.id.mRightArrow)
    ImageView mRightArrow;
    @BindView(R.id.view_members)
    HorizontalMembersView mMembersView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * The id travels as a string extra; if it is missing, teamId ends up null and loadTeamDetail
     * sends nothing.
     */
    public static void runActivity(Context context, String teamId) {
        Intent intent = new Intent(context, ProjectTeamInfoActivity.class);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @OnClick(R.id.mViewAllRow)
    public void OnClick(View v) {
        if (teamDetail != null) {
            // Leader ids are collected into their own list and passed alongside the full member
            // list, the team id, the title and teamPermission.
            JSONArray leaders = JsonUtils2.getJSONArray(teamDetail, "leaders");
            ArrayList<Long> uids = new ArrayList<>();
            for (int i = 0; i < leaders.length(); i++) {
                uids.add(JsonUtils2.getLong(leaders, i + ""));
            }
            ProjectMemberHelper helper = new ProjectMemberHelper(members, JsonUtils2.getString(teamDetail, "id"), uids, getString(R.string.team_member), teamPermission, true);
            ProjectMembersActivity.runActivity(this, helper);
        }
    }

    /**
     * Types 4 and 2 reload whatever project they name; types 6, 7 and 8 act only when
     * event.projectId equals this team's id, and a type 7 event naming the current user closes the
     * screen instead of reloading. These reloads show no dialog.
     */
    public void onEventMainThread(final OnProjectChangedEvent event) {
        if (event == null) return;
        if (event.type == 4) {
            loadTeamDetail(false);
        } else if (event.type == 2) {
            loadTeamDetail(false);
        } else if (StringUtils.toLong(teamId) == event.projectId) {
            if (event.type == 6) {
                loadTeamDetail(false);
            } else if (event.type == 7) {
                if (event.memberId == ContactManager.getCurrentUserIdLong()) {
                    finish();
                } else {
                    loadTeamDetail(false);
                }
            } else if (event.type == 8) {
                loadTeamDetail(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_team_info_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            teamId = intent.getStringExtra("id");
        } else {
            teamId = intent.getStringExtra("teamId");
        }

        initToolbar2();
        // This placeholder title is replaced by the team's own title once the detail loads.
        setTitle("团队名称");
        // Null indicators hide the default group and child arrows of the expandable list.
        mProjectsView.setGroupIndicator(null);
        mProjectsView.setChildIndicator(null);

        // Does nothing until teamDetail has loaded.
        fab.setOnClickListener(new SafeClickListener() {
            // Builds a TeamModel holding only this team's id and title and opens ProjectActivity
            // with it.
            @Override
            public void onSingleClick(View v) {
                if (teamDetail == null) return;
                TeamModel model = new TeamModel();
                model.id = JsonUtils2.getLong(teamDetail, "id");
                model.title = JsonUtils2.getString(teamDetail, "title");
                startActivity(ProjectActivity.getIntent(ProjectTeamInfoActivity.this, model));
            }
        });


        // Only this first load shows a progress dialog; reloads triggered by events do not.
        loadTeamDetail(true);
    }

    @Override
    public boolean onSelect(List<Long> value, int type) {
        // The selected ids are resolved to contacts and turned into UserMetas, and the server
        // request is then made for them.
        List<UserMeta> metas = UserMetaUtils.toUserMetas(ContactManager.getInstance().getContacts((Collection) value));
        addTeamMembers(metas);
        return true;
    }

    /**
     * s is the clicked member's id as a string, converted with StringUtils.toLong; this helper is
     * built without the member list and title that the view-all row passes.
     */
    private ResultCallback<String> memberClickListener = new ResultCallback<String>() {
        @Override
        public void callback(String s) {
            if (teamDetail != null) {
                JSONArray leaders = JsonUtils2.getJSONArray(teamDetail, "leaders");
                ArrayList<Long> uids = new ArrayList<>();
                for (int i = 0; i < leaders.length(); i++) {
                    uids.add(JsonUtils2.getLong(leaders, i + ""));
                }
                ProjectMemberHelper helper = new ProjectMemberHelper(
                        JsonUtils2.getString(teamDetail, "id"), uids, teamPermission, true);
                ProjectMemberDetailActivity.runActivity(ProjectTeamInfoActivity.this, StringUtils.toLong(s), helper);
            }
        }
    };

    void addTeamMembers(final List<UserMeta> users) {
        // An empty selection sends no request and shows no dialog.
        if (users.size() == 0) return;
        JSONArray userIds = new JSONArray();
        for (UserMeta u : users) {
            JsonUtils2.addObject(userIds, u.id);
        }
        // The body is id set to teamId, memberIds as an array of the chosen ids and type 2, sent
        // as a PUT.
        JSONObject addRequest = new JSONObject();
        JsonUtils2.putObject(addRequest, "id", teamId);
        JsonUtils2.putObject(addRequest, "memberIds", userIds);
        JsonUtils2.putInt(addRequest, "type", 2);

        showDialog();
        PelvaraRestClient.putWithCallbacks(this, "project/projects/team/member/add", null, addRequest.toString()
                , new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonValue(String response, Object data) {
                        dismissDialog();
                        // On success the newly added users join the visible list, and the count
                        // includes them until the next reload.
                        members.addAll(users);
                        mMembersView.setMembers(canAddMember(), members, ProjectTeamInfoActivity.this, "添加团队成员", memberClickListener);
                        // This count is members.size(), while refreshTeamView counts the raw JSON
                        // arrays, so the two can differ when some ids were dropped.
                        mViewAll.setText("团队成员 " + members.size());
                    }
                }, createErrorCallback());
    }

    void loadTeamDetail(boolean showDialog) {
        // Without a team id there is no request and no dialog.
        if (teamId == null) return;
        if (showDialog) showDialog();
        PelvaraRestClient.getWithCallbacks(this, "project/projects/team/" + teamId, null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String response, JSONObject data) {
                        teamDetail = data;
                        teamPermission = JsonUtils.getInteger(teamDetail, "teamPermission");
                        // The views are redrawn before the dialog is dismissed.
                        refreshTeamView();
                        dismissDialog();
                    }
                }
                , new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int statusCode, String errorCode, String message) {
                        dismissDialog();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // Error code 60000 also posts a remove-member event for the current user
                        // on this team and closes the screen; any other failure only shows the
                        // message.
                        if (TextUtils.equals(errorCode, "60000")) {
                            EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(teamId), ContactManager.getCurrentUserIdLong()));
                            finish();
                        }
                    }
                });
    }

    /**
     * Each id is looked up as a UserObj, and ids that isValidUser rejects are skipped, so the
     * result can be shorter than the array.
     */
    ArrayList<UserMeta> parseUserMetas(JSONArray leaders) {
        ArrayList<UserMeta> leaderList = new ArrayList<>();
        for (int i = 0; i < leaders.length(); i++) {
            final long uid = JsonUtils2.getLong(leaders, i + "");
            UserObj userObj = UserObj.fromUserId(uid);
            if (UserObj.isValidUser(userObj)) {
                leaderList.add(UserMetaUtils.toUserMeta(userObj));
            }
        }
        return leaderList;
    }

    void refreshTeamView() {
        if (teamDetail == null) return;
        final JSONArray projects = JsonUtils2.getJSONArray(teamDetail, "projects");

        setTitle(JsonUtils2.getString(teamDetail, "title"));

        JSONArray participators = JsonUtils2.getJSONArray(teamDetail, "participators");
        JSONArray leaders = JsonUtils2.getJSONArray(teamDetail, "leaders");

        // The header counts raw array entries, so it can be larger than the number of members
        // shown once invalid ids are skipped.
        mViewAll.setText("团队成员 " + (participators.length() + leaders.length()));

        ArrayList<UserMeta> leaderList = parseUserMetas(leaders);

        // The list is rebuilt from the server on every load, replacing anything addTeamMembers
        // appended locally.
        members.clear();
        members.addAll(leaderList);
        members.addAll(parseUserMetas(participators));
        mMembersView.setMembers(canAddMember(), members, this, "添加团队成员", memberClickListener);

        if (projects.length() > 0) {
            mProjectsView.setVisibility(View.VISIBLE);
            // One group labelled 项目 holds every project; the adapter gets the group list and a map
            // from that label to the parsed models.
            ArrayList<String> groups = new ArrayList<String>(1);
            groups.add("项目");
            int l = projects.length();
            ArrayList<ProjectModel> models = new ArrayList<>(l);
            for (int i = 0; i < l; i++) {
                // Each entry is turned back into a JSON string and parsed into a ProjectModel
                // through JsonConverter.
                ProjectModel model = JsonConverter.fromJson(projects.optJSONObject(i).toString(), ProjectModel.class);
                models.add(model);
            }
            HashMap<String, ArrayList<ProjectModel>> itemMap = new HashMap<>(1);
            itemMap.put("项目", models);
            ProjectExpandableAdapter adapter = new ProjectExpandableAdapter(this, groups, itemMap);
            mProjectsView.setAdapter(adapter);
            // There is only one group, so this loop expands group 0 once and the list opens
            // already expanded.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mProjectsView.expandGroup(0);
            }
        } else {
            // With no projects the whole list is hidden rather than showing an empty group.
            mProjectsView.setVisibility(View.GONE);
        }
    }

    /**
     * Checked on each strip refresh, so the add option follows the latest loaded teamPermission.
     */
    private boolean canAddMember() {
        return ProjectPermissions.hasTeamAddMemberPermission(teamPermission);
    }
}
