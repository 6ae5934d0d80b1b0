/*
 * Clickable span that draws a link with the builder's underline, typeface and color. While its
 * public pressed flag is set, it also draws a background of that color with the alpha scaled by
 * bgAlpha. The color is fixed at construction: the builder's color if nonzero, otherwise the
 * theme's linkBuilderStyle defaultLinkColor, otherwise LinkBuilder.DEFAULT_LINK_COLOR.
 */
package com.pelvara.design.link;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.lib.design.R;

public class LinkSpan extends ClickableSpan {

    public boolean pressed = false;
    private int linkColor;
    private final LinkBuilder builder;

    public LinkSpan(Context context, LinkBuilder builder) {
        this.builder = builder;

        if (builder.getColor() == 0)
            this.linkColor = resolveLinkColor(context);
        else
            this.linkColor = builder.getColor();
    }

    private int resolveLinkColor(Context context) {
        TypedArray attributes = obtainThemedAttributes(context, R.attr.linkBuilderStyle, R.styleable.LinkBuilder);
        int color = attributes.getColor(R.styleable.LinkBuilder_defaultLinkColor, LinkBuilder.DEFAULT_LINK_COLOR);
        // TypedArray instances are pooled by the framework, so this one is recycled as soon as the
        // color is read.
        attributes.recycle();

        return color;
    }

    @Override
    public void onClick(View widget) {
        if (builder.getClickListener() != null)
            builder.getClickListener().onLinkClick(builder.getText());

        // Handler() binds to the looper of the thread running onClick; 500 ms later it clears the
        // shared suppressClick flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinkTouchMovementMethod.suppressClick = false;
            }
        }, 500);
    }

    /**
     * Scales only the alpha channel: an alpha of 128 with a factor of 0.5 gives round(64.0) = 64,
     * and the red, green and blue values are unchanged.
     */
    public int applyAlpha(int color, float alpha) {
        int originalAlpha = Color.alpha(color);
        return Color.argb(Math.round(originalAlpha * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(builder.isUnderline());
        ds.setColor(linkColor);
        ds.bgColor = pressed ? applyAlpha(linkColor, builder.getBgAlpha()) : Color.TRANSPARENT;
        ds.setTypeface(builder.getTypeface());
    }


    protected static TypedArray obtainThemedAttributes(Context context, int attr, int[] attributes) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return context.obtainStyledAttributes(value.resourceId, attributes);
    }

}
