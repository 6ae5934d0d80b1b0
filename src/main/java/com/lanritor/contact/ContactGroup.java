/*
 * Pairs a named list of contacts with a selection flag; create() always gives the group an empty,
 * non-null contact list.
 */
package com.lanritor.contact;

import java.util.ArrayList;

public class ContactGroup {

    public String name;
    public boolean selected = false;
    public ArrayList<Contact> contacts;
    
    public static ContactGroup create(String name, boolean selected) {
        
        ContactGroup cg = new ContactGroup();
        cg.name = name;
        cg.selected = selected;
        cg.contacts = new ArrayList<Contact>();
        
        return cg;
    }
}
