/*
 * Shows a centered dialog sized to its content that closes only through its confirm button or
 * close icon, because outside taps and the back key are turned off. show() builds the views
 * through onCreate and then sets the ready flag. The chained setters for image, title and detail
 * write into those views only after that, so calls made before show() are dropped rather than
 * stored.
 */
package com.pelvara.design.widget.guide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * 页面引导
 */
public class GuideDialog extends Dialog {

    private Button confirmButton;
    private ImageView closeIcon;
    private Button actionButton;

    private TextView title;
    private TextView detail;
    private ImageView image;

    /**
     * Gates the setters. It starts false and turns true once show() has made the views.
     */
    private boolean ready = false;

    public GuideDialog(Context context) {
        super(context, R.style.DesignDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window attributes are set before setContentView, so the dialog opens centered, wraps its
        // content and uses the Theme_animation style for entering and leaving.
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        this.setContentView(R.layout.user_guide_dialog_layout);
        // With both flags off, the two dismiss listeners below are the only way this code closes
        // the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        this.confirmButton = (Button) this.findViewById(R.id.guide_btn_1);
        this.actionButton = (Button) this.findViewById(R.id.guide_btn_3);
        this.title = (TextView) this.findViewById(R.id.guide_title);
        this.detail = (TextView) this.findViewById(R.id.guide_detail);
        // Lets long detail text scroll inside its own view.
        this.detail.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.image = (ImageView) this.findViewById(R.id.guide_pic);
        this.closeIcon = (ImageView) this.findViewById(R.id.close_guide_dialog);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * Each setter returns this for chaining and changes the view only when ready is true.
     */
    public GuideDialog setImage(int resId) {
        if (ready) {
            this.image.setImageResource(resId);
        }
        return this;
    }

    public GuideDialog setGuideTitle(int stringId) {
        if (ready) {
            this.title.setText(stringId);
        }
        return this;
    }

    public GuideDialog setDetail(int stringId) {
        if (ready) {
            this.detail.setText(stringId);
        }
        return this;
    }

    @Override
    public void show() {
        // Showing makes the views (onCreate), so the setters take effect from here on.
        super.show();
        ready = true;
    }
}
