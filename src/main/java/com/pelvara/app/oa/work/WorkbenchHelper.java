/*
 * Drives the office-app workbench: it loads the user's app order from preferences or a default
 * string resource, saves it and syncs it to the server, picks icons, filters out unsupported apps
 * and opens an app when tapped. loadWorkbench parses the stored JSON and refills the static items
 * list, and containsCode reads that list, so containsCode answers from whatever the latest
 * loadWorkbench left there. saveWorkbench writes the sequence and sets a sync flag. syncWorkbench
 * then sends the codes built by buildSequenceJson and clears the flag only on a zero result.
 * openOfficeApp records an event for known codes, then opens a schema, an h5 page, a URL or a
 * native screen, in that order of preference.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.schema.UrlNavigator;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.outdoor.OutdoorNavigator;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.webactivity.VoteMultiWebActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.adapter.OfficeAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkbenchHelper {
    /**
     * Shared cache of main and more items from the last loadWorkbench call; hidden items never
     * land here, and it is static, so every caller sees the same list.
     */
    private static ArrayList<OfficeAppItem> items = new ArrayList<>();
    /**
     * Maps an app code to its bundled drawable; any code without a case, including unknown server
     * codes, falls through to the default workbench icon.
     */
    public static int getWorkbenchIconRes(int code) {
        switch (code) {
            case OfficeAppAdapter.MORE_APP:
                return R.drawable.icon_add_workbench;
            case OfficeAppAdapter.OUTDOOR_WORK:
                return R.drawable.icon_outdoor_workbench;
            case OfficeAppAdapter.REPORT:
                return R.drawable.icon_report_workbench;
            case OfficeAppAdapter.TASK:
                return R.drawable.icon_task_workbench;
            case OfficeAppAdapter.CRM:
                return R.drawable.icon_crm_workbench;
            case OfficeAppAdapter.SCHEDULE:
                return R.drawable.icon_schedule_workbench;
            case OfficeAppAdapter.APPROVAL:
                return R.drawable.icon_approval_workbench;
            case OfficeAppAdapter.ANNOUNCEMENT:
                return R.drawable.icon_announcement_workbench;
            case OfficeAppAdapter.CLOUD_DISK:
                return R.drawable.icon_netdisk_workbench;
            case OfficeAppAdapter.EMAIL:
                return R.drawable.icon_email_workbench;
            case OfficeAppAdapter.VOTE:
                return R.drawable.icon_vote_workbench;
            case OfficeAppAdapter.ATTENDANCE:
                return R.drawable.icon_attendance_workbench;
            case OfficeAppAdapter.PROJECT:
                return R.drawable.icon_project_workbench;
            case OfficeAppAdapter.HRM:
                return R.drawable.icon_hrm_workbench;
            case OfficeAppAdapter.DIDI:
                return R.drawable.icon_didi_workbench;
            case OfficeAppAdapter.AGORA:
                return R.drawable.icon_agora_workbench;
            case OfficeAppAdapter.MEETING_ASSISTANCE:
                return R.drawable.icon_meeting_assitant_workbench;

        }
        return R.drawable.icon_default_workbench;
    }

    public static void loadIcon(@NonNull final SimpleDraweeView view, @NonNull OfficeAppItem item) {
        final int iconRes = getWorkbenchIconRes(item.getCode());
        if (!TextUtils.isEmpty(item.getIcon())) {
            BaseControllerListener<ImageInfo> controller = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    FLog.v("WorkbenchController", "onFinalImageSet");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    FLog.wtf("WorkbenchController", "onFailure");
                    // Runs on a failed remote load, so a broken URL still shows the bundled icon
                    // for the same code, computed before the request started.
                    view.setImageURI(Uri.parse("res://" + AppHelper.application.getPackageName() + "/" + iconRes));
                }
            };
            // Passing the view's current controller lets Fresco reuse it instead of building a new
            // one for each bind.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(item.getIcon()).setOldController(view.getController());
            builder.setControllerListener(controller);
            view.setController(builder.build());
        } else {
            view.setImageURI(Uri.parse("res://" + AppHelper.application.getPackageName() + "/" + iconRes));
        }
    }

    /**
     * Returns null if the JSON does not parse; in that case items stays empty after the clear, and
     * containsCode then reports true for every code.
     */
    public static Workbench loadWorkbench(Context context) {
        Workbench workbench;
        String localSequence = WorkPreferences.getOfficeAppSequence();
        // An empty stored sequence, such as on first launch, falls back to the
        // default_app_sequence string resource, so a user with no saved order gets the default
        // layout.
        String seq = TextUtils.isEmpty(localSequence) ? getDefaultSequence(context) : localSequence;
        workbench = JsonConverter.fromJson(seq, Workbench.class);
        // Cleared before refilling so that repeated loads never duplicate entries; main items come
        // first, then more items.
        items.clear();
        if (workbench != null) {
            ListUtils.addAllSafely(items, workbench.getMainConsoleComponentList());
            ListUtils.addAllSafely(items, workbench.getMoreConsoleComponentList());
        }
        return workbench;
    }

    /**
     * 保存数据
     */
  public static void saveWorkbench(Workbench workbench){
        // toJsonObject never returns null (no stored sequence, or one that does not parse, gives an
        // empty object), so the new sequence is always written and flagged for sync, also on the
        // first run on the default one.
        JSONObject workbenchCache = JsonUtils.toJsonObject(WorkPreferences.getOfficeAppSequence());
        if (workbenchCache != null){
            String sequence = JsonConverter.toJson(workbench);
            Logger.debug("sequence save to loc =>", sequence);
            WorkPreferences.setOfficeAppSequence(sequence);
            WorkPreferences.setSynchronizeAppSequence(true);
        }
    }

    /**
     * Reads the default layout JSON from resources; used only when no sequence has been stored
     * yet.
     */
    private static String getDefaultSequence(Context context) {
        return context.getResources().getString(R.string.default_app_sequence);
    }

    /**
     * A null item shows a short error toast and returns without tracking or navigation. Otherwise
     * the statistics event is recorded first, so it fires even when the later navigation does
     * nothing.
     */
    public static void openOfficeApp(Context context, OfficeAppItem item) {
        if (item == null) {
            Toast.makeText(context, "啊哦, 配置出错了, 请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }
        // Codes without a case here, such as AGORA and MEETING_ASSISTANCE, record no event but
        // still navigate below.
        switch (item.getCode()) {
            case OfficeAppAdapter.MORE_APP:
                StatisticFacade.trackCustomEvent("M10478");
                break;
            case OfficeAppAdapter.APPROVAL:
                StatisticFacade.trackCustomEvent("M10302");
                break;
            case OfficeAppAdapter.ANNOUNCEMENT:
                StatisticFacade.trackCustomEvent("M10303");

                break;
            case OfficeAppAdapter.CLOUD_DISK:
                StatisticFacade.trackCustomEvent("M10315");
                break;
            case OfficeAppAdapter.REPORT:
                StatisticFacade.trackCustomEvent("M10141");
                break;
            case OfficeAppAdapter.OUTDOOR_WORK:
                StatisticFacade.trackCustomEvent("M10113");
                break;
            case OfficeAppAdapter.SCHEDULE:
                StatisticFacade.trackCustomEvent("M10286");
                break;
            case OfficeAppAdapter.TASK:
                StatisticFacade.trackCustomEvent("M10211");
                break;
            case OfficeAppAdapter.VOTE:
                StatisticFacade.trackCustomEvent("M10338");
                break;
            case OfficeAppAdapter.CRM:
                StatisticFacade.trackCustomEvent("M10233");
                break;
            case OfficeAppAdapter.EMAIL:
                StatisticFacade.trackCustomEvent("M10337");
                break;
            case OfficeAppAdapter.ATTENDANCE:
                StatisticFacade.trackCustomEvent("M10516");
                break;
            case OfficeAppAdapter.PROJECT:
                StatisticFacade.trackCustomEvent("M10398");
                break;
            case OfficeAppAdapter.HRM:
                StatisticFacade.trackCustomEvent("M10523");
                break;
            case OfficeAppAdapter.DIDI:
                StatisticFacade.trackCustomEvent("M10522");
                break;
            default:
                break;
        }

        // Dispatch priority is schema, then h5, then url, then the native screen for the code; the
        // first non-empty field wins, so an item with both a schema and a URL always opens the
        // schema.
        if (!TextUtils.isEmpty(item.getSchema())) {
            String schema = item.getSchema();
            if (schema.startsWith("qywzk://meeting/list")){
                schema = schema + "?title=" + item.getTitle();
            }
            // Schema links are opened with the display title but without the useWbgSdk flag that
            // the web branches pass on.
            UrlNavigator.openUrlWithTitle(schema, item.getDisplayTitle());
        } else if (!TextUtils.isEmpty(item.getH5())) {
            UrlNavigator.openUrl(withDisplayTitle(item, item.getH5()), item.getDisplayTitle(), item.getUseWbgSdk());
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            UrlNavigator.openUrl(withDisplayTitle(item, item.getUrl()), item.getDisplayTitle(), item.getUseWbgSdk());
        } else {
            openByCode(context, item.getCode());
        }
    }

    private static String withDisplayTitle(OfficeAppItem item, String url) {
        try {
            String title = item.getDisplayTitle();
            String oldTitle = AndroidUtils.getQueryParameter(Uri.parse(url).getEncodedQuery(), "name");
            if (!TextUtils.isEmpty(oldTitle)) {
                // replaceAll treats its first argument as a regular expression and replaces every
                // match in the whole URL, not only the query part.
                url = url.replaceAll("name=" + oldTitle, "name=" + title);
            }
        } catch (Exception e) {
            // Any parsing or replacement error is only logged, and the URL is returned as it was
            // before the failed step.
            Logger.exception(e);
        }
        return url;
    }

    /**
     * Native fallback used when an item has no schema, h5 or url. Codes without a case open the
     * account's base SSL URL through the default URL handler.
     */
    private static void openByCode(Context context, int code) {
        switch (code) {
            case OfficeAppAdapter.OUTDOOR_WORK:
                OutdoorNavigator.openList(context);
                break;
            case OfficeAppAdapter.REPORT:
                context.startActivity(new Intent(context, ReportListActivity.class));
                break;
            case OfficeAppAdapter.APPROVAL:
                context.startActivity(new Intent(context, ApprovalListActivity.class));
                break;
            case OfficeAppAdapter.TASK:
                context.startActivity(new Intent(context, TaskHomeActivity.class));
                break;
            case OfficeAppAdapter.SCHEDULE:
                context.startActivity(new Intent(context, ScheduleActivity.class));
                break;
            case OfficeAppAdapter.VOTE:
                // Builds three voting list pages that differ only in type (-1, 1, 0); each link
                // must stay at the same index as its title below (all, ongoing, expired), because
                // the two lists are passed side by side.
                ArrayList<String> links = new ArrayList<>();
                String userId = Account.getInstance().getUserId();
                String token = Account.getInstance().getAccessToken();
                links.add(Account.getInstance().getSslHttpUrl() + "web-static/voting/mobile/votingList.html?type"
                        + "=" + "-1" + "&enabled=1" + "&id=" + userId + "&at=" + token);
                links.add(Account.getInstance().getSslHttpUrl() + "web-static/voting/mobile/votingList.html?type"
                        + "=" + "1" + "&enabled=1" + "&id=" + userId + "&at=" + token);
                links.add(Account.getInstance().getSslHttpUrl() + "web-static/voting/mobile/votingList.html?type"
                        + "=" + "0" + "&enabled=1" + "&id=" + userId + "&at=" + token);

                ArrayList<String> titles = new ArrayList<>();
                titles.add(context.getResources().getString(R.string.all_votes));
                titles.add(context.getResources().getString(R.string.ongoing_votes));
                titles.add(context.getResources().getString(R.string.expired_votes));
                // The user id and access token are part of each link's query, so the pages are
                // built fresh from Account on every tap.
                VoteMultiWebActivity.loadHtmlApp(context, titles, links, true);

                break;
            case OfficeAppAdapter.ANNOUNCEMENT:
                context.startActivity(new Intent(context, AnnounceListActivity.class));
                break;
            // startActivityForResult needs an Activity; from any other context, tapping "add" does
            // nothing; its event is tracked only in openOfficeApp.
            case OfficeAppAdapter.MORE_APP:
                if (context instanceof Activity){
                    ((Activity)context).startActivityForResult(new Intent(context, OfficeAppActivity.class), 2002);
                }
                break;
            case OfficeAppAdapter.EMAIL:
                EmailListActivity.startActivity(context);
                break;
            case OfficeAppAdapter.CRM:
                // Without CRM enabled on the account, the user sees the CRM intro web page instead
                // of the native CRM screen.
                if (Account.getInstance().crmEnabled()) {
                    context.startActivity(new Intent(context, CRMActivity.class));
                } else {
                    WebActivity.navWebActivity(context, AppUrls.getCrmIntroUrl(),
                            context.getString(R.string.customer_manager));
                }
                break;
            case OfficeAppAdapter.CLOUD_DISK:
                NetDiskNavigator.getInstance().openDisk(context);
                break;
            case OfficeAppAdapter.ATTENDANCE:
                // runAttendanceActivity builds the Intent; this branch only starts it.
                context.startActivity(MapActivity.runAttendanceActivity(context));
                break;
            case OfficeAppAdapter.PROJECT:
                ProjectRouter.openProjectMain(context);
                break;
            case OfficeAppAdapter.HRM:
                Router.openUrl(context, "qywzk://hrm");
                break;
            case OfficeAppAdapter.DIDI:
                // Throwable rather than Exception is caught, so errors from the reflective launch
                // are also turned into a toast instead of crashing the tap.
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", Account.getInstance().getMobile());
                    ReflectUtil.openDidi(context, params);
                } catch (Throwable e) {
                    Toast.makeText(context, "很抱歉,滴滴打车出了点问题,暂时不能使用", Toast.LENGTH_SHORT).show();
                }
                break;
            case OfficeAppAdapter.AGORA:
                // Accounts without the agora feature get a trial web page built from the SSL URL
                // and access token; enabled accounts open the native screen.
                if (!Account.getInstance().agoraEnabled()) {
                    WebActivity.navWebActivity(context,
                            Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at="
                                    + Account.getInstance().getAccessToken(), "电话会议");
                } else {
                    AgoraMainActivity.runActivity(context);
                }
                break;

            case OfficeAppAdapter.MEETING_ASSISTANCE:
                // Opens the meeting room route of the mobile web app in the hybrid container with
                // an empty title.
                HybridActivity.runActivity(context, "", Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom");
                break;
            default:
                UrlNavigator.openUrlDefault(Account.getInstance().getSslHttpUrl());
                break;
        }
    }

    /**
     * Asks ProductVersionConfig whether the component with the given numeric code is turned off
     * for the current product version. Codes without a case, including 0 and negative values, are
     * treated as enabled.
     */
    public static boolean isComponentDisabled(int code) {
        boolean disable = false;
        switch (code) {
            case 1:
                disable = ProductVersionConfig.isOutdoorDisable();
                break;
            case 2:
                disable = ProductVersionConfig.isReportDisable();
                break;
            case 3:
                disable = ProductVersionConfig.isTaskDisable();
                break;
            case 5:
                disable = ProductVersionConfig.isScheduleDisable();
                break;
            case 6:
                disable = ProductVersionConfig.isApprovalDisable();
                break;
            case 7:
                disable = ProductVersionConfig.isAnnounceDisable();
                break;
            case 8:
                disable = ProductVersionConfig.isNetdiskDisable();
                break;
            case 9:
                disable = ProductVersionConfig.isEmailDisable();
                break;
            case 4:
                disable = ProductVersionConfig.isCrmDisable();
                break;
            case 10:
                disable = ProductVersionConfig.isVoteDisable();
                break;
            case 11:
                disable = ProductVersionConfig.isAttendanceDisable();
                break;
            case 12:
                disable = ProductVersionConfig.isProjectDisable();
                break;
            case 13:
                disable = ProductVersionConfig.isHrmDisable();
                break;
            case 14:
                disable = ProductVersionConfig.isDidiDisable();
                break;
            case 15:
                disable = ProductVersionConfig.isAgoraDisable();
                break;

            case 16:
                disable = ProductVersionConfig.isMeetingAssistanceDisable();
                break;
        }
        return disable;
    }

    /**
     * Does nothing unless saveWorkbench has flagged a pending change. The flag is cleared only
     * when the server returns data equal to 0, so any other result leaves it set and the next call
     * sends the sequence again.
     */
    public static void syncWorkbench() {
        boolean syncSequence = WorkPreferences.isSynchronizeAppSequence();
        if (syncSequence) {
            PelvaraRestClient.putBuilder("workbench/update").body(buildSequenceJson()).execute(new ResponseCallback<WbgResponse<Integer>>() {
                @Override
                public void onSuccess(WbgResponse<Integer> response) {
                    if (response.data != null && response.data == 0) {
                        WorkPreferences.setSynchronizeAppSequence(false);
                    }
                }
            });
        }
    }

    /**
     * Converts the stored sequence into three arrays of bare codes; e.g. a cache of
     * {"mainConsoleComponentList":[{"code":3},{"code":6}]} gives "mainComponentIdList":[3,6].
     * Order within each list is kept.
     */
    private static String buildSequenceJson() {
        JSONObject obj = new JSONObject();
        JSONObject cache = JsonUtils.toJsonObject(WorkPreferences.getOfficeAppSequence());
        try {
            JSONArray main = JsonUtils.getJsonArray(cache, "mainConsoleComponentList");
            JSONArray mainArray = new JSONArray();

            // Each element must be an object with an integer code; the first one that is not
            // throws JSONException.
            for (int i = 0; i < main.length(); i++) {
                JSONObject jsonObject = main.getJSONObject(i);
                int code = jsonObject.getInt("code");
                mainArray.put(code);
            }
            obj.put("mainComponentIdList", mainArray);

            JSONArray moreArray = new JSONArray();
            JSONArray more = JsonUtils.getJsonArray(cache, "moreConsoleComponentList");
            for (int i = 0; i < more.length(); i++) {
                JSONObject jsonObject = more.getJSONObject(i);
                int code = jsonObject.getInt("code");
                moreArray.put(code);
            }
            obj.put("moreComponentIdList", moreArray);

            JSONArray hiddenArray = new JSONArray();
            JSONArray hidden = JsonUtils.getJsonArray(cache, "hiddenConsoleComponentList");
            for (int i = 0; i < hidden.length(); i++) {
                JSONObject jsonObject = hidden.getJSONObject(i);
                int code = jsonObject.getInt("code");
                hiddenArray.put(code);
            }
            obj.put("hiddenComponentIdList", hiddenArray);
        } catch (JSONException e) {
            Logger.error(OfficeAppAdapter.class.getName(), e.toString());
        }
        return obj.toString();
    }

    /**
     * 将支持和不支持版本的功能组件分开
     */
    public static List<OfficeAppItem> splitSupported(List<OfficeAppItem> srcList, List<OfficeAppItem> unsupportList) {
        // With either list null, a new empty list is returned and srcList is left as it was.
        if (unsupportList == null || srcList == null) {
            unsupportList = new ArrayList<>();
        } else {
            // Iterates over a copy so that removals do not disturb srcList while it is being
            // walked; srcList is rewritten only at the end.
            List<OfficeAppItem> copyList = new ArrayList<>(srcList);
            unsupportList.clear();
            Iterator<OfficeAppItem> iterator = copyList.iterator();
            while (iterator.hasNext()) {
                OfficeAppItem item = iterator.next();
                // Null entries are dropped and logged with a synthetic exception, so neither
                // returned list ever contains null.
                if (item == null) {
                    iterator.remove();
                    Logger.logThrowable("workbench", "null element", new NullPointerException("EmptyElement"));
                } else {
                    // Unsupported items move into the caller's unsupportList, which is cleared
                    // first, so it holds only this call's results.
                    if (!item.isSupported()) {
                        unsupportList.add(item);
                        iterator.remove();
                    }
                    // 保存投票升级状态
                    if (item.getCode() == OfficeAppAdapter.VOTE) {
                        // Recorded for every vote item, supported or not; if several vote items
                        // exist, the last one in the list decides the stored value.
                        boolean upgrade = "qywzk://questionnaire/list".equals(item.getSchema());
                        SettingsStore.getInstance().setVoteUpgraded(upgrade);
                    }
                }
            }

            // srcList is refilled in place with the supported items in their original order, so
            // callers keep their own list reference.
            srcList.clear();
            copyList.removeAll(unsupportList);
            srcList.addAll(copyList);
        }
        return unsupportList;
    }

    /**
     * 查询是否带有特定功能的item
     * @param code code
     * @return boolean
     */
    public static boolean containsCode(int code) {
        // An empty cache, as before any loadWorkbench or after a failed parse, counts as
        // containing every code, so callers show features instead of hiding them.
        if(items.isEmpty()) return true;
        for (OfficeAppItem item : items) {
            if (item != null && item.getCode() == code) {
                return true;
            }
        }
        return false;
    }

}
