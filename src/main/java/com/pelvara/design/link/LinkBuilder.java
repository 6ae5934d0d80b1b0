/*
 * Collects one link rule: what to match, either a literal string or a regex Pattern (setting one
 * clears the other), plus a click listener and the style values LinkSpan reads when it draws and
 * clicks. The static with and withText entry points only hand the TextView to LinkHelper.attach,
 * which then receives the rules. Setters return this so calls can be chained. A color of 0 means
 * no color was chosen, so LinkSpan falls back to the theme.
 */
package com.pelvara.design.link;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.regex.Pattern;

public class LinkBuilder {
    /**
     * Last-resort link color, used by LinkSpan only when the theme's link style does not define
     * defaultLinkColor.
     */
    public static final int DEFAULT_LINK_COLOR = Color.parseColor("#33B5E5");

    private String text;
    private String prefix;
    private String suffix;
    private Pattern pattern;
    private OnLinkClickListener clickListener;

    /*--------------------样式-----------------------*/
    private LinkMarker marker;
    private boolean sizeSpecified = false;
    /**
     * 0 is the "unset" marker, so LinkSpan then resolves the color from the theme; fully
     * transparent black therefore cannot be chosen here.
     */
    private int color = 0;
    /**
     * Multiplier for the link color's alpha while pressed: an opaque link gets a background alpha
     * of round(255 × 0.2) = 51.
     */
    private float bgAlpha = 0.2f;
    private boolean underline = true;
    private Typeface typeface = Typeface.DEFAULT;
    private int width;
    private int height;


    /**
     * Only this constructor sets sizeSpecified; text and pattern stay null.
     */
    public LinkBuilder(int width, int height) {
        this.width = width;
        this.height = height;
        this.sizeSpecified = true;
    }

    public LinkBuilder(String text) {
        this.text = text;
        this.pattern = null;
    }

    public LinkBuilder(Pattern pattern) {
        this.pattern = pattern;
        this.text = null;
    }

    /**
     * Copies the matching and style fields and shares the same pattern, listener, marker and
     * typeface objects; width, height and sizeSpecified keep their defaults of 0, 0 and false.
     */
    public LinkBuilder(LinkBuilder builder) {
        this.text = builder.getText();
        this.prefix = builder.getPrefix();
        this.suffix = builder.getSuffix();
        this.pattern = builder.getPattern();
        this.clickListener = builder.getClickListener();
        this.marker = builder.getMarker();
        this.color = builder.getColor();
        this.bgAlpha = builder.getBgAlpha();
        this.underline = builder.isUnderline();
        this.typeface = builder.getTypeface();
    }

    /**
     * Links the view's current text: {@code LinkBuilder.with(view).addRules(rules).build()}.
     */
    public static LinkHelper with(TextView textView) {
        return LinkHelper.attach(textView);
    }

    /**
     * Links the given text and shows it in the view; build() returns null, leaving the view
     * untouched, when nothing matched.
     */
    public static LinkHelper withText(TextView textView, CharSequence text) {
        return LinkHelper.attach(textView, text);
    }

    /**
     * 匹配的文字内容
     *
     * @param text
     */
    public LinkBuilder setText(String text) {
        this.text = text;
        // Text and pattern are exclusive, so a text rule drops any earlier pattern.
        this.pattern = null;
        return this;
    }


    public LinkBuilder setOnClickListener(OnLinkClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /*--------------------样式-----------------------*/

    /**
     * @see #color
     */
    public LinkBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * @see #underline
     */
    public LinkBuilder setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * @see #prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @see #suffix
     */
    public String getSuffix() {
        return suffix;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public boolean isSizeSpecified() {
        return sizeSpecified;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @see #color
     */
    public int getColor() {
        return color;
    }

    /**
     * @see #bgAlpha
     */
    public float getBgAlpha() {
        return bgAlpha;
    }

    /**
     * @see #underline
     */
    public boolean isUnderline() {
        return underline;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public OnLinkClickListener getClickListener() {
        return clickListener;
    }

    public LinkMarker getMarker() {
        return marker;
    }

    public interface OnLinkClickListener {
        /**
         * LinkSpan passes the builder's text field here, not the characters under the touched
         * span.
         */
        public void onLinkClick(String text);
    }

    public interface LinkMarker {
    }
}
