/*
 * Shows a card with an icon, a title, content, an optional attachment badge and two optional
 * key-value rows. Child views are looked up after the constructor inflates the layout and again in
 * onFinishInflate. Every setData overload sets the visibility of both key-value rows, so a reused
 * card does not keep rows from an earlier bind.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class CardMessageView extends RelativeLayout {
    /**
     * Codes for the String overload's badge flag: "0" hides the badge, and "1" and "2" choose the
     * single or in-out icon.
     */
    private static final String NO_OUTDOOR = "0";
    private static final String SINGLE_OUTDOOR = "1";
    private static final String IN_OUT_OUTDOOR = "2";
    ImageView ivIcon;
    ImageView ivAttach;
    TextView tvTitle;
    TextView tvContent;
    TextView tvKey1;
    TextView tvKey2;
    TextView tvValue1;
    TextView tvValue2;
    LinearLayout container1;
    LinearLayout container2;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public CardMessageView(Context context) {
        super(context);
        init();
    }

    public CardMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The child views are found right after the layout is inflated, so every setData call
        // finds them ready.
        LayoutInflater.from(getContext()).inflate(R.layout.card_message_view, this);
        bindViews();
    }

    /**
     * isShow only toggles the badge's visibility. Its image stays whatever the layout or an
     * earlier String-overload call left.
     */
    public void setData(@DrawableRes int id, String title, String content, boolean isShow) {
        ivIcon.setImageResource(id);
        ivAttach.setVisibility(isShow ? VISIBLE : GONE);
        tvTitle.setText(title);
        tvContent.setText(content);
        container1.setVisibility(GONE);
        container2.setVisibility(GONE);
    }

    /**
     * The badge is made visible first, then hidden for "0", null or an empty string. Any other
     * unlisted value, such as "3", leaves it visible with its current image.
     */
    public void setData(@DrawableRes int id, String title, String content, String isShow) {
        ivIcon.setImageResource(id);
        tvTitle.setText(title);
        tvContent.setText(content);
        container1.setVisibility(GONE);
        container2.setVisibility(GONE);
        ivAttach.setVisibility(VISIBLE);
        if(NO_OUTDOOR.equals(isShow) || TextUtils.isEmpty(isShow)){
            ivAttach.setVisibility(GONE);
        }else if(SINGLE_OUTDOOR.equals(isShow)){
            ivAttach.setImageResource(R.drawable.single_iocn);
        }else if(IN_OUT_OUTDOOR.equals(isShow)){
            ivAttach.setImageResource(R.drawable.in_out_icon);
        }
    }

    /**
     * Delegates to the boolean overload, which hides both rows, and then shows them again. This is
     * the only overload that shows the rows.
     */
    public void setData(@DrawableRes int id, String title, String content, boolean isShow, String key1, String value1, String key2, String value2) {
        setData(id, title, content, isShow);
        container1.setVisibility(VISIBLE);
        container2.setVisibility(VISIBLE);
        tvKey1.setText(key1);
        tvKey2.setText(key2);
        tvValue1.setText(value1);
        tvValue2.setText(value2);
    }

    /**
     * When the card is declared in XML, children are looked up again once inflation finishes.
     * bindViews only looks views up by id, so a second run just reassigns the same fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        ivIcon = (ImageView) findViewById(R.id.mIcon);
        ivAttach = (ImageView) findViewById(R.id.mAttach);
        tvTitle = (TextView) findViewById(R.id.mTitle);
        tvContent = (TextView) findViewById(R.id.mContent);
        tvKey1 = (TextView) findViewById(R.id.key1);
        tvKey2 = (TextView) findViewById(R.id.key2);
        tvValue1 = (TextView) findViewById(R.id.value1);
        tvValue2 = (TextView) findViewById(R.id.value2);
        container1 = (LinearLayout) findViewById(R.id.container1);
        container2 = (LinearLayout) findViewById(R.id.container2);
    }
}
