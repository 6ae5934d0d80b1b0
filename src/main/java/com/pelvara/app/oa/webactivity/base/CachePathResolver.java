/*
 * Builds a URL's cache directory by appending "/_cache/", its host and its raw path to the app
 * files directory.
 */
package com.pelvara.app.oa.webactivity.base;

import android.net.Uri;

import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * cache directory resolver
 */

public class CachePathResolver {
    public static String getCacheDir(String url) {
        Uri uri = Uri.parse(url);
        return AppHelper.application.getFilesDir().getAbsolutePath() + "/_cache/" + uri.getHost() + uri.getPath();
    }
}
