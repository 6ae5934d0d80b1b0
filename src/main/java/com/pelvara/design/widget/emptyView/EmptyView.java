/*
 * Inflates a fixed layout into a vertical, centred LinearLayout and keeps its picture, title and
 * message views. Both text setters route through one helper that hides a view whose text is empty.
 * init clears both texts, so a new view shows only what is set later. The resource-id overloads
 * resolve the string and then take the same path.
 */
package com.pelvara.design.widget.emptyView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * What a list shows when it has nothing: a picture, a title and a message. An empty title or
 * message is hidden.
 */
public class EmptyView extends LinearLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView messageView;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.design_empty_view, this);
        imageView = (ImageView) findViewById(R.id.empty_view_image);
        titleView = (TextView) findViewById(R.id.empty_view_title);
        messageView = (TextView) findViewById(R.id.empty_view_message);
        setTitle(null);
        setMessage(null);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
        // Resource id 0 means no picture and hides the image view; any other id shows it.
        imageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        setText(titleView, title);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setMessage(CharSequence message) {
        setText(messageView, message);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so setTitle(null) or setMessage("") hides
        // that line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
