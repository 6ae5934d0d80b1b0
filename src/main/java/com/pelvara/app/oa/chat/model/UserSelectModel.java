/*
 * Pairs a contact with a selected flag for a selection list.
 */
package com.pelvara.app.oa.chat.model;

import com.lanritor.contact.Contact;

public class UserSelectModel {
    public Contact user;
    public boolean isSelect = false;

    public UserSelectModel(Contact user, boolean select){
        this.user = user;
        this.isSelect = select;
    }

    /**
     * Equality and hash use only user and ignore isSelect, so two entries for the same contact are
     * equal whatever their selection state. For example, list.contains or a HashSet finds an entry
     * whether or not it is selected.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSelectModel that = (UserSelectModel) o;

        return user != null ? user.equals(that.user) : that.user == null;

    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }

}
