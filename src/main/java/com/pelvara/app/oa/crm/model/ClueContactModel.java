package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 线索联系方式
 */

public class ClueContactModel {
    /**
     * 名称
     */
    @SerializedName("contact_name")
    public String contactName;

    /**
     * 联系类型（电话、网站..)
     */
    @SerializedName("contact_type")
    public int contactType;

    /**
     * 联系方式的值
     */
    @SerializedName("contact_value")
    public String contactValue;
}
