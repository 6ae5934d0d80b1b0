package com.pelvara.lib.account.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;

/**
 * Tells a user of the trial account that account and password belong to a real account, and
 * offers to leave the trial and log in.
 */
public class AccountDialog {

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(activity)
                    .setMessage(R.string.account_dialog_trial_message)
                    .setPositiveButton(R.string.account_dialog_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Account.doLogout(activity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
