/*
 * Bundles the assistant's inputs: route code, customer name and id, time, nearby and
 * success-example customers, start and end weather, clues and a location.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

/**
 * 智能助手参数
 */

public class IntelligentAssistantParams {
    public int route;
    public String customerName;
    public long customerId;
    public long time;

    public List<CustomerModel> nearbyCustomerList;
    public List<SuccessExpCustomerModel> successExpCustomerList;
    public WeatherModel startWeatherModel;
    public WeatherModel endWeatherModel;
    public List<ClueModel> clueList;

    public PoiData poiData;


}
