/*
 * Describes one form field with integer required and hidden flags, field key, label and option
 * list.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class FieldRule implements Serializable {
    private static final long serialVersionUID = -1058807557359553871L;
    public int required;
    public int hidden;
    public String field;
    public String fieldName;

    public List<DictItem> options;
}
