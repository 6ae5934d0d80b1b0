package com.pelvara.app.oa.outdoor.model;

import java.util.List;

/**
 * Boxed fields stay null when unset, so the filter can be left unset.
 */
public class PlanListRequestModel {

    public Integer offset;//起始数量
    public Integer limit;//长度

    public List<Long> createdByIds;//创建人ID列表
    public List<Integer> status;//状态
    public Integer type;//类型
    public Long beginTime;//开始时间 时间戳
    public Long endTime;//结束时间

}
