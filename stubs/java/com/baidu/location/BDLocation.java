// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), not served: one fix with its accuracy, time and address.
package com.baidu.location;

public class BDLocation {

    private double latitude;

    private double longitude;

    private float radius;

    private String time;

    private String addrStr;

    private String province;

    private String city;

    private String cityCode;

    private String district;

    public BDLocation() {
    }

    void setPosition(double latitude, double longitude, float radius, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
    }

    void setAddress(String addrStr, String province, String city, String cityCode, String district) {
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
    }

    /** Latitude in the coordinate type the client asked for. */
    public double getLatitude() {
        return latitude;
    }

    /** Longitude in the coordinate type the client asked for. */
    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** The full address; null when no address was asked for or none is known. */
    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }
}
