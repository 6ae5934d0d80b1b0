/*
 * Holds a customer's owner id and info, its principal list and operation strings;
 * CustomerPrincipalTypeAdapter converts it to and from JSON.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerPrincipal implements Serializable {
    public long customerId;
    public UserMeta ownerInfo;
    public long owner;
    public ArrayList<PrincipalModel> principals;
    public ArrayList<String> opreations;
}
