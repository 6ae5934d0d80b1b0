package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 城县
 */

public class ClueCityModel {
    /**
     * 城县ID
     */
    @SerializedName("city_id")
    public String cityId;

    /**
     * 城县名
     */
    @SerializedName("city_name")
    public String cityName;
}
