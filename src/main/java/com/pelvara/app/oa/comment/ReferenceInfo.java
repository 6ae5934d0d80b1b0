package com.pelvara.app.oa.comment;

import com.pelvara.app.oa.core.elements.models.LabelModel;

import java.util.List;

/**
 * 评论 引用 实体类
 */

public class ReferenceInfo {
    public boolean selected = false;

    public String name;// 名称
    public String description;// 日报，周报
    /**
     * 0 means an object, 1 a weekly report, 2 a daily report.
     */
    public int type = 0;// 类型  0:对象    1：周报   2：日报
    public int count;// 记录数
    public int size;//附件数
    public List<LabelModel> labels;//全部标签
    public long startTime;
    public long endTime;
    public long updateTime;

    public ReferenceInfo(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
