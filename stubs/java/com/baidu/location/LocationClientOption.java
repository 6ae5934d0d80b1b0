// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), not served: which providers to use, the coordinate type and whether to look up the address.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network. */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;

    boolean openGps = false;

    String coorType = "gcj02";

    boolean isNeedLocationDescribe = false;

    boolean isNeedAddress = false;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * "gcj02" or "bd09ll"; any other type gets the providers' WGS-84 coordinates.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedLocationDescribe(boolean isNeed) {
        isNeedLocationDescribe = isNeed;
    }

    public void setIsNeedAddress(boolean isNeed) {
        isNeedAddress = isNeed;
    }
}
