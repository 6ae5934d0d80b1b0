/*
 * Serializable contact record with string fields; isContact converts type with StringUtils.toInt
 * and is true only when the result equals 2.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;

public class PlanContact implements Serializable {

    public String id;
    public String fullname;//联系人名
    public String type; //2联系人
    public String status;
    public String avatar; //头像

    public boolean isContact(){
        return StringUtils.toInt(type) == 2;
    }
}
