/*
 * A plain serializable bean for one trace position, with getters and setters that do no checks, so
 * any field stays null or zero until set. The coordinate pair stays one string that nothing here
 * splits or validates. toString prints only the coordinate, vendor and place.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 一个定位点: the position reported by the field-work trace, coordinates as
 * ["latitude","longitude"] in the system of mapServiceVendor (1 Baidu, 2 AMap, 4 Tencent).
 */
public class FieldLocation implements Serializable {

    private String coordinate;
    /**
     * Left unset this is 0, which matches none of the listed vendors.
     */
    private int mapServiceVendor;
    private String province;
    private String city;
    private String district;
    private String place;
    private float accuracy;

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public int getMapServiceVendor() {
        return mapServiceVendor;
    }

    public void setMapServiceVendor(int mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public String toString() {
        // Leaves out province, city, district and accuracy.
        return "FieldLocation{" +
                "coordinate='" + coordinate + '\'' +
                ", mapServiceVendor=" + mapServiceVendor +
                ", place='" + place + '\'' +
                '}';
    }
}
