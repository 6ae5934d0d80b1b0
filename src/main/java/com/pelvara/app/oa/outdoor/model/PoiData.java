/*
 * Serializable, cloneable location record holding address text, region names, coordinates and
 * accuracy. Fields marked @Expose are the only ones a Gson built with
 * excludeFieldsWithoutExposeAnnotation reads or writes.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 通用的Poi数据
 */

@SuppressWarnings("unused")
public class PoiData implements Serializable, Cloneable {
    // 地图厂商
    public int mapVendor = 1;
    @Expose
    public String addressTitle = "";
    @Expose
    public String addressDetail = "";

    //是否是定位生成的poidata
    public boolean isLocation;

    @Expose
    public String cityCode;
    public String province = "";
    public String city = "";
    public String district = "";

    //纬度
    @Expose
    public double latitude;
    //经度
    @Expose
    public double longitude;

    //精度
    public float accuracy;

    /**
     * Object.clone copies every field, sharing the String references; if it throws, the trace is
     * printed and null is returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

}
