/*
 * Serializable holder pairing a list of Long ids with a list of PlanContact records and one
 * UserMeta.
 */
package com.pelvara.app.oa.outdoor.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class RangeInfo implements Serializable{

    public List<Long> inferior;//下级
    public List<PlanContact> inferiorInfo;
    public UserMeta mUserMeta;
}
