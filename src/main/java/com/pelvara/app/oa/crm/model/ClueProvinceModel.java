package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 省份
 */
public class ClueProvinceModel {
    /**
     * 省份名字
     */
    @SerializedName("province_name")
    public String provinceName;

    /**
     * 城县列表
     */
    @SerializedName("city_list")
    public List<ClueCityModel> cityList;
}
