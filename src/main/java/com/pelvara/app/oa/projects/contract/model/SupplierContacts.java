/*
 * Serializable contact person for a supplier: name, phone, email and a remark.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

public class SupplierContacts implements Serializable{
    public String name;
    public String phone;
    public String email;
    public String remark;
}
