/*
 * Serializable record of int and long fields and a name, with no behavior of its own.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class DictModel implements Serializable{
    public int fieldId;
    public int isDefault;
    public long id;
    public String name;
    public int orderIndex;
    public int type;
}
