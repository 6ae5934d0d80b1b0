/*
 * One rejected approval step: either a single handler or a list of handlers, plus the action type
 * and whether the step ran in parallel or race mode. It turns its handlers into a JSON array of
 * ids and into a numbered display label, and defines value equality over all six fields.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.UserMeta;

import java.util.List;

import org.json.JSONArray;

/**
 * 拒绝的审批流程内部item内容
 */

public class RejectItem {

    public UserMeta idInfo;
    public long id;
    public List<Long> multiIds; // 多选处理人使用
    public List<UserMeta> multiIdsInfo; // 多选处理人使用
    public int type; // 0: 自动忽略 1:同意 2:请求补充材料 3:拒绝
    public int processType; // 1:并行审批 2:抢占审批

    /**
     * multiIds wins when it is non-empty, so [5, 7] gives [5, 7]. Otherwise the single id is
     * added, so an empty list with id 0 still yields [0].
     */
    public JSONArray getTargetOwnerIds() {

        JSONArray jsonArray = new JSONArray();
        if (!ListUtils.isListEmpty(multiIds)) {
            for (Long id : multiIds) {
                JsonUtils2.addObject(jsonArray, id);
            }
        } else {
            JsonUtils2.addLong(jsonArray, id);
        }

        return jsonArray;
    }

    public String idStr() {
        // Derived from hashCode, so items that are equal by value share this string, and changing
        // any field changes it; distinct items may still collide.
        return String.valueOf(this.hashCode());
    }

    /**
     * Builds "idx-mode-names"; for example, idx 2, processType 1 and users A and B give
     * "2-并行审批-A,B". Race mode joins names with "/", and other types use the ordinary label.
     */
    public String contentStr(int idx) {

        StringBuilder sb = new StringBuilder();
        sb.append(idx).append("-");
        switch (processType) {
            case MultiHistory.PARALLEL_APPROVAL_HISTORY:
                sb.append("并行审批").append("-");
                break;
            case MultiHistory.RACE_APPROVAL_HISTORY:
                sb.append("抢占审批").append("-");
                break;
            default:
                sb.append("普通审批").append("-");
                break;
        }

        String finalStr = "";
        if (!ListUtils.isListEmpty(multiIdsInfo)) {
            for (UserMeta user : multiIdsInfo) {
                sb.append(DataPreprocessUtil.buildUserDisplayName(user, false, false));
                if (MultiHistory.PARALLEL_APPROVAL_HISTORY == processType) {
                    sb.append(",");
                } else {
                    sb.append("/");

                }
            }
            // Drops the separator appended after the last name.
            finalStr = sb.substring(0, sb.length() - 1);
        } else {
            if (null != idInfo) {
                sb.append(DataPreprocessUtil.buildUserDisplayName(idInfo, false, false));
            }
            // With no user list and no idInfo, the label ends in the dash, for example "3-普通审批-".
            finalStr = sb.toString();

        }

        return finalStr;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RejectItem that = (RejectItem) o;

        if (id != that.id) return false;
        if (processType != that.processType) return false;
        if (type != that.type) return false;
        if (multiIds != null ? !multiIds.equals(that.multiIds) : that.multiIds != null)
            return false;
        if (idInfo != null ? !idInfo.equals(that.idInfo) : that.idInfo != null) return false;
        return multiIdsInfo != null ? multiIdsInfo.equals(that.multiIdsInfo) : that.multiIdsInfo == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves, then mixes in the same fields that
        // equals compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (multiIds != null ? multiIds.hashCode() : 0);
        result = 31 * result + processType;
        result = 31 * result + type;
        result = 31 * result + (idInfo != null ? idInfo.hashCode() : 0);
        result = 31 * result + (multiIdsInfo != null ? multiIdsInfo.hashCode() : 0);
        return result;
    }
}
