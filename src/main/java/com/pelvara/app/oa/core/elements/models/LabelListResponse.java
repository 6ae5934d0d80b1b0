/*
 * Holds a total count together with a list of label models.
 */
package com.pelvara.app.oa.core.elements.models;

import java.util.List;

public class LabelListResponse {
    public int total;
    public List<LabelModel> items;
}
