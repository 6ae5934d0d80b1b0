package com.pelvara.design.link;

import java.util.regex.Pattern;

/**
 * A link rule that links every match of a pattern; a tap reports the matched text.
 */
public class SpanRule extends LinkRule {

    public SpanRule(Pattern pattern) {
        super(pattern);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        setOnClickListener(listener);
    }

    public interface OnLinkClickListener extends LinkBuilder.OnLinkClickListener {
    }
}
