/*
 * Holds one project's or team's member list and leader ids, and carries out member actions on
 * them. It supplies role labels and permission checks for the UI, removes and searches members
 * locally, opens the contact picker, and makes server calls that sync, remove, quit or change a
 * member's role. isTeam picks, in every label, permission check and endpoint, between the team and
 * the project variant. The network methods answer asynchronously; on success syncMembers and
 * updateMemberRole also edit members or leaderIds in place, and each network method posts an
 * OnProjectChangedEvent on the default EventBus. members must be set, through the second
 * constructor or the field, before any method that walks or clears it.
 */
package com.pelvara.app.oa.projects.statistic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.projects.ProjectMemberDetailActivity;
import com.pelvara.app.oa.projects.ProjectMembersActivity;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ProjectMemberHelper {

    /**
     * Permission value passed, through getType(), to every ProjectPermissions check made by the
     * can* methods.
     */
    public int type;
    public String projectId;
    /**
     * Shared mutable list: removeMemberById and syncMembers edit it in place and hand the same
     * instance to their callbacks. It stays null after the first constructor.
     */
    public ArrayList<UserMeta> members;
    /**
     * Leader ids, compared by Long value in contains and remove, so a primitive long argument is
     * boxed first.
     */
    public ArrayList<Long> leaderIds;
    public String title;
    public boolean isTeam = true;

    /**
     * Leaves members and title null, so only methods that never read members can be used on an
     * instance built this way.
     */
    public ProjectMemberHelper(String projectId, ArrayList<Long> leaderIds, int type,boolean isTeam) {
        this.projectId = projectId;
        this.type = type;
        this.leaderIds = leaderIds;
        this.isTeam = isTeam;
    }

    public ProjectMemberHelper(ArrayList<UserMeta> members, String projectId, ArrayList<Long> leaderIds, String title, int type,boolean isTeam) {
        this.members = members;
        this.projectId = projectId;
        this.leaderIds = leaderIds;
        this.title = title;
        this.type = type;
        this.isTeam = isTeam;
    }

    public int getType() {
        return type;
    }

    public ArrayList<UserMeta> getMembers() {
        return members;
    }

    /**
     * Same test as isLeader, taking a primitive that is boxed to Long for contains.
     */
    public boolean isLeaderId(long memberId) {
        return leaderIds.contains(memberId);
    }

    /**
     * Picks one of four fixed labels from isTeam and leader membership: for example, isTeam true
     * with the id in leaderIds gives the team-admin label, and isTeam false with the id absent
     * gives the project-member label.
     */
    public String getRoleName(Long memberId) {
        String result;
        boolean isLeaderId = leaderIds.contains(memberId);
        if (isTeam) {
            result = isLeaderId ? "团队管理员" : "团队成员";
        } else {
            result = isLeaderId ? "项目负责人" : "项目成员";
        }
        return result;
    }

    public String getQuitLabel() {
        return isTeam ? "退出团队" : "退出项目";
    }

    public String getRemoveLabel() {
        return isTeam ? "从团队中移除" : "从项目中移除";
    }

    public boolean isLeader(Long memberId) {
        return leaderIds.contains(memberId);
    }

    public boolean isCurrentUser(Long memberId) {
        return Account.getInstance().isCurrentUserId(String.valueOf(memberId));
    }

    /**
     * Each of the four can* methods chooses the team or the project variant of a
     * ProjectPermissions check, both given the same type value.
     */
    public boolean canInviteMembers() {
        return isTeam ? ProjectPermissions.hasTeamQuitPermission(getType()) : ProjectPermissions.hasQuitProjectPermission(getType());
    }

    public boolean canEditRoles() {
        return isTeam ? ProjectPermissions.hasTeamRemoveMemberPermission(getType()) : ProjectPermissions.hasDeleteMembersPermission(getType());
    }

    public boolean canEditProject() {
        return isTeam ? ProjectPermissions.hasTeamUpdateMemberSidePermission(getType()) : ProjectPermissions.hasUpdateProjectMembersPermission(getType());
    }

    public boolean canQuit() {
        return isTeam ? ProjectPermissions.hasTeamAddMemberPermission(getType()) : ProjectPermissions.hasAddMembersPermission(getType());
    }

    /**
     * Works locally only and sends no request. leaderIds.remove receives a boxed Long, so it
     * removes by value rather than by index.
     */
    public void removeMemberById(long memberId, ResultCallback<List<UserMeta>> callback) {
        leaderIds.remove(memberId);
        // Walks backwards so that removing index i does not shift entries still to be checked;
        // every entry whose id matches is removed, not just the first.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (StringUtils.toLong(members.get(i).id) == memberId) {
                members.remove(i);
            }
        }
        // The callback gets the same members instance, already edited.
        callback.callback(members);
    }

    public void openMemberDetail(Context context, long memberId) {
        ProjectMemberDetailActivity.runActivity(context, memberId, this);
    }

    /**
     * Opens the contact book in multi-select mode with every current member's id preselected.
     */
    public void pickMembers(ProjectMembersActivity context) {
        List<Long> ids = new ArrayList<>();
        List<Long> GrayIds = new ArrayList<>();

        if (members != null) {
            for (UserMeta member : members) {
                // The current user's id goes into GrayIds as well as ids, so that entry appears
                // selected but greyed.
                if (TextUtils.equals(member.id, String.valueOf(ContactManager.getCurrentUserIdLong()))) {
                    GrayIds.add(StringUtils.toLong(member.id));
                }
                ids.add(StringUtils.toLong(member.id));
            }
        }

        ContactBookParam param =
                ContactBookParam.buildMultiSelectParam("添加项目成员", ids, context);

        //当前用户置灰
        if (GrayIds.size() > 0) {
            param.selectedGrayIds = GrayIds;
        }

        ContactBookActivity.runActivity(context, param);
    }

    /**
     * Sends the given ids as the new membership. On success the returned project replaces members,
     * leaders first and then participators. The activity's dialog is dismissed on both outcomes;
     * on failure members is left unchanged, callback is not called and only a toast shows.
     */
    public void syncMembers(final BaseActivity activity, List<Long> ids,
                            final ResultCallback<List<UserMeta>> callback) {
        try {
            // A new repository is used only for this call. updateMembers also adds the current
            // user to ids.
            new ProjectRepository(StringUtils.toLong(projectId)).updateMembers(StringUtils.toLong(projectId), ids, new ProjectApi.ProjectCallback<ProjectModel>() {
                @Override
                public void onSuccess(ProjectModel project) {
                    if (activity != null) {
                        activity.dismissDialog();
                    }

                    // Cleared before refilling so the list matches the server's reply; a null
                    // project leaves it empty.
                    members.clear();
                    if (project != null) {
                        members.addAll(project.leadersInfo);
                        if (project.participatorsInfo != null) {
                            members.addAll(project.participatorsInfo);
                        }
                    }
                    callback.callback(members);
                    // Posted after callback runs, so the caller's own UI is updated before event
                    // listeners react.
                    EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
                }

                @Override
                public void onFailure(String code, String message) {
                    if (activity != null) {
                        activity.dismissDialog();
                    }
                    AppHelper.showToast(message);
                }
            });

        } catch (Exception e) {
            // An exception while building the request is only printed, and neither callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Removes another member on the server with a body of id and memberId. Neither members nor
     * leaderIds is edited here, so the caller and listeners of the posted event must refresh their
     * own views.
     */
    public void removeMember(final BaseActivity activity, final Long memberId,
                             @NonNull PelvaraRestClient.FailureCallback failureCallback,
                             final ResultCallback callback) {
        try {
            PelvaraRestClient.JsonCallback jsonCallback = new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonValue(String error, Object data) {
                    // The event and a null result are sent from the JSON callback; failures go to
                    // the failureCallback passed to putWithCallbacks.
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId), memberId));
                    callback.callback(null);
                }
            };

            JSONObject params = new JSONObject();
            JsonUtils2.putObject(params,"id",projectId);
            JsonUtils2.putObject(params,"memberId",memberId);
            PelvaraRestClient.putWithCallbacks(activity,
                    isTeam ? "project/projects/team/member/remove" : "project/projects/member/delete", null,
                    params.toString(),
                    jsonCallback, failureCallback);
        } catch (Exception e) {
            Logger.error(activity.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The body carries only the project id; memberId is used only in the posted event, which is
     * the same projectRemoveMember event that removeMember posts.
     */
    public void quitMember(final BaseActivity activity, final Long memberId,
                           @NonNull PelvaraRestClient.FailureCallback failureCallback,
                           final ResultCallback callback) {
        try {
            PelvaraRestClient.JsonCallback jsonCallback = new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonValue(String error, Object data) {
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId), memberId));
                    callback.callback(null);
                }
            };

            JSONObject params = new JSONObject();
            JsonUtils2.putObject(params,"id",projectId);
            PelvaraRestClient.putWithCallbacks(activity,
                    isTeam ? "project/projects/team/member/quit" : "project/projects/member/quit", null,
                    params.toString(),
                    jsonCallback, failureCallback);
        } catch (Exception e) {
            Logger.error(activity.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The body's type is 1 when making memberId a leader and 2 otherwise. leaderIds is changed
     * only inside the JSON callback, after the server has replied.
     */
    public void updateMemberRole(final BaseActivity activity, final Long memberId, final boolean isLeader,
                                 @NonNull PelvaraRestClient.FailureCallback failureCallback,
                                 final ResultCallback resultCallback) {
        try {
            PelvaraRestClient.JsonCallback jsonCallback = new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonValue(String error, Object data) {
                    if (isLeader) {
                        // This guard keeps leaderIds free of duplicates when an existing leader is
                        // promoted again.
                        if (!isLeaderId(memberId)) {
                            leaderIds.add(memberId);
                        }
                    } else {
                        // Demotion removes by value; an id that is not in the list leaves it
                        // unchanged.
                        leaderIds.remove(memberId);
                    }
                    EventBus.getDefault().post(OnProjectChangedEvent.projectMemberRule(StringUtils.toLong(projectId), memberId, isLeader));
                    resultCallback.callback(null);
                }
            };

            JSONObject params = new JSONObject();
            JsonUtils2.putObject(params,"id",projectId);
            JsonUtils2.putObject(params,"memberId",memberId);
            JsonUtils2.putInt(params,"type",isLeader ? 1 : 2);
            PelvaraRestClient.putWithCallbacks(activity,
                    isTeam ? "project/projects/team/identify/update" : "project/projects/identify/update", null,
                    params.toString(),
                    jsonCallback, failureCallback);
        } catch (Exception e) {
            Logger.error(activity.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A member matches when its fullname contains keyword, or when the space-free pinyin of
     * fullname contains that of keyword. An empty keyword matches everyone, because every string
     * contains the empty string. A new list is returned and members is not changed.
     */
    public List<UserMeta> searchMembers(String keyword) {
        List<UserMeta> list = new ArrayList<>();
        for (UserMeta userMeta : members) {
            if (userMeta.fullname.contains(keyword)
                    || toPinyin(userMeta.fullname).contains(toPinyin(keyword))) {
                list.add(userMeta);
            }
        }

        return list;
    }

    private String toPinyin(String name) {
        // Null or empty input yields an empty string without calling the converter; otherwise
        // spaces are stripped from the converted pinyin.
        return !TextUtils.isEmpty(name) ? Contact.converterToPinYin(name).replace(" ", "") : "";
    }
}
