package com.lanritor.module;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

/**
 * Opens in-app pages through qywzk:// links.
 */
public class Router {
    private static final String SCHEME = "qywzk://";

    public static void openShareDetail(@NonNull Context context, @NonNull String id) {
        openUrl(context, SCHEME + "share/detail?id=" + id);
    }

    public static void openChatRoom(@NonNull Context context, String targetId, String title, String type) {
        // A null targetId, title or type still becomes a parameter, because addParam turns null
        // into the text "null".
        Router.builder(context).setUrl("qywzk://chat/chatroom").addParam("id", targetId).addParam("title", title).addParam("type", type).go();
    }

    public static void openUrl(@Nullable Context context, @Nullable String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Uri.parse does not validate the string, so any non-empty text reaches the intent, and
        // the intent filters registered on the device decide which page opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException throwable) {
            throwable.printStackTrace();
        }
    }

    public static Builder builder(Context context) {
        return new Builder().setContext(context);
    }


    /**
     * Parameters build up across addParam calls, and adding a key that is already present replaces
     * its earlier value.
     */
    public static class Builder {
        private Context context;
        private HashMap<String, String> params;
        private String url;

        public Builder() {

        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            if (params == null) {
                params = new HashMap<>();
            }
            // String.valueOf turns a null value into "null" and any other object into its toString
            // result.
            String valueString = String.valueOf(value);
            params.put(key, valueString);
            return this;
        }

        public Builder setId(String id) {
            return addParam("id", id);
        }

        public Builder setFrom(String from) {
            return addParam("from", from);
        }

        public void go() {
            // A URL and a context are both required; without either, the call is logged and
            // nothing opens.
            if (TextUtils.isEmpty(url) || context == null) {
                Log.e("RouterBuilder", "参数错误");
                return;
            }
            if (params == null || params.isEmpty()) {
                Router.openUrl(context, url);
            } else {
                StringBuilder builder = new StringBuilder(url);
                // A URL that already ends in '?' does not get a second one.
                if (builder.charAt(builder.length() - 1) != '?') {
                    builder.append('?');
                }
                Set<String> keys = params.keySet();
                // Param values are URL-encoded and go out in HashMap order, e.g. id=5&title=a, so
                // their order is not fixed.
                for (String key : keys) {
                    builder.append(key).append('=').append(Uri.encode(params.get(key))).append('&');
                }
                if (builder.charAt(builder.length() - 1) == '&') {
                    builder.deleteCharAt(builder.length() - 1);
                }
                Router.openUrl(context, builder.toString());
            }
        }
    }
}
