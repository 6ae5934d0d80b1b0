/*
 * Styles a plain string: each TagParser finds its start and end tags, and the text between them
 * becomes a span from that parser, laid over the whole tagged range, tags included. Parsers must
 * be added with addTagParser before setRoleText, and all run in order on one shared
 * SpannableString. A static helper renders a view into a bitmap.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RoleTextView extends AppCompatTextView {

    private List<TagParser> tags = new ArrayList<>();

    public RoleTextView(Context context) {
        super(context);
    }

    public RoleTextView(Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public RoleTextView(Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoleText(final String data) {
        // Null or empty input leaves the current text and gravity unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        final SpannableString spannableString = new SpannableString(data);
        for (TagParser sv : tags) {
            int start = 0;
            // the end tag is searched from just after the previous end tag
            int endFrom = 0;
            // Each start tag pairs with the first end tag after the previous pair's end, and
            // start++ moves the next start search one past this match. E.g. "<b>x</b>" with tags
            // <b> and </b>: start 0, end 4, value "x", span 0 to 8; then no further <b> ends the
            // loop.
            while ((start = data.indexOf(sv.getStartTag(), start)) >= 0) {
                final int end = data.indexOf(sv.getEndTag(), endFrom);
                String value = data.substring(start + sv.getStartTag().length(), end);
                Log.d(RoleTextView.class.getSimpleName(), value);
                spannableString.setSpan(sv.createSpan(value), start, end + sv.getEndTag().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start++;
                endFrom = end + 1;
            }
        }
        setText(spannableString);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void addTagParser(TagParser sv) {
        this.tags.add(sv);
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its own desired size, lays it out at the
     * origin, and returns the drawing cache built from that layout.
     */
    public static Bitmap convertViewToBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public interface TagParser {

        public String getStartTag();

        public String getEndTag();

        /**
         * @param data 去除tag标签之后的字符串
         */
        public CharacterStyle createSpan(String data);

    }
}
