package com.pelvara.design.link;

import java.util.regex.Pattern;

/**
 * A link rule for {@link LinkHelper}: every occurrence of a text, or the fixed range [start, end)
 * of the text (the size-only form of {@link LinkBuilder}), drawn in a colour and reported on tap.
 */
public class LinkRule extends LinkBuilder {

    public LinkRule(String text) {
        super(text);
    }

    /**
     * The range from start (inclusive) to end (exclusive) of the text the rule is applied to.
     */
    public LinkRule(int start, int end) {
        super(start, end);
    }

    protected LinkRule(Pattern pattern) {
        super(pattern);
    }

    public void setTextColor(int color) {
        setColor(color);
    }

    public void setClickListener(OnLinkClickListener listener) {
        setOnClickListener(listener);
    }

    public interface OnLinkClickListener extends LinkBuilder.OnLinkClickListener {
    }
}
