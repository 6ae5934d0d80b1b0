/*
 * Carries one object-type string, given to the constructor and kept in a public mutable field.
 */
package com.pelvara.app.oa.notification.model;

public class EventGetNotificationObjectType {
    public String notificationObjectType;

    public EventGetNotificationObjectType(String notificationObjectType) {
        this.notificationObjectType = notificationObjectType;
    }
}
