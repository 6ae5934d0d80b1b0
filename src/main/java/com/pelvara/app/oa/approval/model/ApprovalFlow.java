package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.List;

/**
 * 审批流：type "0" 为系统审批流，"1" 为自定义审批流；advancedProcess 为各节点的处理人
 */
public class ApprovalFlow implements Serializable {
    private String id;
    private String title;
    /**
     * The title with its role and warning tags, as ApprovalFlowItemView shows it.
     */
    private String newTitle;
    private String type;
    /**
     * False when the flow can no longer be used as it stands; a flow that does not say so is
     * usable.
     */
    private boolean normal = true;
    private List<ApprovalProcess> advancedProcess;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public String getType() {
        return type;
    }

    public boolean isNormal() {
        return normal;
    }

    public List<ApprovalProcess> getAdvancedProcess() {
        return advancedProcess;
    }
}
