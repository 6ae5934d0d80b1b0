/*
 * Ordered constant array of the document type keys for search.
 */
package com.pelvara.app.oa.search;

public class SearchDocTypes {
    public static final String[] TYPES = new String[]{
            "",
            "doc",
            "image",
            "audio",
            "video",
            "archived",
            "other",//其他
    };


}
