package com.lanritor.contact;

/**
 * Posted on EventBus whenever the contact data changes; only its class identity carries meaning.
 */
public class ContactChangedEvent {

    public static ContactChangedEvent create() {
        return new ContactChangedEvent();
    }
}
