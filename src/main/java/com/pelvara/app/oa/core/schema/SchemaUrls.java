/*
 * Converts between in-app scheme links and web URLs. parseSchemaUrl reads a link whose query
 * carries origin, pathname, a pipe-separated hash of key:value pairs and a pipe-separated cookie
 * list. It rebuilds origin + pathname + a query made from the hash pairs, and fills the caller's
 * cookie map with the account values the cookie list names. buildSchemaUrl goes the other way,
 * turning a path and a JSON object into a scheme link with URI-encoded values. isOfficehubUrl
 * decides whether the access token may be put into the cookies.
 */
package com.pelvara.app.oa.core.schema;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SchemaUrls {

    /**
     * 解析schema链接
     *
     * @param schemaUrl
     */
    public static String parseSchemaUrl(Context context, String schemaUrl, Map<String, String> cookies) {
        // Only links that start with this exact, case-sensitive prefix are rewritten. Anything
        // else, including a plain http URL, is returned unchanged at the end. A null schemaUrl
        // throws here.
        if (schemaUrl.startsWith("qywzk://schemaURL")) {
            int urlEndPos = schemaUrl.indexOf("?");
            // A link with no '?', or with '?' as its last character, has no parameters, so the
            // user sees a toast and gets the input back unchanged.
            if ((urlEndPos == -1) || urlEndPos == schemaUrl.length() - 1) {
                Toast.makeText(context, "链接解析出错~", Toast.LENGTH_SHORT).show();
                return schemaUrl;
            }
            String params = schemaUrl.substring(urlEndPos + 1);
            String[] paramArr = params.split("&");
            Map<String, String> queries = new HashMap<>();
            for (String paramPair : paramArr) {
                // Pairs that do not split into exactly two parts are dropped: 'a=1=2' gives three
                // parts and 'flag' or 'a=' give one. Values are not URL-decoded, and a later
                // duplicate key overwrites an earlier one.
                String[] pair = paramPair.split("=");
                if (pair.length == 2) {
                    queries.put(pair[0].trim(), pair[1].trim());
                }
            }
            Map<String, String> hash = new HashMap<>();
            if (queries.containsKey("hash")) {
                // Inside hash, '|' separates pairs and ':' separates key from value, so
                // hash=a:1|b:2 gives {a=1, b=2}. A pair with a second ':', such as x:1:2, fails
                // the length check and is dropped.
                String[] hashPairs = queries.get("hash").split("\\|");
                for (String hashPair : hashPairs) {
                    String[] pair = hashPair.split(":");
                    if (pair.length == 2) {
                        hash.put(pair[0].trim(), pair[1].trim());
                    }
                }
            }
            if (queries.containsKey("cookie")) {
                // The cookie list is acted on only when the caller supplies a map, and its results
                // reach the caller only through that map, never through the return value.
                if (cookies != null) {
                    Account account = Account.getInstance();
                    // Each name in the list picks one account value to write. For example,
                    // cookie=userId|HZUID writes two entries, and unknown names are only logged.
                    String[] cookiePairs = queries.get("cookie").split("\\|");
                    for (String pair : cookiePairs) {
                        switch (pair) {
                            // orginId and company_id both receive the organization id.
                            case "orginId":
                                cookies.put("orginId", account.getOrganizationId());
                                break;
                            case "company_id":
                                cookies.put("company_id", account.getOrganizationId());
                                break;
                            case "userId":
                                cookies.put("userId", account.getUserId());
                                break;
                            case "userName":
                                try {
                                    // The user name is URL-encoded as UTF-8 so non-ASCII
                                    // characters survive as a cookie value. The other values are
                                    // stored as returned.
                                    cookies.put("userName", URLEncoder.encode(account.getUserName(), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    Logger.error(SchemaUrls.class.getSimpleName(), e.toString());
                                }
                                break;
                            case "userAvatar":
                                cookies.put("userAvatar", account.getAvatar());
                                break;
                            case "accessToken":
                                // The token goes under access_token only when origin + pathname is
                                // an http(s) URL on the allowed host. If origin or pathname is
                                // missing, the concatenated text contains null, has no scheme, and
                                // the check returns false.
                                if (isOfficehubUrl(queries.get("origin") + queries.get("pathname"))) {
                                    cookies.put("access_token", account.getAccessToken());
                                }
                                break;
                            // hybrid api access_token
                            case "access_token":
                                break;
                            case "HZUID":
                                cookies.put("HZUID", SettingsStore.getInstance().getUid());
                                break;
                            default:
                                Logger.error(WebActivity.class.getSimpleName(), "解析有点问题的说");
                                break;
                        }
                    }
                }
            }
            //拼接所有的参数
            StringBuilder builder = new StringBuilder();
            // The '?' is appended even when hash is empty, so in that case the result ends with a
            // bare '?'.
            builder.append("?");
            // Only the hash pairs become the output query: origin, pathname and cookie are used up
            // here and not forwarded. Because a HashMap is iterated, the order of the parameters
            // is unspecified.
            Iterator<Map.Entry<String, String>> iterator = hash.entrySet().iterator();
            boolean isFirstIn = true;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (isFirstIn) {
                    builder.append(entry.getKey()).append("=").append(entry.getValue());
                    isFirstIn = false;
                } else {
                    builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
            String origin = queries.get("origin");
            String pathName = queries.get("pathname");
            // Example: origin O, pathname P and hash a:1|b:2 give O + P + ?a=1&b=2, and the two
            // pairs may appear in either order.
            return origin + pathName + builder.toString();
        }

        return schemaUrl;
    }

    /**
     * Accepts only http or https URLs whose lower-cased host equals the fixed host or ends with a
     * dot plus that host, so a host that only shares the same trailing letters is rejected.
     * Backslashes are refused up front, and a URL with no scheme or no host returns false.
     */
    private static boolean isOfficehubUrl(String url) {
        if (url == null || url.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        host = host.toLowerCase(Locale.US);
        return ("http".equals(scheme) || "https".equals(scheme))
                && ("officehub.example".equals(host) || host.endsWith(".officehub.example"));
    }

    /**
     * build schema url
     *
     * @param url
     * @param jsonObject
     * @return
     */
    public static String buildSchemaUrl(String url, JSONObject jsonObject) {
        // Each JSON key becomes one query parameter, with its value read as a string through
        // JsonUtils2. A null object yields a link with no query.
        Map<String, String> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, JsonUtils2.getString(jsonObject, key));
            }
        }
        StringBuilder builder = new StringBuilder();
        // The url argument is appended unencoded after the prefix; only the parameter values below
        // are encoded.
        builder.append("qywzk://").append(url);

        if (map.isEmpty()) {
            return builder.toString();
        }
        int count = 0;
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // The first parameter gets '?' and later ones get '&'. Keys are left as they are while
            // values go through Uri.encode, so {name: "a b"} gives ?name=a%20b.
            if (count == 0) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
            count++;
        }
        return builder.toString();
    }
}
