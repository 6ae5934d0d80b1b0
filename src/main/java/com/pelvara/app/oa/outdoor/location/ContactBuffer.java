/*
 * Keeps one process-wide pair of contact and department lists, created on first use through a
 * nested holder class. Callers read and change the public lists directly, and clear empties both.
 */
package com.pelvara.app.oa.outdoor.location;

import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

public class ContactBuffer {

    public List<Contact> contacts = new ArrayList<>();
    public List<DepartObj> departs = new ArrayList<>();

    public static class ContactBufferHolder {
        private static ContactBuffer instance = new ContactBuffer();
    }

    public static ContactBuffer getInstance() {
        return ContactBufferHolder.instance;
    }

    public void clear() {
        contacts.clear();
        departs.clear();
    }
}
