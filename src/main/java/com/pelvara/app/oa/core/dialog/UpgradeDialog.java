/*
 * The constructor inflates the layout and hides the hint, the remind box and the negative button.
 * A fresh dialog therefore shows the detail text and the positive button as the layout defines it.
 * Callers chain setters to show or hide each part. Set methods make a part visible and hide
 * methods make it gone, while its text and listeners stay in place.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * The new-version dialog: what is new, a hint line (download size, progress, ready to install),
 * an optional "don't remind me" box and one or two buttons. Every setter returns the dialog, so
 * that one instance is reconfigured and shown again as the upgrade goes on.
 */
public class UpgradeDialog extends Dialog {

    private final TextView detailView;
    private final TextView hintView;
    private final CheckBox remindCheckBox;
    private final Button positiveButton;
    private final Button negativeButton;

    public UpgradeDialog(Activity activity) {
        super(activity, R.style.OACustomDialogTheme);
        setContentView(R.layout.dialog_upgrade);
        detailView = (TextView) findViewById(R.id.upgrade_detail);
        hintView = (TextView) findViewById(R.id.upgrade_hint);
        remindCheckBox = (CheckBox) findViewById(R.id.upgrade_not_remind);
        positiveButton = (Button) findViewById(R.id.upgrade_positive);
        negativeButton = (Button) findViewById(R.id.upgrade_negative);
        // Optional parts start gone; each appears only through its set or show method.
        remindCheckBox.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    public UpgradeDialog setDetail(String detail) {
        detailView.setText(detail);
        return this;
    }

    /**
     * Setting a hint always makes it visible again, even after hideHint.
     */
    public UpgradeDialog setHint(String hint) {
        hintView.setText(hint);
        hintView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Resolves the string resource through the dialog's context and delegates to the text version.
     */
    public UpgradeDialog setHint(int hintRes) {
        return setHint(getContext().getString(hintRes));
    }

    /**
     * Only hides the hint; its text stays until the next setHint replaces it.
     */
    public UpgradeDialog hideHint() {
        hintView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Replaces any earlier text and listener, so the same button can take a new role at each
     * stage.
     */
    public UpgradeDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveButton.setText(textRes);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public UpgradeDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        negativeButton.setText(textRes);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public UpgradeDialog hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
        return this;
    }

    public UpgradeDialog showRemindCheckBox() {
        remindCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    public UpgradeDialog hideRemindCheckBox() {
        remindCheckBox.setVisibility(View.GONE);
        return this;
    }

    /**
     * Fires on every change of the box; the dialog itself keeps no copy of the checked state.
     */
    public UpgradeDialog setOnRemindCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        remindCheckBox.setOnCheckedChangeListener(listener);
        return this;
    }
}
