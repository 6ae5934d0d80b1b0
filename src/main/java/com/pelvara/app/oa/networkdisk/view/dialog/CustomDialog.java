/*
 * Themed dialog with an optional title, message, custom content view and either one centred button
 * or a left and right pair. onCreate inflates the layout, wires all three buttons to this class
 * and sizes the window from display ratios. The setters look up views that exist only after
 * onCreate, so they must run after the dialog is created or shown. A button press dismisses the
 * dialog, then reports LEFT, RIGHT or CENTER to the registered listener.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView titleText, messageText, leftText, rightText, singleText;
    private LinearLayout linearLayout;
    private View lineView;
    /**
     * Fraction of the display width given to the dialog; for example 0.8 on a 1080 px display
     * gives 864 px.
     */
    private double widthRatio = 0.8;
    private ClickPositionListener clickPositionListener;
    private AttributesShow attributesShow = AttributesShow.CENTER;
    /**
     * Zero keeps the height the theme and layout give; any other value is a fraction of the
     * display height.
     */
    private double heightRatio = 0;

    public CustomDialog(Context context) {
        super(context, R.style.CustomerDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context, int theme, double widthRatio, double heightRatio) {
        super(context, theme);
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_custom_dialog);
        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        singleText = (TextView) findViewById(R.id.single_text);
        lineView = findViewById(R.id.line_onepx);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        singleText.setOnClickListener(this);

        Display displays = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is truncated to an int, so 0.8 × 1366 gives 1092, not 1092.8.
        params.width = (int) (displays.getWidth() * widthRatio);
        if (heightRatio != 0) {
            params.height = (int) (displays.getHeight() * heightRatio);
        }
        // The size is applied first, then x and y are changed on the same params object and pushed
        // through onWindowAttributesChanged.
        getWindow().setAttributes(params);

        params.x = 0;
        // The vertical offset follows attributesShow: TOP moves up by half the display height
        // (−960 on a 1920 px display), CENTER stays at 0, and BOTTOM moves down by the full
        // height.
        if (attributesShow == AttributesShow.TOP) {
            params.y = -displays.getHeight() / 2;
        } else if (attributesShow == AttributesShow.CENTER) {
            params.y = 0;
        } else if (attributesShow == AttributesShow.BOTTOM) {
            params.y = displays.getHeight();
        }
        onWindowAttributesChanged(params);
    }

    /**
     * An empty or null title changes nothing, leaving the title views as the layout set them.
     * Calling this before onCreate fails because titleText is still null.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    /**
     * Shows the same top section and divider as setTitle, so either call alone makes that area
     * visible.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }

    public enum AttributesShow {
        TOP,
        CENTER,
        BOTTOM
    }

    public enum ClickPosition {
        LEFT,
        RIGHT,
        CENTER
    }

    /**
     * Switches to the two-button row and hides the single button. Arguments come right first, then
     * left, and an empty label keeps the text already in the layout.
     */
    public void setButtons(String rightButtonInfo, String leftButtonInfo) {
        findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
        singleText.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(rightButtonInfo)) {
            rightText.setText(rightButtonInfo);
        }
        if (!TextUtils.isEmpty(leftButtonInfo)) {
            leftText.setText(leftButtonInfo);
        }
    }

    /**
     * Any earlier custom view is removed first, so the container holds one child at a time.
     */
    public void setCustomView(View v) {
        linearLayout.removeAllViews();
        linearLayout.addView(v);
        linearLayout.setVisibility(View.VISIBLE);
    }

    public void setClickPositionListener(ClickPositionListener click) {
        clickPositionListener = click;
    }

    public interface ClickPositionListener {
        void onPositionClicked(ClickPosition clickPosition);
    }

    /**
     * Each branch acts only while the dialog is showing and dismisses before calling the listener,
     * so a tap that arrives after dismissal fires nothing.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_text) {
            if (isShowing()) {
                dismiss();
                if (clickPositionListener != null) {
                    clickPositionListener.onPositionClicked(ClickPosition.LEFT);
                }
            }

        } else if (i == R.id.right_text) {
            if (isShowing()) {
                dismiss();
                if (clickPositionListener != null) {
                    clickPositionListener.onPositionClicked(ClickPosition.RIGHT);
                }
            }

        } else if (i == R.id.single_text) {
            if (isShowing()) {
                dismiss();
                if (clickPositionListener != null) {
                    clickPositionListener.onPositionClicked(ClickPosition.CENTER);
                }
            }

        }
    }
}
