/*
 * Builds a mail list cache key per type; type 3 gives "mail_list_cache_key3".
 */
package com.pelvara.app.oa.mail;

public class MailCacheKeys {

    public static String getListCacheKey(int type) {
        return "mail_list_cache_key" + type;
    }
}
