package com.pelvara.design.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinner over the screen while a detail is fetched. The back key cancels it; a touch
 * outside does not.
 */
public class SmallLoadingDialog extends Dialog {

    private final Activity activity;

    public SmallLoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Dismisses the spinner if it is still on a living activity's window.
     */
    public void dismissLoading() {
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }
}
