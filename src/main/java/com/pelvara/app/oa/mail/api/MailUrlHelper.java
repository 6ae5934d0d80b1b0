/*
 * Builds mail server addresses and authentication parameters from the account and the settings
 * store. The host comes from the Account singleton each time, so a change to the account shows up
 * in the next call.
 */
package com.pelvara.app.oa.mail.api;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;

import java.util.HashMap;

public class MailUrlHelper {

    public static String getMailHost(){
        return Account.getInstance().getMailHost();
    }

    public static String getMailHostName() {
        // Uri.getHost returns null when the stored host string has no authority part.
        Uri uri = Uri.parse(getMailHost());
        return uri.getHost();
    }

    public static String buildMailUrl(String suburl) {
        String mailHost = getMailHost();
        return new StringBuilder().append(mailHost)
                .append(suburl.startsWith("/") ? "" : "/").append(suburl).toString();
    }

    /**
     * 这个方法用于邮箱内部的权限控制。
     */
    public static HashMap<String,String> getAuthParams(){
        // Only keys whose stored value is non-empty are added, so the map can hold zero, one or
        // both of "user" and "sid".
        HashMap<String,String> mMap = new HashMap<String,String>();
        String user = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
        if (!TextUtils.isEmpty(user)) {
            mMap.put("user", user);
        }
        String sid = SettingsStore.getInstance().getString("com.weibangong.mail.mail_sid");
        if (!TextUtils.isEmpty(sid)) {
            mMap.put("sid", sid);
        }
        return mMap;
    }
}
