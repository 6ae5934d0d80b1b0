/*
 * Event carrying a list of approval flows with a type string, plus either one selected flow or a
 * flow id; each constructor leaves the fields it does not take null.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalFlow;

import java.util.List;

/**
 * 审批流事件
 */
public class ApprovalFlowEvent {
    public List<ApprovalFlow> approvalFlowList;
    public ApprovalFlow approvalFlow;
    public String type;
    public String approvalFlowId;

    public ApprovalFlowEvent(List<ApprovalFlow> list, String type){
        approvalFlowList = list;
        this.type = type;
    }


    /**
     * Sets approvalFlowId but leaves approvalFlow null, so receivers must check which one is
     * present.
     */
    public ApprovalFlowEvent(List<ApprovalFlow> list,String approvalFlowId,String type){
        this.approvalFlowList=list;
        this.approvalFlowId=approvalFlowId;
        this.type=type;
    }

    public ApprovalFlowEvent(List<ApprovalFlow> list, ApprovalFlow flow, String type){
        approvalFlowList = list;
        approvalFlow = flow;
        this.type = type;
    }
}
