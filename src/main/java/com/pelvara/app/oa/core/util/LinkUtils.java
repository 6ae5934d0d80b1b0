package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.core.schema.UrlNavigator;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.webactivity.VoteWebActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.design.link.LinkBuilder;
import com.pelvara.design.link.SpanRule;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.event.AccountFlags;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtils {

    //匹配URL和连续的数字
    private static String linkRegex = "(qywzk://[a-zA-Z0-9\\.\\-]+(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
            "(\\d{3}-\\d{8}|\\d{3}-\\d{7}|\\d{4}-\\d{8}|\\d{4}-\\d{7}|1+[3456789]{1}+\\d{9}|\\d{10}|\\d{8}|\\d{7})";

    /**
     * Same digit alternatives as the last group of linkRegex, without the URL parts.
     */
    private static String numberRegex = "\\d{3}-\\d{8}|\\d{3}-\\d{7}|\\d{4}-\\d{8}|\\d{4}-\\d{7}|1+[3456789]{1}+\\d{9}|\\d{10}|\\d{8}|\\d{7}";

    //匹配默认办公电话号码和移动电话
    private static String phoneRegex = "(\\+?86[-| ]?)?1[0-9]{2}[-| ]?[0-9]{4}[-| ]?[0-9]{4}|" +
            "(010|02\\d{1}|0[3-9]\\d{2})[-| ]?\\d{7,10}(-\\d+)?|" +
            "^(\\d{3}-\\d{3}-\\d{4}$)|" +
            "(\\d{3} \\d{3} \\d{4})";

    /**
     * Tries the custom scheme, then http, https or ftp, then www hosts, then phoneRegex; a regex
     * alternation takes the first alternative that matches at a given position. In phoneRegex the
     * [-| ] classes accept a hyphen, a vertical bar or a space as separators.
     */
    private static String linkPhoneRegex = "(qywzk://[a-zA-Z0-9\\.\\-]+(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
            "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
            "(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
            "(" + phoneRegex + ")";

    // app协议处理：enterapp 使用token进入应用，WXScene* 分享到微信；参数以 && 分隔，键值以 == 分隔
    public static void handleAppUri(String uri, Context context) {
        // Any exception, such as a malformed URI or a decoding failure, is caught and ignored, so
        // a bad URI does nothing.
        try {
            // The scheme test ignores case, and only URIs that also contain :// go on.
            if (uri != null && uri.toLowerCase().startsWith("app") && uri.contains("://")) {
                URI appUri = new URI(uri);
                String host = appUri.getAuthority();
                // This substring is the whole authority, so the action is the host text exactly as
                // written.
                String action = host.substring(0, host.length());

                // Takes the text after the first '?'; with no '?', indexOf gives -1 and the whole
                // URI is split. Pairs split on && and keys split from values on ==. Pairs that do
                // not split into exactly two parts are dropped, and values are URL-decoded as
                // UTF-8.
                String[] paramPairs = uri.substring(uri.indexOf('?') + 1).split("&&");
                Map<String, String> params = new HashMap<>();
                for (String pair : paramPairs) {
                    String[] keyValue = pair.split("==");
                    if (keyValue.length == 2) {
                        params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
                    }
                }

                if ("enterapp".equals(action)) {
                    String token = uri.substring("app://enterapp/".length(), uri.length() - 2);
                    // An empty token sends the user to the login screen and, if the context is an
                    // activity, closes it.
                    if (TextUtils.isEmpty(token)) {
                        context.startActivity(OALoginActivity.getIntent(context));
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    } else {
                        PelvaraRestClient.setToken(token);
                        loadProfile(context);
                    }
                } else if ("WXSceneSession".equals(action)) {
                    // A missing title, summary or url is passed on as null.
                    String title = params.get("title");
                    String summary = params.get("summary");
                    String url = params.get("url");
                    WXUtil.getInstance().shareWebpage(url, title, summary, null, WXUtil.SCENE.SESSION);
                } else if ("WXSceneTimeline".equals(action)) {
                    String title = params.get("title");
                    String summary = params.get("summary");
                    String url = params.get("url");
                    WXUtil.getInstance().shareWebpage(url, title, summary, null, WXUtil.SCENE.TIMELINE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The error handler casts context to Activity, so on code 10000 the context must be an
     * activity.
     */
    public static void loadProfile(final Context context) {
        PelvaraRestClient.get(context, "auth/profile", null, new ResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onError(String code, String message) {
                // Only code 10000 is handled: the message is shown and the account is logged out.
                // Other errors are ignored.
                if (TextUtils.equals("10000", code)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    Account.doLogout((Activity) context);
                }
            }

            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                // A response without data does nothing. The profile is stored and product settings
                // are initialized before the AccountFlags event is posted and the main screen is
                // started.
                if (response.data != null) {
                    context.sendBroadcast(new Intent(AppUrls.getLogoutAction()));
                    Profile profile = response.data;
                    Account.getInstance().update(profile);
                    ProductVersionConfig.init(profile.settings);
                    SettingsStore.getInstance().setUserStatus(false);
                    EventBus.getDefault().post(new AccountFlags());
                    Intent intent = new Intent(context, OAActivity.class);
                    intent.putExtra("OtherProcess", true);
                    context.startActivity(intent);
                }
            }
        });
    }

    // 投票链接在应用内打开（令牌只带给本服务器的链接，其他服务器的交给默认处理），其他链接交给默认处理
    public static void openVoting(String url, Context context) {
        if (url.contains("Questionnaire/index.html")) {
        }
        // url must be non-null. PC vote and result pages are rewritten to their mobile equivalents
        // before opening.
        if (url.contains("/web-static/voting/mobile/votingDetail.html") || url.contains("/web-static/voting/pc/")) {
            url = url.replace("/pc/vote.html", "/mobile/votingDetail.html").replace("/pc/result.html", "/mobile/votingResult.html");
            // Without the upgrade the page opens in VoteWebActivity only for links on the
            // account's own SSL host. Links elsewhere, or with no host, go to the default handler
            // and get no token.
            if (!SettingsStore.getInstance().canVoteUpgrade()) {
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equalsIgnoreCase(Uri.parse(Account.getInstance().getSslHttpUrl()).getHost()))
                    UrlNavigator.openUrlDefault(url);
                else if (!url.endsWith(".html"))
                    VoteWebActivity.loadHtml(context, null, url + "&at=" + Account.getInstance().getAccessToken());
                else
                    VoteWebActivity.loadHtml(context, null, url + "?at=" + Account.getInstance().getAccessToken());
            } else {
                // With the upgrade only the votingId query parameter is passed on; it is null when
                // the URL has none.
                String votingId = Uri.parse(url).getQueryParameter("votingId");
                HybridUriDispatch.dispatch(context, votingId);
            }
        } else {
            UrlNavigator.openUrlDefault(url);
        }

    }

    /**
     * 对文本进行链接化处理
     */
    public static void linkify(TextView textView, Context context) {
        // The rules apply to the text already in the TextView.
        LinkBuilder.with(textView)
                .addRules(createLinkRules(context, false))
                .build();
    }

    public static void linkifyText(TextView textView, Context context, SpannableStringBuilder text) {
        Object span = LinkBuilder.withText(textView, text)
                .addRules(createLinkRules(context, false)).build();
        // When the builder returns no span, the text is set unchanged, so the view still shows it.
        if (span == null)
            textView.setText(text);
    }

    public static List<SpanRule> createLinkRules(final Context context, boolean longClick) {
        List<SpanRule> spanRules = new ArrayList<>();
        // One rule covers both links and phone numbers, so each tap is sorted again in the click
        // listener.
        SpanRule linkSpanRule = new SpanRule(Pattern.compile(linkPhoneRegex));
        linkSpanRule.setColor(context.getResources().getColor(R.color.color_289BF0));
        linkSpanRule.setOnLinkClickListener(new SpanRule.OnLinkClickListener() {
            @Override
            public void onLinkClick(String text) {
                Pattern phonePattern = Pattern.compile(phoneRegex);
                Matcher matcher = phonePattern.matcher(text);
                if (matcher.matches()) {
                    AndroidUtils.callPhone(context, text);
                } else {
                    openVoting(text, context);
                }
            }
        });

        spanRules.add(linkSpanRule);
        return spanRules;
    }
}
