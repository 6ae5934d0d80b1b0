/*
 * Groups MailUserContactBean items under a display title; the builder sets the title and starts
 * with an empty, growable items list.
 */
package com.pelvara.app.oa.mail.model;

import java.util.ArrayList;
import java.util.List;

public class MailContactBeanSetion {
    public String showTitle;
    public List<MailUserContactBean> items;

    public static MailContactBeanSetion buildContactBeanScetion(String showTitle){
        MailContactBeanSetion setion = new MailContactBeanSetion();
        setion.showTitle = showTitle;
        setion.items = new ArrayList<MailUserContactBean>();
        return setion;
    }
}
