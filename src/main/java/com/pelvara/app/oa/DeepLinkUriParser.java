package com.pelvara.app.oa;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.PRAActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSettingsActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.collection.CollectionActivity;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.schema.RouteActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CCStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.crm.activity.ClueListActivity;
import com.pelvara.app.oa.crm.activity.ContractListActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContactListActivity;
import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerStatusStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmDeepLinkActivity;
import com.pelvara.app.oa.crm.activity.CrmRankActivity;
import com.pelvara.app.oa.crm.activity.CrmRecordStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CustomerCheckingActivity;
import com.pelvara.app.oa.crm.activity.CustomerCountStatisticActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerListActivity;
import com.pelvara.app.oa.crm.activity.CustomerResourceActivity;
import com.pelvara.app.oa.crm.activity.FunnelStatisticsActivity;
import com.pelvara.app.oa.crm.activity.OpportunityListActivity;
import com.pelvara.app.oa.draft.activity.DraftBoxActivity;
import com.pelvara.app.oa.hrm.HrmMainActivity;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.notification.NotificationCenterActivity;
import com.pelvara.app.oa.notification.NotificationLikeActivity;
import com.pelvara.app.oa.notification.NotificationTypeListActivity;
import com.pelvara.app.oa.outdoor.ODModuleActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.app.oa.projects.ProjectMainActivity;
import com.pelvara.app.oa.projects.ProjectNewsDetailActivity;
import com.pelvara.app.oa.projects.ProjectSettingActivity;
import com.pelvara.app.oa.projects.ProjectStatisticalActivity;
import com.pelvara.app.oa.projects.ProjectTeamInfoActivity;
import com.pelvara.app.oa.projects.PublicProjectListActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.share.activity.UnreadCommentListActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.AboutActivity;
import com.pelvara.app.oa.work.activity.FaqActivity;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.app.oa.work.activity.MeInfoActivity;
import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.account.activity.PwdAuthActivity;
import com.pelvara.lib.account.activity.SecretActivity;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance state, so every instance reads the same static table and answers alike. To add
 * a link, add a DeepLinkEntry to the table below. Targets are referenced by class literal, so
 * removing or moving an activity breaks the build here rather than when the link is opened.
 */
public final class DeepLinkUriParser implements Parser {
    private static final List<DeepLinkEntry> deepLinkEntries = Arrays.asList(
        // qywzk://hrm
        new DeepLinkEntry("qywzk://hrm", DeepLinkEntry.Type.CLASS, HrmMainActivity.class, null),
        // qywzk://setting/me
        new DeepLinkEntry("qywzk://setting/me", DeepLinkEntry.Type.CLASS, MeDetailAcitvity.class, null),
        // qywzk://setting/changepwd
        new DeepLinkEntry("qywzk://setting/changepwd", DeepLinkEntry.Type.CLASS, PwdAuthActivity.class, null),
        // qywzk://setting/account
        new DeepLinkEntry("qywzk://setting/account", DeepLinkEntry.Type.CLASS, SecretActivity.class, null),
        // qywzk://project/detail
        new DeepLinkEntry("qywzk://project/detail", DeepLinkEntry.Type.CLASS, ProjectHomeActivity.class, null),
        // qywzk://project/statistic
        new DeepLinkEntry("qywzk://project/statistic", DeepLinkEntry.Type.CLASS, ProjectStatisticalActivity.class, null),
        // qywzk://setting/draft
        new DeepLinkEntry("qywzk://setting/draft", DeepLinkEntry.Type.CLASS, DraftBoxActivity.class, null),
        // qywzk://task/create
        new DeepLinkEntry("qywzk://task/create", DeepLinkEntry.Type.CLASS, TaskActivity.class, null),
        // qywzk://share/detail
        new DeepLinkEntry("qywzk://share/detail", DeepLinkEntry.Type.CLASS, ShareDetailActivity.class, null),
        // qywzk://setting/collection
        new DeepLinkEntry("qywzk://setting/collection", DeepLinkEntry.Type.CLASS, CollectionActivity.class, null),
        // qywzk://crm/rank
        new DeepLinkEntry("qywzk://crm/rank", DeepLinkEntry.Type.CLASS, CrmRankActivity.class, null),
        // qywzk://project/contract/detail
        new DeepLinkEntry("qywzk://project/contract/detail", DeepLinkEntry.Type.CLASS, ContractDetailActivity.class, null),
        // qywzk://mail
        new DeepLinkEntry("qywzk://mail", DeepLinkEntry.Type.CLASS, EmailListActivity.class, null),
        // qywzk://work/searchbytype
        new DeepLinkEntry("qywzk://work/searchbytype", DeepLinkEntry.Type.CLASS, SearchByTypeActivity.class, null),
        // qywzk://main
        new DeepLinkEntry("qywzk://main", DeepLinkEntry.Type.CLASS, OAActivity.class, null),
        // qywzk://notify/unread
        new DeepLinkEntry("qywzk://notify/unread", DeepLinkEntry.Type.CLASS, NotificationTypeListActivity.class, null),
        // qywzk://visitPlan/detail
        new DeepLinkEntry("qywzk://visitPlan/detail", DeepLinkEntry.Type.CLASS, ODPlanDetailActivity.class, null),
        // qywzk://crm/contract
        new DeepLinkEntry("qywzk://crm/contract", DeepLinkEntry.Type.CLASS, ContractListActivity.class, null),
        // qywzk://setting/help
        new DeepLinkEntry("qywzk://setting/help", DeepLinkEntry.Type.CLASS, FaqActivity.class, null),
        // qywzk://project/record/detail
        new DeepLinkEntry("qywzk://project/record/detail", DeepLinkEntry.Type.CLASS, RecordDetailActivity.class, null),
        // qywzk://crm/customer/create
        new DeepLinkEntry("qywzk://crm/customer/create", DeepLinkEntry.Type.CLASS, CrmDeepLinkActivity.class, null),
        // qywzk://crm/contract/create
        new DeepLinkEntry("qywzk://crm/contract/create", DeepLinkEntry.Type.CLASS, CrmDeepLinkActivity.class, null),
        // qywzk://crm/opportunity/create
        new DeepLinkEntry("qywzk://crm/opportunity/create", DeepLinkEntry.Type.CLASS, CrmDeepLinkActivity.class, null),
        // qywzk://outdoor/detail
        new DeepLinkEntry("qywzk://outdoor/detail", DeepLinkEntry.Type.CLASS, OutdoorDetailActivity.class, null),
        // qywzk://task/lists
        new DeepLinkEntry("qywzk://task/lists", DeepLinkEntry.Type.CLASS, TaskListNActivity.class, null),
        // qywzk://crm/business
        new DeepLinkEntry("qywzk://crm/business", DeepLinkEntry.Type.CLASS, BusinessSearchActivity.class, null),
        // qywzk://report/detail
        new DeepLinkEntry("qywzk://report/detail", DeepLinkEntry.Type.CLASS, ReportDetailActivity.class, null),
        // qywzk://notify/allread
        new DeepLinkEntry("qywzk://notify/allread", DeepLinkEntry.Type.CLASS, NotificationCenterActivity.class, null),
        // qywzk://crm/todo/approval/create
        new DeepLinkEntry("qywzk://crm/todo/approval/create", DeepLinkEntry.Type.CLASS, CreateCrmApprovalActivity.class, null),
        // qywzk://setting
        new DeepLinkEntry("qywzk://setting", DeepLinkEntry.Type.CLASS, MeInfoActivity.class, null),
        // qywzk://visitPlan/canlendar
        new DeepLinkEntry("qywzk://visitPlan/canlendar", DeepLinkEntry.Type.CLASS, ODPlanActivity.class, null),
        // qywzk://kaoqin/sign
        new DeepLinkEntry("qywzk://kaoqin/sign", DeepLinkEntry.Type.METHOD, MapActivity.class, "runAttendanceActivity"),
        // qywzk://crm/contact
        new DeepLinkEntry("qywzk://crm/contact", DeepLinkEntry.Type.CLASS, CrmContactListActivity.class, null),
        // qywzk://project/invoice/detail
        new DeepLinkEntry("qywzk://project/invoice/detail", DeepLinkEntry.Type.CLASS, InvoiceDetailActivity.class, null),
        // qywzk://report/list
        new DeepLinkEntry("qywzk://report/list", DeepLinkEntry.Type.CLASS, ReportListActivity.class, null),
        // qywzk://outdoor/realList
        new DeepLinkEntry("qywzk://outdoor/realList", DeepLinkEntry.Type.CLASS, OutdoorListActivity.class, null),
        // qywzk://outdoor/create
        new DeepLinkEntry("qywzk://outdoor/create", DeepLinkEntry.Type.CLASS, ODOutDoorEnterActivity.class, null),
        // qywzk://crm/contact/create
        new DeepLinkEntry("qywzk://crm/contact/create", DeepLinkEntry.Type.CLASS, CrmContactActivity.class, null),
        // qywzk://task/list
        new DeepLinkEntry("qywzk://task/list", DeepLinkEntry.Type.CLASS, TaskHomeActivity.class, null),
        // qywzk://schedule/list
        new DeepLinkEntry("qywzk://schedule/list", DeepLinkEntry.Type.CLASS, ScheduleActivity.class, null),
        // qywzk://crm/statistics/customerstatus
        new DeepLinkEntry("qywzk://crm/statistics/customerstatus", DeepLinkEntry.Type.CLASS, CrmCustomerStatusStatisticsActivity.class, null),
        // qywzk://meeting/list
        new DeepLinkEntry("qywzk://meeting/list", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "meetingListIntent"),
        // qywzk://project/news
        new DeepLinkEntry("qywzk://project/news", DeepLinkEntry.Type.CLASS, ProjectNewsDetailActivity.class, null),
        // qywzk://crm/customer
        new DeepLinkEntry("qywzk://crm/customer", DeepLinkEntry.Type.CLASS, CustomerListActivity.class, null),
        // qywzk://announce/list
        new DeepLinkEntry("qywzk://announce/list", DeepLinkEntry.Type.CLASS, AnnounceListActivity.class, null),
        // qywzk://questionnaire/list
        new DeepLinkEntry("qywzk://questionnaire/list", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "questionnaireIntent"),
        // qywzk://work/search
        new DeepLinkEntry("qywzk://work/search", DeepLinkEntry.Type.CLASS, SearchActivity.class, null),
        // qywzk://crm
        new DeepLinkEntry("qywzk://crm", DeepLinkEntry.Type.CLASS, CRMActivity.class, null),
        // qywzk://crm/takecard
        new DeepLinkEntry("qywzk://crm/takecard", DeepLinkEntry.Type.CLASS, CRMActivity.class, null),
        // qywzk://chat/scan
        new DeepLinkEntry("qywzk://chat/scan", DeepLinkEntry.Type.CLASS, ZXingScanActivity.class, null),
        // qywzk://project/approval
        new DeepLinkEntry("qywzk://project/approval", DeepLinkEntry.Type.CLASS, PRAActivity.class, null),
        // qywzk://chat/chatroom
        new DeepLinkEntry("qywzk://chat/chatroom", DeepLinkEntry.Type.CLASS, ChatMessageActivity.class, null),
        // qywzk://crm/statistics/opportunityfunnel
        new DeepLinkEntry("qywzk://crm/statistics/opportunityfunnel", DeepLinkEntry.Type.CLASS, FunnelStatisticsActivity.class, null),
        // qywzk://announce/create
        new DeepLinkEntry("qywzk://announce/create", DeepLinkEntry.Type.CLASS, AnnouncementCreateActivity.class, null),
        // qywzk://setting/notify
        new DeepLinkEntry("qywzk://setting/notify", DeepLinkEntry.Type.CLASS, NotificationSettingActivity.class, null),
        // qywzk://setting/about
        new DeepLinkEntry("qywzk://setting/about", DeepLinkEntry.Type.CLASS, AboutActivity.class, null),
        // qywzk://command/tel
        new DeepLinkEntry("qywzk://command/tel", DeepLinkEntry.Type.CLASS, RouteActivity.class, null),
        // qywzk://command/sms
        new DeepLinkEntry("qywzk://command/sms", DeepLinkEntry.Type.CLASS, RouteActivity.class, null),
        // qywzk://project
        new DeepLinkEntry("qywzk://project", DeepLinkEntry.Type.CLASS, ProjectMainActivity.class, null),
        // qywzk://share/create
        new DeepLinkEntry("qywzk://share/create", DeepLinkEntry.Type.CLASS, ShareActivity.class, null),
        // qywzk://crm/statistics/customercount
        new DeepLinkEntry("qywzk://crm/statistics/customercount", DeepLinkEntry.Type.CLASS, CustomerCountStatisticActivity.class, null),
        // qywzk://webactivity
        new DeepLinkEntry("qywzk://webactivity", DeepLinkEntry.Type.CLASS, WebActivity.class, null),
        // qywzk://crm/opensea
        new DeepLinkEntry("qywzk://crm/opensea", DeepLinkEntry.Type.CLASS, CustomerResourceActivity.class, null),
        // qywzk://project/team
        new DeepLinkEntry("qywzk://project/team", DeepLinkEntry.Type.CLASS, ProjectTeamInfoActivity.class, null),
        // qywzk://notify/praise
        new DeepLinkEntry("qywzk://notify/praise", DeepLinkEntry.Type.CLASS, NotificationLikeActivity.class, null),
        // qywzk://announce/detail
        new DeepLinkEntry("qywzk://announce/detail", DeepLinkEntry.Type.CLASS, AnnouncementDetailActivity.class, null),
        // qywzk://crm/clue
        new DeepLinkEntry("qywzk://crm/clue", DeepLinkEntry.Type.CLASS, ClueListActivity.class, null),
        // qywzk://project/archive
        new DeepLinkEntry("qywzk://project/archive", DeepLinkEntry.Type.CLASS, PublicProjectListActivity.class, null),
        // qywzk://kaoqin/remind
        new DeepLinkEntry("qywzk://kaoqin/remind", DeepLinkEntry.Type.CLASS, AttendanceSettingsActivity.class, null),
        // qywzk://questionnaire/select
        new DeepLinkEntry("qywzk://questionnaire/select", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "questionnaireSelectIntent"),
        // qywzk://share/praise
        new DeepLinkEntry("qywzk://share/praise", DeepLinkEntry.Type.CLASS, UnreadCommentListActivity.class, null),
        // qywzk://share/remind
        new DeepLinkEntry("qywzk://share/remind", DeepLinkEntry.Type.CLASS, UnreadCommentListActivity.class, null),
        // qywzk://crm/customer/check
        new DeepLinkEntry("qywzk://crm/customer/check", DeepLinkEntry.Type.CLASS, CustomerCheckingActivity.class, null),
        // qywzk://schedule/detail
        new DeepLinkEntry("qywzk://schedule/detail", DeepLinkEntry.Type.CLASS, ScheduleDetailActivity.class, null),
        // qywzk://report/create
        new DeepLinkEntry("qywzk://report/create", DeepLinkEntry.Type.CLASS, SelectTemplateActivity.class, null),
        // qywzk://brief/list
        new DeepLinkEntry("qywzk://brief/list", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "openIntellegentReport"),
        // qywzk://visitPlan/relate
        new DeepLinkEntry("qywzk://visitPlan/relate", DeepLinkEntry.Type.CLASS, ODPlanListActivity.class, null),
        // qywzk://agora
        new DeepLinkEntry("qywzk://agora", DeepLinkEntry.Type.CLASS, AgoraMainActivity.class, null),
        // qywzk://vchat/home
        new DeepLinkEntry("qywzk://vchat/home", DeepLinkEntry.Type.CLASS, AgoraMainActivity.class, null),
        // qywzk://task/detail
        new DeepLinkEntry("qywzk://task/detail", DeepLinkEntry.Type.CLASS, TaskDetailActivity.class, null),
        // qywzk://crm/statistics/customercontact
        new DeepLinkEntry("qywzk://crm/statistics/customercontact", DeepLinkEntry.Type.CLASS, CCStatisticsActivity.class, null),
        // qywzk://crm/statistics/contract
        new DeepLinkEntry("qywzk://crm/statistics/contract", DeepLinkEntry.Type.CLASS, CrmContractStatisticsActivity.class, null),
        // qywzk://crm/statistics/record
        new DeepLinkEntry("qywzk://crm/statistics/record", DeepLinkEntry.Type.CLASS, CrmRecordStatisticsActivity.class, null),
        // qywzk://crm/opportunity
        new DeepLinkEntry("qywzk://crm/opportunity", DeepLinkEntry.Type.CLASS, OpportunityListActivity.class, null),
        // qywzk://project/create
        new DeepLinkEntry("qywzk://project/create", DeepLinkEntry.Type.CLASS, ProjectActivity.class, null),
        // qywzk://crm/todo/approval
        new DeepLinkEntry("qywzk://crm/todo/approval", DeepLinkEntry.Type.CLASS, CrmApprovalListActivity.class, null),
        // qywzk://schedule/create
        new DeepLinkEntry("qywzk://schedule/create", DeepLinkEntry.Type.CLASS, ScheduleCreateActivity.class, null),
        // qywzk://crm/statistics
        new DeepLinkEntry("qywzk://crm/statistics", DeepLinkEntry.Type.CLASS, CrmStatisticsActivity.class, null),
        // qywzk://netdisk
        new DeepLinkEntry("qywzk://netdisk", DeepLinkEntry.Type.CLASS, NetWorkDiskActivity.class, null),
        // qywzk://approve/create
        new DeepLinkEntry("qywzk://approve/create", DeepLinkEntry.Type.CLASS, ApprovalSelectListActivity.class, null),
        // qywzk://outdoor/list
        new DeepLinkEntry("qywzk://outdoor/list", DeepLinkEntry.Type.CLASS, ODModuleActivity.class, null),
        // qywzk://approve/detail
        new DeepLinkEntry("qywzk://approve/detail", DeepLinkEntry.Type.METHOD, ApprovalDetailActivity.class, "intentForDeepLinkMethod"),
        // qywzk://map/showLocation
        new DeepLinkEntry("qywzk://map/showLocation", DeepLinkEntry.Type.CLASS, ShowLocationActivity.class, null),
        // qywzk://project/setting
        new DeepLinkEntry("qywzk://project/setting", DeepLinkEntry.Type.CLASS, ProjectSettingActivity.class, null),
        // qywzk://visitPlan/create
        new DeepLinkEntry("qywzk://visitPlan/create", DeepLinkEntry.Type.CLASS, ODPlanNewActivity.class, null),
        // qywzk://approve/createbytype
        new DeepLinkEntry("qywzk://approve/createbytype", DeepLinkEntry.Type.CLASS, GeneralApprovalActivity.class, null),
        // qywzk://crm/customer/detail
        new DeepLinkEntry("qywzk://crm/customer/detail", DeepLinkEntry.Type.CLASS, CustomerDetailActivity.class, null),
        // qywzk://outdoor/signIn
        new DeepLinkEntry("qywzk://outdoor/signIn", DeepLinkEntry.Type.CLASS, ODAttendanceActivity.class, null),
        // qywzk://outdoor/signInOut
        new DeepLinkEntry("qywzk://outdoor/signInOut", DeepLinkEntry.Type.CLASS, ODAttendanceActivity.class, null),
        // qywzk://approve/list
        new DeepLinkEntry("qywzk://approve/list", DeepLinkEntry.Type.CLASS, ApprovalListActivity.class, null)
    );

    @Override
    public DeepLinkEntry parseUri(String uriString) {
        // Each call takes its own iterator, so repeated or overlapping lookups never share a
        // position in the list. The list is only read here, never changed, so calls do not affect
        // one another's results.
        Iterator<DeepLinkEntry> iterator = deepLinkEntries.iterator();
        // The loop ends either at the first accepting entry or after the last one. Near-identical
        // templates lead to different screens: task/list opens TaskHomeActivity while task/lists
        // opens TaskListNActivity, and outdoor/list opens ODModuleActivity while outdoor/realList
        // opens OutdoorListActivity. A link must therefore use exactly the string the table
        // spells.
        while (iterator.hasNext()) {
            // Entries arrive in table order. Several templates share one target: crm and
            // crm/takecard both open CRMActivity, and command/tel and command/sms both open
            // RouteActivity. For each pair, the template listed first is checked first.
            DeepLinkEntry entry = iterator.next();
            // Matching is left entirely to DeepLinkEntry, which compares the string with the
            // entry's template. This class adds no normalization of its own, so case, trailing
            // slashes or another scheme fare only as DeepLinkEntry treats them.
            if (entry.matches(uriString)){
                // Returns the table's own object rather than a new one, so every caller gets the
                // same instance for the same template. Because that entry carries its own
                // template, links that share a target stay distinguishable: agora and vchat/home
                // both open AgoraMainActivity, outdoor/signIn and outdoor/signInOut both open
                // ODAttendanceActivity, and the three crm create links all open
                // CrmDeepLinkActivity. For a METHOD hit such as approve/detail, the caller gets
                // ApprovalDetailActivity plus the name intentForDeepLinkMethod. The meeting,
                // questionnaire and brief links resolve to HybridUriDispatch methods instead of an
                // activity.
                return entry;
            }
        }
        return null;
    }
}
