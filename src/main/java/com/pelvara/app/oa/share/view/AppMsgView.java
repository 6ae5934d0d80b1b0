/*
 * A small banner text view that starts hidden, fades in to show a count formatted into a string
 * resource, and fades out when dismissed. Both constructors run initView, so views built in code
 * and views inflated from XML get the same centered 12sp styling and colors. show and dissMissMsg
 * each clear any running animation before attaching their own 500 ms fade.
 */
package com.pelvara.app.oa.share.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pelvara.app.oa.R;

public class AppMsgView extends AppCompatTextView {
    private Context mContext;

    public AppMsgView(Context context) {
        super(context);
        initView(context);
    }

    public AppMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(getResources().getColor(R.color.color_666666));
        setBackgroundColor(getResources().getColor(R.color.color_FFFBD2));
    }

    /**
     * Each call restarts the fade from transparent to opaque, even when the view is already
     * visible, and rewrites the text; show(3) passes 3 as the single format argument to the
     * app_msg_content string.
     */
    public void show(int num) {
        Animation mAnimation = new AlphaAnimation(0f, 1.0f);
        mAnimation.setDuration(500);
        clearAnimation();
        setAnimation(mAnimation);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setText(String.format(mContext.getResources().getString(R.string.app_msg_content), num));
    }

    /**
     * Does nothing unless the view is visible, so repeated calls don't replay the fade; the view
     * is set to GONE in the same call that attaches the fade-out.
     */
    public void dissMissMsg() {
        if (getVisibility() == View.VISIBLE) {
            Animation mAnimation = new AlphaAnimation(1.0f, 0f);
            mAnimation.setDuration(500);
            clearAnimation();
            setAnimation(mAnimation);
            setVisibility(View.GONE);
        }
    }
}
