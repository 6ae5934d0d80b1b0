/*
 * Shows a full-width, centered tip that location failed, closed by its cancel image. show and
 * dismiss wrap the platform calls so that any exception they throw is printed and swallowed
 * instead of reaching the caller.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

public class LocationFailedDialog extends Dialog {

    public LocationFailedDialog(Context context) {
        super(context, R.style.Theme_at_her);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_location_failed_tips);

        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Attributes are applied after setContentView, and MATCH_PARENT makes the tip span the
        // screen width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        findViewById(R.id.layout_img_cancle).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // If show fails, the dialog stays hidden and the caller gets no error.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
