/*
 * Serializable pair of a string id and a BasicCreateModel, which ProjectActivityCreateTypeAdapter
 * maps to and from JSON.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;

import java.io.Serializable;

public class ProjectActivityCreate implements Serializable {
  public String id;
  public BasicCreateModel projectNews;
}
