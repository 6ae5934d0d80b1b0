/*
 * Wrapper that holds a list of approval option models under its data field.
 */
package com.pelvara.app.oa.approval.model;

import java.util.List;

public class CascadeList {
    public List<ApprovalOptionsModel> data;
}
