/*
 * Describes who handles one approval step and turns them into a display string. processType picks
 * between the single handler in idInfo and the list in multiIdsInfo.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

/**
 * 审批流程数据
 */
public class ApprovalProcess implements Serializable {
    public long id;
    public List<Long> multiIds;
    public int processType;//处理方式（0单人处理1会签2或签）
    public int type;
    public UserMeta idInfo;
    public List<UserMeta> multiIdsInfo;

    /**
     * 处理当前节点的办理人
     */
    public String toStr() {
        StringBuilder builder = new StringBuilder();
        String userStr = "";
        if (processType == 1 || processType == 2) {
            if (multiIdsInfo != null) {
                for (int i = 0; i < multiIdsInfo.size(); i++) {
                    UserMeta user = multiIdsInfo.get(i);
                    if (user != null) {
                        builder.append(user.fullname);
                    }
                    if (i != multiIdsInfo.size() - 1) {
                        builder.append(processType == 1 ? "、" : "/");
                    }
                }
            }
            userStr = builder.toString();
        } else {
            if (idInfo != null) {
                userStr = idInfo.fullname;
            }
        }
        return userStr;
    }
}
