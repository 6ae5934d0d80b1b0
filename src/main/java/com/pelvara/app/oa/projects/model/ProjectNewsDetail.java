/*
 * Adds the owning project's id and name to the inherited detail fields.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;

public class ProjectNewsDetail extends BasicDetailModel {
    public String projectId;
    public String projectName;
}
