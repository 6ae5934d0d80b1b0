/*
 * Account helpers for login screens. checkPasswordStrength returns 0 for a valid password, or the
 * string resource id for the first rule it breaks. navigateByStatus acts on a company status code
 * and returns true only for an active company. openMainApp launches the main app through a custom
 * URI and shows a toast if the launch fails.
 */
package com.pelvara.lib.account.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.SuccessfulApplicationInfoActivity;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

public class AccountUtil {

    /**
     * Rules are checked in this order: length 6 to 20 inclusive, then no spaces, then only ASCII
     * letters, digits and underscore. For example, "ab c12" returns hint_gule_1 and "abc-123"
     * returns hint_gule_4. A null password throws at length().
     */
    public static int checkPasswordStrength(String password) {
        int result = 0;
        if (password.length() < 6) {
            result = R.string.hint_gule_2;
        } else if (password.length() > 20) {
            result = R.string.hint_gule_3;
        } else {
            for (int i = 0; i < password.length(); i++) {
                // A password with a space returns hint_gule_1 at once, before the character-set
                // check could return hint_gule_4.
                if (password.charAt(i) == ' ') {
                    return R.string.hint_gule_1;
                }
            }
            if (!String.valueOf(password).matches("^[0-9a-zA-Z_]+$")) {
                result = R.string.hint_gule_4;
            }
        }
        return result;
    }

    /**
     * Status 0 opens the application info screen, 2 shows a frozen-account toast, and any other
     * value except 1 is logged; every case except 1 returns false.
     */
    public static boolean navigateByStatus(@NonNull Context context, @NonNull Profile.ProfileBean profile,
                                           @NonNull Profile.CompanyBean company) {
        boolean valid = false;

        // 状态(0/待审核 1/有效 2/已禁用)
        if (company.status == 0) { //待审核
            Intent intent = new Intent(context, SuccessfulApplicationInfoActivity.class);
            intent.putExtra("loginAccount", profile.loginAccount);
            intent.putExtra("fullName", company.fullname);
            intent.putExtra("jobTitle", company.jobtitle);
            // company.organization is dereferenced here, so a pending company with no organization
            // throws NullPointerException.
            intent.putExtra("organizationName", company.organization.fullname);
            intent.putExtra("organizationId", company.organization.id);
            context.startActivity(intent);
        } else if (company.status == 1) { //有效
            valid = true;
        } else if (company.status == 2) { //已禁用
            Toast.makeText(context, R.string.account_freezed, Toast.LENGTH_SHORT).show();
        } else {
            Logger.log("AccountUtil", "status error");
        }
        return valid;
    }

    public static void openMainApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("qywzk://main"));
        // If nothing can handle the URI, startActivity throws ActivityNotFoundException, which is
        // caught and reported with a toast.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            AppHelper.showToast("额哦，出了点问题，请重试");
            ex.printStackTrace();
        }
    }
}
