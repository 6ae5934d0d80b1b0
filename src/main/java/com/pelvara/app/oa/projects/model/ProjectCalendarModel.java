/*
 * Serializable calendar result: the model holds a list of days, and each day holds its own list of
 * TaskDetail entries.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectCalendarModel implements Serializable {
    public List<ProjectCalendarModelDay> days;

    public static class ProjectCalendarModelDay implements Serializable {
        public List<TaskDetail> tasks;
    }
}
