/*
 * Serializable pair of an approval id and a type string, both Gson-exposed.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ApprovalRelatedModel implements Serializable {

    @Expose
    public String approvalId;
    @Expose
    public String type;
}
