/*
 * Converts contacts into UserMeta records and reads UserMeta fields with fallbacks for missing
 * values. toUserMetas maps each contact through toUserMeta. joinFullNames, getUserId and
 * getDisplayName accept a null argument.
 */
package com.pelvara.app.oa.core.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserMetaUtils {

    /**
     * A null or empty list gives "", and null entries are skipped. Example: metas named A, null
     * and B give "A、B". A null fullname is appended as the text "null".
     */
    public static String joinFullNames(List<UserMeta> userMetas) {
        String names = "";
        if (userMetas != null && !userMetas.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (UserMeta meta : userMetas) {
                if (meta != null) {
                    sb.append(meta.fullname).append('、');
                }
            }
            if (sb.length() > 0) {
                // Removes the single separator left after the last name.
                if (sb.charAt(sb.length() - 1) == '、') sb.deleteCharAt(sb.length() - 1);
            }
            names = sb.toString();
        }
        return names;
    }

    public static List<UserMeta> toUserMetas(List<Contact> contacts) {
        List<UserMeta> metas;
        if (contacts != null && !contacts.isEmpty()) {
            metas = new ArrayList<>(contacts.size());
            for (Contact contact : contacts) {
                metas.add(toUserMeta(contact));
            }
        } else {
            // Null or empty input gives the shared immutable empty list, so callers must not add
            // to it.
            metas = Collections.emptyList();
        }
        return metas;
    }

    /**
     * contact must be non-null. Status is copied only from UserObj contacts; other contacts keep
     * UserMeta's default.
     */
    @NonNull
    public static UserMeta toUserMeta(Contact contact) {
        UserMeta userMeta = new UserMeta();
        userMeta.id = contact.getSId();
        userMeta.fullname = contact.getFullName();
        userMeta.avatar = contact.getAvatar();
        if (contact instanceof UserObj) {
            userMeta.status = ((UserObj) contact).getStatus();
        }
        return userMeta;
    }

    public static String getUserId(UserMeta meta) {
        return meta == null || TextUtils.isEmpty(meta.id) ? "" : meta.id;
    }

    public static String getDisplayName(UserMeta meta) {
        // A null meta or empty fullname shows 佚名 instead.
        return meta == null || TextUtils.isEmpty(meta.fullname) ? "佚名" : meta.fullname;
    }

    /**
     * A UserMeta with every field set to "" rather than left null.
     */
    public static class EmptyUserMeta extends UserMeta {

        public EmptyUserMeta() {
            fullname = "";
            avatar = "";
            id = "";
            status = "";
        }
    }
}
