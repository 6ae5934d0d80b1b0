/*
 * Holds a company's business-registration details as plain public strings; it has no methods, so
 * callers fill and read the fields directly.
 */
package com.pelvara.app.oa.crm.model;

/**
 * 工商信息
 */
public class BusinessModel {

    /**
     * 登记状态
     */
    public String operatingState;

    public String companyName;

    public String hlCompanyName;

    public String legalPerson;

    /**
     * 注册资本
     */
    public String registerMoney;

    /**
     * 成立时间
     */
    public String registerDate;

    /**
     * 公司地址
     */
    public String address;

    /**
     * 经营范围
     */
    public String operatingScope;
}
