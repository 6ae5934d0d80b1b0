package com.pelvara.app.oa.notification.model;

/**
 * Constants of the notification lists: the page size and the two tabs (all notifications, or only
 * those that concern me).
 */
public class NotificationModule {
    public static final String LIMIT_STR = "20";

    public enum NotificationTab {
        ALL(1), ME_RELATED(2);

        private final int value;

        NotificationTab(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * An unknown value gives ALL.
         */
        public static NotificationTab valueOf(int value) {
            for (NotificationTab tab : values()) {
                if (tab.value == value) {
                    return tab;
                }
            }
            return ALL;
        }
    }
}
