/*
 * Serializable card of contact fields. tels is the only list field, and it starts as an empty
 * list, so callers can add numbers without a null check.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VCardModel implements Serializable {
    public String fullname;
    public String company;
    public String department;
    public String title;
    public String desc;
    public String address;
    public ArrayList<String> tels = new ArrayList<>();
    public String telFax;
    public String email;
    public String website;
    public String im;
    public String note;
    public String zipcode;
}
