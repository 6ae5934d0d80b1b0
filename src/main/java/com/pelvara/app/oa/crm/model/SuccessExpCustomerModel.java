/*
 * Serializable holder for a company name, a remark and a list of shared-info entries.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class SuccessExpCustomerModel implements Serializable {
    public String companyName;
    public String remark;
    public List<SharedInfoModel> sharedInfo;
}
