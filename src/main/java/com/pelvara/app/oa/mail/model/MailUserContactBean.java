/*
 * Holds one mail contact's group id, id, name and email, and derives pinyin forms of the name
 * through the Contact helpers. Each derived value is computed on its first request from
 * contact_name and then reused. getPYName feeds both getPinyinNameNoSpace and getFirstPinyinName,
 * and getFirstIndex reads contact_name directly.
 */
package com.pelvara.app.oa.mail.model;

import com.lanritor.contact.Contact;

import java.io.Serializable;

public class MailUserContactBean implements Serializable {
    private String cgroupid;
    private String contact_id;
    private String contact_name;
    private String contact_email;
    /*拼音*/
    private String py_name;
    private String pyns_name;
    /**
     * Transient, so it is not serialized and is rebuilt on the first getFirstPinyinName call after
     * deserialization.
     */
    protected transient String pinyinAbbrev=null;
    /**
     * Zero means not yet computed. If Contact.getFirstIndexChar itself returns 0, the lookup is
     * repeated on every call.
     */
    private char indexChar=0;

    public MailUserContactBean() {

    }
    public String getCgroupid() {
        return cgroupid;
    }

    public void setCgroupid(String cgroupid) {
        this.cgroupid = cgroupid;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }
    public String getFullname(){
        return getContact_name();
    }
    public String getPYName(){
        if(py_name==null){
            py_name=Contact.converterToPinYin(getFullname());
        }
        return py_name;
    }
    public final String getPinyinNameNoSpace(){
        if(pyns_name==null){pyns_name = getPYName().replace(" ","");}
        return pyns_name;
    }
    public char getFirstIndex(){
        if(indexChar==0){indexChar = Contact.getFirstIndexChar(getContact_name());}
        return indexChar;
    }
    /**
     * Takes the first non-space character of each space-separated word of the pinyin name. For
     * example, "zhang  san" gives "zs": the second space is skipped because a new word is already
     * pending. Leading spaces are skipped the same way.
     */
    public final String getFirstPinyinName(){
        if (pinyinAbbrev == null)
        {
            String originName = getPYName();
            boolean isNewWord = true;
            StringBuilder builder = new StringBuilder(8);
            for (int i = 0; i < originName.length(); ++i)
            {
                char ch = originName.charAt(i);
                if (isNewWord)
                {
                    if (ch != ' ')
                    {
                        builder.append(ch);
                        isNewWord = false;
                    }
                }
                else if (ch == ' ')
                {
                    isNewWord = true;
                }
            }
            pinyinAbbrev = builder.toString();
        }
        return pinyinAbbrev;
    }
}
