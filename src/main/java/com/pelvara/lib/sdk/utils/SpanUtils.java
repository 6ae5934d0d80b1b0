package com.pelvara.lib.sdk.utils;

import android.text.SpannableString;

import java.util.regex.Pattern;

/**
 * Colours the occurrences of a plain text part inside a text.
 */
public class SpanUtils {

    public static SpannableString highlight(int color, String text, String part) {
        return StringUtils.highlightMatches(color, text, Pattern.quote(part));
    }
}
