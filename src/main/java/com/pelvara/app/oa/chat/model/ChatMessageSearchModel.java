/*
 * Holds one search result page as plain public fields, with numFound kept as text and each hit's
 * ids and time as longs.
 */
package com.pelvara.app.oa.chat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result page of the chat message search ("searchmsg").
 */
public class ChatMessageSearchModel {
    public String numFound;
    public List<Elements> elements = new ArrayList<>();

    public static class Elements {
        public long id;
        public long sourceId;
        public String sourceFullname;
        public long createAt;
        public String content;
    }
}
