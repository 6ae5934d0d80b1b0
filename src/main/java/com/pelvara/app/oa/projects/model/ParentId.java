/*
 * Serializable wrapper around one string id, given at construction; CreateTaskModel carries it in
 * its parent field.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class ParentId implements Serializable {
  public String id;

  public ParentId(String id) {
    this.id = id;
  }
}
