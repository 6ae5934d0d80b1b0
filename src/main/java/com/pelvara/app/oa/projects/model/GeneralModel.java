/*
 * Serializable pair of a name string and a long id.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class GeneralModel implements Serializable{
    public String name;
    public long id;
}
