/*
 * Shows a centered dialog that asks the user to pick a recognition type. It reports the choice,
 * together with the state of an ask checkbox, to a listener. The constructor only stores whether
 * the local app is installed. onCreate inflates the layout, sizes the window and wires the click
 * rows, so setListener works whether it is called before or after show, as long as it comes before
 * a click.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class SelectRecognizeTypeDialog extends Dialog {
    /**
     * Read only in onCreate, where true replaces the local row's hint text with one saying the app
     * is installed.
     */
    private boolean localAppInstalled;
    private OnTypeSelectedListener listener;
    /**
     * Bound in onCreate; the click handlers read its checked state at the moment of the tap.
     */
    private CheckBox askCheckBox;

    public SelectRecognizeTypeDialog(Context context, boolean localAppInstalled) {
        super(context, R.style.CustomerDialog);

        this.localAppInstalled = localAppInstalled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_crm_select_recognize_type);

        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is 80% of the screen width, truncated to int; on a 1080 px wide screen that is 864
        // px.
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);

        askCheckBox = (CheckBox) findViewById(R.id.checkbox_ask);
        // The whole ask row acts as the toggle, so a tap anywhere on it flips the checkbox.
        findViewById(R.id.layout_ask).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                askCheckBox.toggle();
            }
        });

        if (localAppInstalled) {
            TextView tvHintLocal = (TextView) findViewById(R.id.tv_hint_local);
            tvHintLocal.setText("需要安装第三方APP（已安装）");
        }

        findViewById(R.id.layout_local).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a listener the tap still dismisses the dialog, but the choice is not
                // reported anywhere.
                if (listener != null) {
                    // Type 1 stands for the local row; the second argument is the checkbox state
                    // at the moment of the tap.
                    listener.onTypeSelected(1, askCheckBox.isChecked());
                }
                dismiss();
            }
        });
        findViewById(R.id.layout_web).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // Type 2 stands for the web row.
                    listener.onTypeSelected(2, askCheckBox.isChecked());
                }
            }
        });
    }

    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTypeSelectedListener {
        /**
         * type is 1 or 2 as sent by the two rows; askAgain mirrors the checkbox.
         */
        void onTypeSelected(int type, boolean askAgain);
    }
}
