/*
 * Public-field record of a weather id, its condition text and its temperature.
 */
package com.pelvara.app.oa.crm.model;

public class WeatherModel {
    public int id;                  //天气主键
    public String weather;          //天气状况
    public int temp;                //天气温度
}
