/*
 * Holds the customer source, category, level and status dictionaries as DictItem lists, each
 * paired with a display name, plus a version number and a default status; a new instance starts
 * with empty lists.
 */
package com.pelvara.app.oa.crm.model;

import java.util.ArrayList;
import java.util.List;

public class CustomerDictResponseModel {

    public String sourceName;

    public List<DictItem> sourceList = new ArrayList<>();

    // 客户分类
    public String categoryName;

    public List<DictItem> categoryList = new ArrayList<>();

    public String levelName;

    // 意向度列表
    public List<DictItem> levelList = new ArrayList<>();

    // 客户状态列表
    public List<DictItem> statusList = new ArrayList<>();

    public String statusName;

    public int version;

    // 默认状态
    public int statusDefault;

}
