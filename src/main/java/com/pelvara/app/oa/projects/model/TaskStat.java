package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * 项目任务统计：已完成和未完成的任务数
 */
public class TaskStat implements Serializable {

    private static final long serialVersionUID = 1L;

    public int done;
    public int todo;
}
