/*
 * One step in an approval trail. It holds a numeric result code plus the person and remark for
 * that step, and turns the code into display text and an icon. Every getter switches on the same
 * result field over codes 0 through 5. Any other code makes the string getters return null and
 * getResId return 0.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class ContractApprovalHistory implements Serializable{
    public int result;
    public UserMeta ownerInfo;
    public String remark;
    public long owner;
    public long startTime;

    /**
     * Maps the result code to a fixed Chinese status label. Codes outside 0 to 5 fall through the
     * switch and return null.
     */
    public String getResult() {
        String result = null;
        switch (this.result) {
            case 0:
                result = "草稿";
                break;

            case 1:
                result = "未处理";
                break;

            case 2:
                result = "提交";
                break;

            case 3:
                result = "已通过";
                break;

            case 4:
                result = "驳回";
                break;

            case 5:
                result = "已撤回";
                break;
        }
        return result;
    }

    /**
     * Returns null when the stored remark is null or empty. Otherwise a label is put in front of
     * the remark only for codes 3 and 4. Code 4 with remark "x" gives the reason label followed by
     * "x", while code 1 gives just "x".
     */
    public String getRemark() {
        String remark = null;
        if (!TextUtils.isEmpty(this.remark)) {
            switch (result) {
                case 3:
                    remark = "备注:";
                    break;

                case 4:
                    remark = "原因:";
                    break;

            }
            remark = (remark != null ? remark : "") + this.remark;
        }
        return remark;
    }

    /**
     * Picks the label shown before the owner's name. Code 1 gives an empty string rather than
     * null, so only codes outside 0 to 5 return null.
     */
    public String getOwner() {
        String result = null;
        switch (this.result) {
            case 0:
                result = "创建人:";
                break;

            case 1:
                result = "";
                break;

            case 2:
                result = "提交人:";
                break;

            case 3:
                result = "经办人:";
                break;

            case 4:
                result = "经办人:";
                break;

            case 5:
                result = "撤回人:";
                break;
        }
        return result;
    }

    /**
     * Drawable for the step's icon, where codes 0, 1 and 2 share the draft icon. Unknown codes
     * return 0, which is not a resource id.
     */
    public int getResId() {
        int resId = 0;
        switch (this.result) {
            case 0:
            case 1:
            case 2:
                resId = R.drawable.contract_approval_history_draft_icon;
                break;

            case 3:
                resId = R.drawable.contract_approval_history_tg_icon;
                break;

            case 4:
                resId = R.drawable.contract_approval_history_bh_icon;
                break;

            case 5:
                resId = R.drawable.contract_approval_history_retract_icon;
                break;
        }
        return resId;
    }
}
