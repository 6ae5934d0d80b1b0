/*
 * Works as a pass-through screen. onCreate hands its own intent to dispatchFrom, logs any failure
 * and finishes at once, so nothing is shown. dispatchFrom asks findEntry for a matching entry and
 * merges path parameters, query parameters and the original extras into one Bundle. It then builds
 * the target intent and starts it. Failures come back as an unsuccessful DeepLinkResult rather
 * than as an exception.
 */
package com.pelvara.app.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.airbnb.deeplinkdispatch.Parser;
import com.lanritor.contact.ContactDeepLinkParser;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Takes every qywzk:// link and opens what the deep-link tables (DeepLinkUriParser, then the
 * contact module's ContactDeepLinkParser) name for it: the entry's activity, or the intent that
 * the entry's static method builds. The link's path and query parameters go along as string
 * extras, with the link itself ({@link DeepLink#URI}) and {@link DeepLink#IS_DEEP_LINK}.
 */
public class DeepLinkActivity extends Activity {

    private static final String TAG = "DeepLinkActivity";

    /**
     * Order matters here: the first parser that returns an entry wins.
     */
    private static final List<? extends Parser> PARSERS = Arrays.asList(
            new DeepLinkUriParser(), new ContactDeepLinkParser());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkResult result = dispatchFrom(this);
        if (!result.isSuccessful()) {
            Log.w(TAG, result.error());
        }
        // Finishes whether or not the dispatch succeeded.
        finish();
    }

    static DeepLinkEntry findEntry(String uriString) {
        for (Parser parser : PARSERS) {
            DeepLinkEntry entry = parser.parseUri(uriString);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    static DeepLinkResult dispatchFrom(Activity activity) {
        Intent sourceIntent = activity.getIntent();
        // A launch without data yields a failure that carries no uri.
        if (sourceIntent == null || sourceIntent.getData() == null) {
            return new DeepLinkResult(false, null, "No Uri in given activity's intent.");
        }
        String uriString = sourceIntent.getData().toString();
        DeepLinkEntry entry = findEntry(uriString);
        if (entry == null) {
            return new DeepLinkResult(false, uriString, "No registered entity to handle deep link: " + uriString);
        }
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
        // Path parameters come first, and query parameters then overwrite any of the same name;
        // for a repeated name such as a=1&a=2, the last value, 2, is kept.
        Map<String, String> parameterMap = entry.getParameters(uriString);
        for (String name : deepLinkUri.queryParameterNames()) {
            for (String value : deepLinkUri.queryParameterValues(name)) {
                parameterMap.put(name, value);
            }
        }
        parameterMap.put(DeepLink.URI, uriString);
        // The incoming extras are copied so string parameters can overwrite keys of the same name
        // without touching the source intent.
        Bundle parameters = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
        for (Map.Entry<String, String> parameter : parameterMap.entrySet()) {
            parameters.putString(parameter.getKey(), parameter.getValue());
        }
        try {
            Class<?> target = entry.getActivityClass();
            Intent newIntent;
            if (entry.getType() == DeepLinkEntry.Type.CLASS) {
                newIntent = new Intent(activity, target);
            } else {
                Method method;
                try {
                    // The (Context) form is tried first, and only when it does not exist is the
                    // (Context, Bundle) form called with the merged parameters. If neither exists,
                    // the second getMethod throws and the outer catch reports it. The target class
                    // is passed as receiver, which a static method ignores.
                    method = target.getMethod(entry.getMethod(), Context.class);
                    newIntent = (Intent) method.invoke(target, activity);
                } catch (NoSuchMethodException e) {
                    method = target.getMethod(entry.getMethod(), Context.class, Bundle.class);
                    newIntent = (Intent) method.invoke(target, activity, parameters);
                }
            }
            // An action or data the builder set itself is kept; only missing ones are taken from
            // the link.
            if (newIntent.getAction() == null) {
                newIntent.setAction(sourceIntent.getAction());
            }
            if (newIntent.getData() == null) {
                newIntent.setData(sourceIntent.getData());
            }
            newIntent.putExtras(parameters);
            newIntent.putExtra(DeepLink.IS_DEEP_LINK, true);
            // When this activity was started for a result, the result is forwarded so it reaches
            // the original caller.
            if (activity.getCallingActivity() != null) {
                newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            activity.startActivity(newIntent);
            return new DeepLinkResult(true, uriString, null);
        } catch (Exception e) {
            return new DeepLinkResult(false, uriString, "Could not deep link to " + entry.getMethod() + " of "
                    + entry.getActivityClass().getName() + " for " + uriString + ": " + e);
        }
    }
}
