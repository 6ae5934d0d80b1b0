package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 某天外勤轨迹的详细信息: the stay points and the distance covered.
 */
public class FieldLocationAll implements Serializable {

    private List<FieldStay> stayPoints;

    /** Total distance, as the server formats it. */
    private String totalDistance;

    /**
     * Never null: an empty list when the trace has no stay points.
     */
    public List<FieldStay> getStayPoints() {
        if (stayPoints == null) {
            stayPoints = new ArrayList<>();
        }
        return stayPoints;
    }

    public String getTotalDistance() {
        return totalDistance == null ? "0" : totalDistance;
    }
}
