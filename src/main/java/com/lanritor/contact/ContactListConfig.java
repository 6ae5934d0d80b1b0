/*
 * Holds the settings for one contact list screen: title text, the activity class to open, a type
 * id, preselected ids, and optional checker and filter callbacks that each test a Contact against
 * a Context.
 */
package com.lanritor.contact;

import android.content.Context;

import java.util.ArrayList;

public class ContactListConfig {

    public String title = "成员列表";
    
    public Class<? extends ContactListActivity> activityClass = ContactListActivity.class;
    public long typeId = -3L;
    public ArrayList<Long> selectedIds = null;
    
    ContactChecker checker;
    ContactFilter filter;
    ContactListActivity listActivity;
    
    public Object extra = null;
    
    /**
     * Only the title differs from a fresh config, since typeId is set to the same -3 it already
     * defaults to.
     */
    public static ContactListConfig createCallRecord() {
        ContactListConfig config = new ContactListConfig();
        config.title = "通讯录";
        config.typeId = -3L;
        return config;
    }
    
    /**
     * Copies only title, typeId, selectedIds, checker and filter, so activityClass, extra and
     * listActivity take their defaults, and the copy shares the same selectedIds list object with
     * the source.
     */
    @Override
    public Object clone() {
        
        ContactListConfig ret = null;
        
        try{
            ret = new ContactListConfig();
                
            ret.title = this.title;
            ret.typeId = this.typeId;
            ret.selectedIds = this.selectedIds;
            ret.checker = this.checker;
            ret.filter = this.filter;
            
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        
        return ret;
    }
    
    public static interface ContactChecker {
        public boolean matches(Contact ct, Context context);
    }
    
    public static interface ContactFilter{
        public boolean matches(Contact ct, Context context);
    }
    
}
