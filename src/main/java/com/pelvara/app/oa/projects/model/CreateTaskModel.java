/*
 * Extends BasicCreateModel with task fields, which CreateTaskModelTypeAdapter maps to JSON
 * together with the inherited ones.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;

import java.util.List;

public class CreateTaskModel extends BasicCreateModel {
    public List<Long> principalIds;
    public int priority;
    public String dueDate;
    public String customerId;
    public ParentId parent;
}
