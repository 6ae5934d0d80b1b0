/*
 * Opens web pages in HybridActivity for questionnaires, briefs and meetings. Each method joins the
 * account's mobile or SSL base URL with a page path and passes a map holding HZUID and
 * access_token, plus userId and sometimes user_uid. The four @DeepLink methods return intents for
 * the deep-link router to start. The other methods start the screen themselves. Only the
 * questionnaire list entry changes state: it clears a pending update flag before returning its
 * intent.
 */
package com.pelvara.app.oa.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class HybridUriDispatch {

    /**
     * If the update flag is above 0, it is reset to 0, UnReadChangedEvent(80) is posted on the
     * default EventBus, and a PUT is sent to questionnaire/clear. The intent is returned without
     * waiting for the request, and the local flag stays reset whatever the response.
     */
    @DeepLink({"qywzk://questionnaire/list"})
    public static Intent questionnaireIntent(Context context) {
        if (WorkPreferences.getQuestionnaireUpdateFlag() > 0) {
            WorkPreferences.setQuestionnaireUpdateFlag(0);
            de.greenrobot.event.EventBus.getDefault().post(new UnReadChangedEvent(80));
            PelvaraRestClient.putBuilder("questionnaire/clear").execute(new ResponseCallback());
        }
        // The URL carries only the page path; the identity values go to HybridActivity in the map,
        // not in the query string.
        String url = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html";
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());

        return HybridActivity.getRunIntent(context, context.getString(R.string.questionnaire_center), url, params);
    }
    /**
     * Adds user_uid with the same uid already given as HZUID, on top of the common three values.
     */
    @DeepLink({"qywzk://brief/list"})
    public static Intent openIntellegentReport(Context context) {
        String url = Account.getInstance().getMobileUrl() + "app/Brief/index.html#/BriefList";
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());
        params.put("user_uid", SettingsStore.getInstance().getUid());
        return HybridActivity.getRunIntent(context, "智能简报", url, params);
    }

    /**
     * Same three values as the questionnaire pages, pointed at the meeting room route.
     */
    @DeepLink({"qywzk://meeting/list"})
    public static Intent meetingListIntent(Context context) {
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom";
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, "会议助手", url, params);
    }

    /**
     * Same page as the questionnaire list but on the select route, and it leaves the update flag
     * untouched.
     */
    @DeepLink({"qywzk://questionnaire/select"})
    public static Intent questionnaireSelectIntent(Context context) {
        String url = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html#/select";
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());

        return HybridActivity.getRunIntent(context, context.getString(R.string.questionnaire_center), url, params);
    }


    /**
     * qnaId goes into the hash path as given, for example "42" gives base +
     * "app/Questionnaire/index.html#/detailTransit/42?from=outside". The title is null, and the
     * activity is started directly.
     */
    public static void dispatch(Context context, String qnaId) {
        String url = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html#/detailTransit/" + qnaId + "?from=outside";
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());
        context.startActivity(HybridActivity.getRunIntent(context, null, url, params));
    }

    /**
     * Conference detail page; from is added only when it is non-empty. For example, id "7" with
     * from "push" gives "...ConferenceDetail?id=7&from=push", while a null or empty from gives
     * "...ConferenceDetail?id=7".
     */
    public static void dispatch(Context context, String id, @Nullable String from) {
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/ConferenceDetail?id=" + id;
        if (!TextUtils.isEmpty(from)) {
            url = url + "&from=" + from;
        }
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());
        HybridActivity.runActivity(context, "会议助手", url, params);
    }

    /**
     * id is appended straight after "#/MeetingRoom" with no separator. calendarId serves as the
     * request code, so the result comes back to this activity's onActivityResult under that code.
     */
    public static void a(Activity activity, int calendarId, String id) {
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom" + id;
        Map<String, String> params = new HashMap<>();
        Account account = Account.getInstance();
        params.put("HZUID", SettingsStore.getInstance().getUid());
        params.put("userId", account.getUserId());
        params.put("access_token", account.getAccessToken());
        activity.startActivityForResult(HybridActivity.getRunIntent(activity, "会议助手", url, params), calendarId);
    }


    /**
     * Uses the SSL base URL and a map of HZUID, user_uid (both the same uid) and access_token,
     * without userId.
     */
    public static void b(Context context, String id) {
        Map<String, String> headers = new HashMap<>();
        headers.put("HZUID", SettingsStore.getInstance().getUid());
        headers.put("user_uid", SettingsStore.getInstance().getUid());
        headers.put("access_token", Account.getInstance().getAccessToken());
        String url;
        // isEmpty is tested first, so endsWith never sees null. For example, "123" opens
        // details.html?id=123, while "5002", "" or null open empty.html.
        if (TextUtils.isEmpty(id) || id.endsWith("002")) {
            url = Account.getInstance().getSslHttpUrl() + "brief/empty.html";
        } else {
            url = Account.getInstance().getSslHttpUrl() + "brief/details.html?id=" + id;
        }
        HybridActivity.runActivity(context, "智能简报", url, headers);
    }
}
