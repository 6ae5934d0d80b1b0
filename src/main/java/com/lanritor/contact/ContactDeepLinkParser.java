package com.lanritor.contact;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.List;

public final class ContactDeepLinkParser implements Parser {
    /**
     * Matched in list order, so the first matching entry wins.
     */
    private static final List<DeepLinkEntry> entries = Arrays.asList(
            //联系人详情
            new DeepLinkEntry("qywzk://contact/detail", DeepLinkEntry.Type.CLASS, UserContactDetailActivity.class, null)
    );

    @Override
    public DeepLinkEntry parseUri(String uri) {
        for (DeepLinkEntry entry : entries) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        // Null means this module doesn't handle the URI.
        return null;
    }
}
