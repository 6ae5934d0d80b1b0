package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 行业
 */
public class ClueIndustryModel {

    /**
     * 行业ID
     */
    @SerializedName("industry_id")
    public String industryId;

    /**
     * 行业名
     */
    @SerializedName("industry_name")
    public String industryName;
}
