/*
 * Serializable holder that pairs two string ids with a nested CreateTaskModel.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class ParentTaskModel implements Serializable {
  public String taskBoardId;
  public String id;
  public CreateTaskModel task;

}
