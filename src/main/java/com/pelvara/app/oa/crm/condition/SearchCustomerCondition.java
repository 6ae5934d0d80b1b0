/*
 * Holds the chosen customer-search filters: contacts, plus status, source, level and category
 * dictionary items, each in its own list. The constructor creates all five lists and no code here
 * reassigns them, so the getters never return null. The setters replace a list's contents rather
 * than the list itself.
 */
package com.pelvara.app.oa.crm.condition;

import com.pelvara.app.oa.crm.model.DictItem;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索客户时筛选条件
 */

public class SearchCustomerCondition implements Serializable {
    private ArrayList<Contact> contacts;
    private ArrayList<DictItem> statuses;
    private ArrayList<DictItem> sources;
    private ArrayList<DictItem> levels;
    private ArrayList<DictItem> categories;

    public SearchCustomerCondition() {
        contacts = new ArrayList<>();
        statuses = new ArrayList<>();
        levels = new ArrayList<>();
        sources = new ArrayList<>();
        categories = new ArrayList<>();
    }

    /**
     * Copies the elements into the owned list, so later edits to the argument are not seen. A null
     * argument throws from addAll after clear, which leaves the list empty.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    public void setStatuses(List<DictItem> statuses) {
        this.statuses.clear();
        this.statuses.addAll(statuses);
    }

    public void setLevels(List<DictItem> levels) {
        this.levels.clear();
        this.levels.addAll(levels);
    }

    public void setSources(List<DictItem> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
    }

    public void setCategories(List<DictItem> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    /**
     * Getters return the live internal lists, so a caller that changes one changes this condition.
     */
    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public ArrayList<DictItem> getStatuses() {
        return statuses;
    }

    public ArrayList<DictItem> getSources() {
        return sources;
    }

    public ArrayList<DictItem> getLevels() {
        return levels;
    }

    public ArrayList<DictItem> getCategories() {
        return categories;
    }
}
