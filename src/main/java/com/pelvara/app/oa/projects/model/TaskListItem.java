/*
 * A small Serializable summary of one task for list views, plus int codes for a list's time range,
 * sort order and query type. Codes from different groups reuse the same numbers, so only the
 * parameter a code is passed in tells them apart.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class TaskListItem implements Serializable {
    // 时间范围
    public static final int LIST_AREATYPE_ALLTIME = -2;
    public static final int LIST_AREATYPE_TODAY = 0;
    public static final int LIST_AREATYPE_WEEK = -7;

    // 排序规则
    public static final int LIST_SORT_CREATE_TIME = 0;
    public static final int LIST_SORT_UPDATE_TIME = 4;
    public static final int LIST_SORT_PROJECT = 6;
    public static final int LIST_SORT_END_TIME = 126;
    public static final int LIST_SORT_PRIORITY = 10;
    // 按查询 type =
    public static final int LIST_SUB_TASK = -1;// 子任务
    public static final int LIST_TYPE_PENDING_RESP = 1;// 待我负责
    public static final int LIST_TYPE_PENDING_CREATE = 2;// 待我创建
    public static final int LIST_TYPE_PENDING_SCOPE = 3;// 待我查看
    public static final int LIST_TYPE_REPORT = -2;// 我汇报的
    public static final int LIST_TYPE_SCOPE = -3;// 某人待查看

    /**
     * Changing this value makes items serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8491368948942216735L;

    public long id;
    public String title;
    public long status, assignStatus;
    public long dueDate;
    public long completedChildTask;
    public long priority;
    public long childTask;
    public long fileAmount;
    public long userPermission;
    public ProjectTitle project;
    /**
     * ProjectTitle must stay Serializable. Otherwise, serializing an item whose project is
     * non-null throws NotSerializableException.
     */
    public static class ProjectTitle implements Serializable {
        private static final long serialVersionUID = 6070474470010120624L;
        public String title;
    }
}
