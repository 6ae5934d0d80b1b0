package com.pelvara.lib.account.model;

/**
 * The departments an administrator manages ("security/dept/manager"), each with the ids of the
 * departments above it (none for the top one).
 */
public class DeptTree {

    private Item[] items;

    public Item[] getItems() {
        return items;
    }

    public static class Item {
        private String id;
        private String fullname;
        private String[] parentIds;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        /** The ids of the departments above, nearest last; null for the top department. */
        public String[] getParentIds() {
            return parentIds;
        }
    }
}
