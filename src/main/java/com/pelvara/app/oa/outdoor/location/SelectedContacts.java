/*
 * A process-wide singleton holding the currently selected users and departments; ContactLoader
 * fills it and reads it back. The setters clear and refill the lists in place while holding the
 * instance lock. The getters return the live lists, so callers see later updates, and any change
 * they make goes into the shared state.
 */
package com.pelvara.app.oa.outdoor.location;

import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

public class SelectedContacts {
    public List<Contact> contacts = new ArrayList<>();
    public List<DepartObj> departs = new ArrayList<>();

    public static class SelectedContactsHolder {
        private static SelectedContacts instance = new SelectedContacts();
    }

    public static SelectedContacts getInstance() {
        return SelectedContactsHolder.instance;
    }

    public boolean isEmpty() {
        return contacts.isEmpty() && departs.isEmpty();
    }

    public void clear() {
        contacts.clear();
        departs.clear();
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<DepartObj> getDeparts() {
        return departs;
    }

    public synchronized void setContacts(List<Contact> next) {
        contacts.clear();
        // A null or empty input leaves the list empty.
        if (!ListUtils.isListEmpty(next))
            contacts.addAll(next);
    }

    public synchronized void setDeparts(List<DepartObj> next) {
        departs.clear();
        if (!ListUtils.isListEmpty(next))
            departs.addAll(next);
    }
}
