/*
 * Shows the members of one project or team in a searchable list and keeps that list current while
 * the screen is open. The caller stashes a ProjectMemberHelper through runActivity, and onCreate
 * takes it back and copies its members into the local members list, from which the adapter draws
 * its rows. Changes arrive three ways: EventBus project events (admin toggled or member removed),
 * search text, and a contact picker result through onSelect. The admin event only redraws the
 * rows, while each of the others ends by replacing members and notifying the adapter. The helper
 * holds the full data, and members is only the subset shown right now.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.statistic.ProjectMemberHelper;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.design.AdapterItemClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.ContactViews;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 成员列表
 */
public class ProjectMembersActivity extends BaseActivity implements ContactBookParam.SelectCallback {

    /**
     * The helper travels through AppHelper's stash under a fixed key rather than in the Intent, so
     * it must be stashed before onCreate reads that same key.
     */
    public static void runActivity(Context context, ProjectMemberHelper memberModel) {
        AppHelper.stash("projectMemberModel", memberModel);
        Intent intent = new Intent(context, ProjectMembersActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.mListView)
    ListView mListView;

    @BindView(R.id.emptyView)
    EmptyView emptyView;

    MembersAdapter memberAdapter;

    private ProjectMemberHelper memberModel;
    private String projectId;

    /**
     * Rows shown right now, either the full member list or a search result. List positions index
     * straight into it.
     */
    private ArrayList<UserMeta> members = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_members_activity);
        ButterKnife.bind(this);
        // Registration happens before the early finish below, so the unregister in onDestroy
        // always has a matching register.
        EventBus.getDefault().register(this);
        initToolbar2();

        Object modelObj = AppHelper.takeValue("projectMemberModel");
        memberModel = (ProjectMemberHelper) modelObj;

        // Without a helper or a member list there is nothing to show, so the screen closes at
        // once.
        if (memberModel == null || memberModel.getMembers() == null) {
            finish();
            return;
        }

        members.addAll(memberModel.getMembers());
        projectId = memberModel.projectId;
        setTitle(memberModel.title);

        memberAdapter = new MembersAdapter(this);
        mListView.setAdapter(memberAdapter);
        mListView.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's string id is turned into a long for the helper. position is valid here
                // because the adapter counts this same members list.
                long uid = StringUtils.toLong(members.get(position).id);
                memberModel.openMemberDetail(ProjectMembersActivity.this, uid);
            }
        });
    }

    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }

        // Events for other projects are ignored. The event's numeric project id is compared as
        // text with the stored string id.
        if (!projectId.equals(String.valueOf(event.projectId))) {
            return;
        }

        if (event.type == 6) { // 管理员变更
            if (event.bIsAdmin) {
                // The id is added only when it is absent, so this path never puts the same leader
                // into leaderIds twice.
                if (!memberModel.isLeaderId(event.memberId)) {
                    memberModel.leaderIds.add(event.memberId);
                }
            } else {
                memberModel.leaderIds.remove(event.memberId);
            }

            // Redraws the rows so the manager badge in getView follows the new leader set.
            memberAdapter.notifyDataSetChanged();
        } else if (event.type == 7) { // 成员被移除
            // If the removed member is the signed-in user, the screen closes instead of listing a
            // project they no longer belong to.
            if (event.memberId == ContactManager.getCurrentUserIdLong()) {
                finish();
                return;
            }

            // The helper drops the member and hands back the remaining list, which then replaces
            // the rows shown.
            memberModel.removeMemberById(event.memberId, new ResultCallback() {
                @Override
                public void callback(Object o) {
                    // Also updates the empty view to match the new list.
                    refreshMembers((List<UserMeta>) o);
                }
            });
        }
    }

    /**
     * Replaces the shown rows and shows the empty view only when the new list has no entries, for
     * example a search that matches nobody.
     */
    private void refreshMembers(List<UserMeta> memberList) {
        members.clear();
        members.addAll(memberList);
        emptyView.setVisibility(members.size() == 0 ? View.VISIBLE : View.GONE);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);

        if (memberModel != null) {
            // The add action (action_create) is visible only when the helper's canQuit() returns
            // true.
            if (memberModel.canQuit()) {
                menu.findItem(R.id.action_create).setVisible(true);
            } else {
                menu.findItem(R.id.action_create).setVisible(false);
            }

            MenuItem actionSearch = menu.findItem(R.id.action_search);
            actionSearch.setVisible(true);

            MenuItemCompat.setOnActionExpandListener(actionSearch,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Closing the search restores the helper's full member list.
                            refreshMembers(memberModel.getMembers());
                            return true;
                        }
                    });
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(actionSearch);
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setHint("搜索...");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Non-empty text filters through the helper and puts the query into the empty
                    // view's title. Cleared text shows the full list again. Returning false leaves
                    // the SearchView's default handling in place.
                    if (!TextUtils.isEmpty(newText)) {
                        List<UserMeta> memberList = memberModel.searchMembers(newText);
                        refreshMembers(memberList);

                        emptyView.setTitle(getString(R.string.project_members_search_toast, newText));
                    } else {
                        refreshMembers(memberModel.getMembers());
                    }

                    return false;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // Opens the helper's member picker. The picked ids come back through onSelect.
            memberModel.pickMembers(this);
        }

        // Every menu item is reported as handled, whether or not it matched.
        return true;
    }

    @Override
    public boolean onSelect(List<Long> selectedList, int action) {
        // The picked user ids go to the helper, which syncs the membership and calls back with the
        // new list to display.
        memberModel.syncMembers(this, selectedList, new ResultCallback() {
            @Override
            public void callback(Object o) {
                refreshMembers((List<UserMeta>) o);
            }
        });
        return true;
    }

    /**
     * Row views are bound by ButterKnife through ProjectMembersActivity$ViewHolder_ViewBinding.
     */
    static class ViewHolder {
        @BindView(R.id.mHeadIcon)
        SimpleDraweeView mHeadIcon;
        @BindView(R.id.mUserName)
        TextView mUserName;
        @BindView(R.id.mJobTitle)
        TextView mJobTitle;
        @BindView(R.id.mManager)
        ImageView mManager;
        @BindView(R.id.mRightArrow)
        ImageView mRightArrow;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    class MembersAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MembersAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Counts the activity's members list, so the adapter always shows whatever
            // refreshMembers last put there.
            return members == null ? 0 : members.size();
        }

        public UserMeta getUserMeta(int index) {
            return members == null ? null : members.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getUserMeta(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder in its tag. A new row is inflated and
            // tagged once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.project_member_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            UserMeta user = members.get(position);
            long uid = StringUtils.toLong(user.id);

            viewHolder.mUserName.setText(user.fullname);
            // The job title is looked up from the contact data by user id, not read from the
            // UserMeta record.
            UserObj obj = UserObj.fromUserId(uid);
            viewHolder.mJobTitle.setText(obj.getJobTitle());

            // Leaders get the manager badge, with the team or project icon chosen by isTeam.
            // Everyone else has it hidden, so a recycled row never keeps a stale badge.
            if (memberModel.isLeaderId(uid)) {
                viewHolder.mManager.setVisibility(View.VISIBLE);
                viewHolder.mManager.setImageResource(memberModel.isTeam ? R.drawable.project_team_manager_icon : R.drawable.project_manager_icon);
            } else {
                viewHolder.mManager.setVisibility(View.GONE);
            }

            ContactViews.loadAvatar(viewHolder.mHeadIcon, user);
            return convertView;
        }
    }

    private void applyMembers(List<UserMeta> memberList) {
        members.clear();
        members.addAll(memberList);
        memberAdapter.notifyDataSetChanged();
    }

    public void setMockController(ProjectMemberHelper controller) {
        this.memberModel = controller;
    }
}
