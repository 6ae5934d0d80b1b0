/*
 * Small helpers for lists and collections that treat null as empty, plus a joiner that builds one
 * string from contact names.
 */
package com.pelvara.app.oa.crm.util;

import android.text.TextUtils;

import com.lanritor.contact.Contact;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static String joinContactNames(List<Contact> contacts) {
        StringBuilder sb = new StringBuilder();

        for (Contact contact : contacts) {
            // The separator is added only once the buffer has text, so ["A", "B"] gives "A、B" and
            // a leading empty name adds no separator.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("、");
            }

            sb.append(contact.getFullName());
        }
        return sb.toString();
    }

    public static int sizeOf(Collection<?> collection) {
        // Null counts as size 0, so callers can compare sizes without checking for null first.
        return collection == null ? 0 : collection.size();
    }
}
