/*
 * Request body for time suggestions: a date range, referenced user and group id lists, and a step
 * that defaults to 5, turned into JSON by buildPostString.
 */
package com.pelvara.app.oa.calendar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SuggestRequestModel implements Serializable {
    private static final long serialVersionUID = -2888162555646416692L;

    private String startDate;
    private String endDate;
    private List<String> refUsers;
    private List<String> refGroups;
    private int step = 5;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<String> getRefUsers() {
        return refUsers;
    }

    public List<String> getRefGroups() {
        return refGroups;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setRefUsers(List<String> refUsers) {
        this.refUsers = refUsers;
    }

    public void setRefGroups(List<String> refGroups) {
        this.refGroups = refGroups;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public static String buildPostString(SuggestRequestModel model){
        // Gson uses the field names as JSON keys, leaves out null fields by default and skips
        // static fields such as serialVersionUID, so renaming a field changes the posted key.
        return new Gson().toJson(model);
    }

}
