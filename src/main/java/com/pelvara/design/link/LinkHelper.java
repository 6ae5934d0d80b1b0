package com.pelvara.design.link;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Turns the parts of a TextView's text that match link rules into tappable links. Rules are
 * applied in the order they were added; a match that overlaps an earlier link is left out.
 */
public class LinkHelper {

    private final TextView textView;
    private final CharSequence text;
    private final List<LinkBuilder> rules = new ArrayList<>();

    private LinkHelper(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
    }

    /**
     * Links the text the view shows now.
     */
    public static LinkHelper attach(TextView textView) {
        return new LinkHelper(textView, textView.getText());
    }

    /**
     * Links the given text, which the view shows once a link was found.
     */
    static LinkHelper attach(TextView textView, CharSequence text) {
        return new LinkHelper(textView, text);
    }

    public LinkHelper addRules(List<? extends LinkBuilder> rules) {
        this.rules.addAll(rules);
        return this;
    }

    public void apply() {
        build();
    }

    /**
     * Sets the linked text on the view and returns it; returns null, leaving the view as it was,
     * when no rule matched.
     */
    public CharSequence build() {
        if (TextUtils.isEmpty(text) || rules.isEmpty()) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        List<int[]> linked = new ArrayList<>();
        for (LinkBuilder rule : rules) {
            for (int[] range : findRanges(rule, plain)) {
                if (overlaps(linked, range)) {
                    continue;
                }
                linked.add(range);
                LinkBuilder link = new LinkBuilder(rule);
                link.setText(plain.substring(range[0], range[1]));
                spannable.setSpan(new LinkSpan(textView.getContext(), link), range[0], range[1],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (linked.isEmpty()) {
            return null;
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        return spannable;
    }

    /**
     * Where a rule matches: its fixed range, every occurrence of its text, or every match of its
     * pattern.
     */
    static List<int[]> findRanges(LinkBuilder rule, String text) {
        List<int[]> ranges = new ArrayList<>();
        if (rule.isSizeSpecified()) {
            int start = rule.getWidth();
            int end = rule.getHeight();
            if (start >= 0 && start < end && end <= text.length()) {
                ranges.add(new int[]{start, end});
            }
        } else if (!TextUtils.isEmpty(rule.getText())) {
            int from = text.indexOf(rule.getText());
            while (from >= 0) {
                ranges.add(new int[]{from, from + rule.getText().length()});
                from = text.indexOf(rule.getText(), from + rule.getText().length());
            }
        } else if (rule.getPattern() != null) {
            Matcher matcher = rule.getPattern().matcher(text);
            while (matcher.find()) {
                if (matcher.end() > matcher.start()) {
                    ranges.add(new int[]{matcher.start(), matcher.end()});
                }
            }
        }
        return ranges;
    }

    private static boolean overlaps(List<int[]> linked, int[] range) {
        for (int[] other : linked) {
            if (range[0] < other[1] && other[0] < range[1]) {
                return true;
            }
        }
        return false;
    }
}
