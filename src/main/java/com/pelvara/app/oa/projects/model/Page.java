/*
 * Generic contract for an object that exposes its list of T items and lets callers replace that
 * list.
 */
package com.pelvara.app.oa.projects.model;

import java.util.List;

public interface Page<T> {
    List<T> getData();
    void setData(List<T> data);
}
