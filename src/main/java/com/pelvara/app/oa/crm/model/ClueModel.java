/*
 * Carries one sales lead as read from JSON. The SerializedName annotations map snake_case keys
 * such as clue_id and dist onto the Java fields, and the key "class" lands in isClass because
 * class is a Java keyword. The flags called, hasMobile, hasWebsite and newComer are held as ints
 * rather than booleans. The address, legalPerson, mainScope, regCapital and sharedHolderInfo
 * fields have no annotation, so they bind to keys under the naming policy of the Gson instance in
 * use.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class implements Serializable, Java serialization of a lead succeeds only if the
 * PoiData objects in address are serializable too.
 */
public class ClueModel implements Serializable {
    /**
     * 线索ID
     */
    @SerializedName("clue_id")
    public String clueId;

    /**
     * 线索查看状态
     */
    @SerializedName("called")
    public int called;

    /**
     * 线索状态
     */
    @SerializedName("class")
    public int isClass;

    /**
     * 公司名称
     */
    @SerializedName("company_name")
    public String companyName;

    /**
     * 备注联系人数量
     */
    @SerializedName("contact_num")
    public int contactNum;

    /**
     * 发现时间
     */
    @SerializedName("found_time")
    public String foundTime;

    /**
     * 是否有手机
     */
    @SerializedName("has_mobile")
    public int hasMobile;

    /**
     * 是否有网站
     */
    @SerializedName("has_website")
    public int hasWebsite;

    /**
     * 是否为新接手的
     */
    @SerializedName("newcomer")
    public int newComer;

    /**
     * 推荐理由
     */
    @SerializedName("recommend_reason")
    public String recommendReason;

    /**
     * 经营地址
     */
    public List<PoiData> address;

    /**
     * 法定代表人
     */
    public String legalPerson;

    /**
     * 主要经营范围
     */
    public String mainScope;

    /**
     * 注册资本
     */
    public String regCapital;

    /**
     * 股东信息
     */
    public String sharedHolderInfo;

    /**
     * 距离
     */
    @SerializedName("dist")
    public double distance;
}
