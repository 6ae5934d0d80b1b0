/*
 * One line of a contract's payment plan, with percent and money kept as text. Helpers read the
 * percent as a number and format the execute date with a payment or receipt suffix.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.app.Activity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;

public class ContractSpec implements Serializable{
    public String id;
    public int number;
    public String percent;
    public String amount;
    public String payType;  //收款方式
    public String payTypeId;
    public long executeDate;
    public String receivables;
    public String received;
    public String payTerms;
    public int order;
    public int clientId = -1;
    public String contractId;
    public String contractName;
    public int type;

    public double getPercent() {
        return StringUtils.toDouble(percent);
    }

    /**
     * Returns an empty string when the execute date is 0. Otherwise it appends the payment title
     * when type is 1 and the receive title for any other value. This parameter hides the type
     * field, so the field is never read here.
     */
    public String getDateStr(Activity activity , int type){
        String timeStr = "";
        if (executeDate == 0){
            return timeStr;
        }
        String suffix = type == 1 ? activity.getString(R.string.contract_payment_title)
                : activity.getString(R.string.contract_receive_title);
        timeStr = ContractFormatter.formatDate(executeDate) + suffix;
        return timeStr;
    }
}
