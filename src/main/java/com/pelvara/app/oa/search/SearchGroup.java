/*
 * Holds a group title and its item strings; the list is kept and returned by reference, not
 * copied.
 */
package com.pelvara.app.oa.search;

import java.util.ArrayList;

public class SearchGroup {
    private String title;
    private ArrayList<String> items;

    public SearchGroup(String title, ArrayList<String> items) {
        this.title = title;
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
