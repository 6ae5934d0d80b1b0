/*
 * Groups project type field definitions into two lists, full and half.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectTypeBean  implements Serializable {
  public List<ProjectTypeModel> fullCustomFields;
  public List<ProjectTypeModel> halfCustomFields;
}
