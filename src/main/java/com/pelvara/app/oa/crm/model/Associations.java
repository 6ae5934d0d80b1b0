/*
 * Groups the customers, contacts, opportunities and contracts that one record is linked to, in a
 * form that can be serialized.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * 关联的对象
 */
public class Associations implements Serializable {
    public List<CustomerModel> customer;

    public List<ContactModel> contacts;

    public List<OpportunityModel> opportunity;

    public List<ContractModel> contract;
}
