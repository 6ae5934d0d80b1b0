/*
 * Serializable supplier or customer record. It holds phone, tax and bank account details as text,
 * status and type codes, audit ids and times, and a list of SupplierContacts.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.List;

public class SupplierCustomer implements Serializable{
    public String id;
    public long tenantId;
    public long createdById;
    public String name;
    public String number;
    public String phoneNumber;
    public String remark;
    public String supplierType;
    public int status;      // 供应商状态
    public List<SupplierContacts> contacts;
    public int type;        // 供应商类型
    public long createdAt;
    public long updatedAt;
    public long updatedById;
    public String taxpayerNumber;
    public String accountNumber;
    public String accountBank;
}
