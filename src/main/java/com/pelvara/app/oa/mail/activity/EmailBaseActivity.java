package com.pelvara.app.oa.mail.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.ActivityStack;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TitleContentDialog;
import com.pelvara.lib.sdk.utils.AndroidUtils;

/**
 * Base for the mail screens: every instance is registered in the shared activity stack for its
 * lifetime and gets helpers for the navigation bar.
 */
public class EmailBaseActivity extends BaseActivity {


    public TextView rightBtnTxt = null;
    public TitleContentDialog mCustomTitleContentDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super so the stack only holds activities that got through base creation.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the stack never keeps a destroyed activity.
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Does nothing when the layout has no navigation bar.
     */
    public void setNavBarBackground(@ColorRes int color) {
        View navBar = findViewById(R.id.nav_bar);
        if (navBar != null) {
            navBar.setBackgroundResource(color);
        }
    }

    public void setNaviTextLeft(SafeClickListener listener, String text) {
        setNaviTextLeft(listener, text, 0);
    }

    public void setNaviTextLeft(SafeClickListener listener, String text, @ColorRes int textcolor) {
        TextView leftView = (TextView) this.findViewById(R.id.nav_txtbutton_left);
        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_left);

        if (leftView != null) {
            leftView.setText(text);
            // A color of 0 means keep the layout's color, as a resource id is never 0.
            if (textcolor > 0) {
                leftView.setTextColor(getResources().getColor(textcolor));
            }
            leftView.setVisibility(View.VISIBLE);
            // The image view is assumed present whenever the text view is; only the text view is
            // null-checked.
            imageView.setVisibility(View.GONE);
        }
        setNaviLeftListener(listener);
    }

    public void setNaviImgLeft(SafeClickListener listener, int imgLeft) {
        TextView leftView = (TextView) this.findViewById(R.id.nav_txtbutton_left);
        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_left);

        if (leftView != null) {
            // An id of 0 keeps the current image and only swaps which left control shows.
            if (imgLeft > 0) {
                imageView.setImageResource(imgLeft);
            }
            leftView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        setNaviLeftListener(listener);
    }

    /**
     * The listener goes on the parent layout, so the whole left area is clickable, not just the
     * text or icon.
     */
    public void setNaviLeftListener(final SafeClickListener listener) {
        RelativeLayout leftParentLayout = (RelativeLayout) this.findViewById(R.id.mLeftParent);
        if (leftParentLayout != null) {
            leftParentLayout.setOnClickListener(listener);
        }
    }

    public void setNaviTitle(String text) {
        setNaviTitle(text, 0);
    }

    /**
     * Also hides the title arrow image, which the listener version can show again.
     */
    public void setNaviTitle(String text, @ColorRes int color) {
        TextView navitxt = (TextView) this.findViewById(R.id.nav_title_textview);
        if (navitxt != null) {
            navitxt.setText(text);
            navitxt.setVisibility(View.VISIBLE);
            if (color > 0) {
                navitxt.setTextColor(getResources().getColor(color));
            }
        }
        ImageView imageView = (ImageView) findViewById(R.id.nav_title_img);

        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener argument is never attached to the title view here.
     */
    public void setNaviTitle(SafeClickListener listener, String
            text, @ColorRes int color) {
        TextView navitxt = (TextView) this.findViewById(R.id.nav_title_textview);
        if (navitxt != null) {
            navitxt.setVisibility(View.VISIBLE);
            navitxt.setText(text);
            if (color > 0) {
                navitxt.setTextColor(getResources().getColor(color));
            }
        }
    }

    public void setNaviTitleListener(SafeClickListener listener, String text, int
            color, boolean arrowVisible) {

        setNaviTitle(listener, text, color);

        ImageView imageView = (ImageView) findViewById(R.id.nav_title_img);

        if (imageView != null) {
            imageView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null text leaves the right text button untouched, but the right image buttons are still
     * hidden.
     */
    public void setNaviRightListener(String text, SafeClickListener listener) {

        rightBtnTxt = (TextView) findViewById(R.id.nav_button_right);
        if (rightBtnTxt != null && text != null) {
            rightBtnTxt.setText(text);
            rightBtnTxt.setOnClickListener(listener);
            rightBtnTxt.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_right);

        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        ImageView searchImageView2 = (ImageView) findViewById(R.id.nav_imagebutton_right_search);
        if (searchImageView2 != null) {
            searchImageView2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the image button and hides the text and search buttons, so only one right control is
     * visible.
     */
    public void setNaviRightListener(int imgRight, SafeClickListener listener) {

        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_right);

        if (imageView != null) {
            if (imgRight > 0)
                imageView.setImageResource(imgRight);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
        }

        TextView rightTxt = (TextView) findViewById(R.id.nav_button_right);
        if (rightTxt != null) {
            rightTxt.setVisibility(View.GONE);
        }

        ImageView searchImageView2 = (ImageView) findViewById(R.id.nav_imagebutton_right_search);
        if (searchImageView2 != null) {
            searchImageView2.setVisibility(View.GONE);
        }
    }

    /**
     * The first image and listener go on the search slot and the second on the main right slot;
     * the text button is hidden.
     */
    public void setNaviRightTowBarListener(int imgRight, SafeClickListener listener1,
                                           int imgRight2, SafeClickListener listener2) {

        ImageView searchImageView2 = (ImageView) findViewById(R.id.nav_imagebutton_right_search);
        if (searchImageView2 != null) {
            if (imgRight > 0) {
                searchImageView2.setImageResource(imgRight);
            }
            searchImageView2.setVisibility(View.VISIBLE);
            searchImageView2.setOnClickListener(listener1);
        }

        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_right);
        if (imageView != null) {
            if (imgRight2 > 0) {
                imageView.setImageResource(imgRight2);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener2);
        }

        TextView rightTxt = (TextView) findViewById(R.id.nav_button_right);
        if (rightTxt != null) {
            rightTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Counts of 0 or less hide the badge; 100 and above show "99+", e.g. 100 gives "99+" and 42
     * gives "42".
     */
    public void setMailUnread(int unReadNum) {
        TextView mailUnread = (TextView) findViewById(R.id.mail_unread);
        if (null == mailUnread) {
            return;
        }
        if (unReadNum > 0) {
            mailUnread.setText(unReadNum < 100 ? String.valueOf(unReadNum) : "99+");
            mailUnread.setVisibility(View.VISIBLE);
        } else {
            mailUnread.setVisibility(View.GONE);
        }
    }

    /**
     * These helpers assume the id exists and is a TextView; a missing view throws.
     */
    public void setTextView(@IdRes int id, @StringRes int string) {
        ((TextView) findViewById(id)).setText(getString(string));
    }

    public void setTextView(@IdRes int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setTextView(@IdRes int id, Spanned spanned) {
        ((TextView) findViewById(id)).setText(spanned);
    }

    public void showDialog(String title, boolean cancelAble,
                           String subTitle,
                           String okText, SafeClickListener okListener,
                           String cancelText, SafeClickListener cancelListener
    ) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#4a4a4a"));
        // Size is given in pixels worked out from 15dp, so the text scales with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dipToPx(15f));
        textView.setLineSpacing(0f, 1.2f);
        textView.setText(subTitle);
        // Each call builds a new dialog and overwrites the field, so only the latest dialog stays
        // referenced.
        mCustomTitleContentDialog = new TitleContentDialog(EmailBaseActivity.this);
        mCustomTitleContentDialog.setTitle(title);
        mCustomTitleContentDialog.setContentView(textView);
        mCustomTitleContentDialog.setCancelable(cancelAble);
        mCustomTitleContentDialog.setConfirmButton(okText, okListener);
        mCustomTitleContentDialog.setCancelButton(cancelText, cancelListener);
        mCustomTitleContentDialog.show();
    }
}
