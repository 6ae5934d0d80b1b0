/*
 * Holds one stay entry of a trace: start and end times, a point count, stay duration and place as
 * strings, plus a point type, a vendor code and a coordinate string. parseAMapLatLng rewrites
 * coordinate in place through LocationConverter when the vendor code is 1. It returns the current
 * coordinate in every case.
 */
package com.pelvara.app.oa.outdoor.model;

import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationConverter;

import java.io.Serializable;

public class FieldStay implements Serializable{
    //开始时间
    private String startTime;
    private String endTime;
    private String endTimeTemp;
    //定位总数
    private String num;
    //居留时间
    private String stayTime;
    //居留地点
    private String stayPlace;
    //位置的类型
    public int tracePointType;
    public int mapServiceVendor = 1;
    public String coordinate;
    // 转换坐标后以 ["纬度","经度"] 的形式写回 coordinate
    public String parseAMapLatLng() {
        // For any other vendor value, coordinate is returned untouched.
        if (mapServiceVendor == 1) {
            LatLng latLng = LocationConverter.fromCoordinate(coordinate);
            // If parsing or conversion yields null, coordinate keeps its old value rather than
            // being cleared.
            if (latLng != null) {
                latLng = LocationConverter.convert(latLng.latitude, latLng.longitude);
                if (latLng != null) {
                    // For example, a converted point of 30.5, 114.3 is stored as ["30.5","114.3"].
                    // mapServiceVendor stays 1, so a later call passes this stored string to
                    // fromCoordinate again.
                    coordinate = "[\""+latLng.latitude+"\",\""+latLng.longitude+"\"]";
                }
            }
        }
        return coordinate;
    }


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getStayTime() {
        return stayTime;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public String getStayPlace() {
        return stayPlace;
    }

    public void setStayPlace(String stayPlace) {
        this.stayPlace = stayPlace;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeTemp() {
        return endTimeTemp;
    }

    public void setEndTimeTemp(String endTimeTemp) {
        this.endTimeTemp = endTimeTemp;
    }

    @Override
    public String toString() {
        // Includes tracePointType but leaves out mapServiceVendor and coordinate. Every value,
        // numbers included, is wrapped in single quotes.
        return "FieldStay{" +
                "startTime='" + startTime + '\'' +
                ", tracePointType='" + tracePointType + '\'' +
                ", num='" + num + '\'' +
                ", stayTime='" + stayTime + '\'' +
                ", stayPlace='" + stayPlace + '\'' +
                ", endTime='" + endTime + '\'' +
                ", endTimeTemp='" + endTimeTemp + '\'' +
                '}';
    }
}
