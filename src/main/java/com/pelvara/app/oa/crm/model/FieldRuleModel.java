/*
 * Wraps a list of FieldRule entries for serialization; the list starts empty rather than null.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldRuleModel implements Serializable {
    private static final long serialVersionUID = 2024547863610825312L;

    public List<FieldRule> items = new ArrayList<>();

}
