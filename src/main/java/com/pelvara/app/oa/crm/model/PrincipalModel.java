/*
 * Holds a principal's id and user details, an owner value and three option values for contracts,
 * customers and contacts. The constructor sets only the id.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class PrincipalModel implements Serializable {
    public int principalId;
    public UserMeta principalIdInfo;
    public int owner;
    public int optionsContract;
    public int optionsCustomer;
    public int optionsContact;

    public PrincipalModel(int principalId) {
        this.principalId =  principalId;
    }
}
