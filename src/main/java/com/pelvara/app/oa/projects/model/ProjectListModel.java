/*
 * Serializable container of two ProjectModel lists, a TeamModel list and a string. It declares a
 * fixed serialVersionUID so the stream id does not depend on a computed class hash.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectListModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ProjectModel> stars;
    public ArrayList<ProjectModel> personal;
    public ArrayList<TeamModel> team;
    public String undoTasks;
}
