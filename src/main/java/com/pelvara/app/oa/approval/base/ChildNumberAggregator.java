/*
 * Reads number data from the children of an options model that sit at a given position key, giving
 * a numeric total and the unit of the matching number child. With a null or empty key, or a model
 * without children, sumChildValues returns zero and getChildUnit returns an empty string.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.core.ApprovalTag;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 对子类数字进行聚合的类
 */

public class ChildNumberAggregator implements ApprovalTag<ApprovalOptionsModel> {

    /**
     * Compared with each child's propertiesPosition to pick the child whose value or unit is read.
     */
    private String key;

    public ChildNumberAggregator(String key){
        this.key = key;
    }

    /**
     * 计算子类数字的和
     */
    public BigDecimal sumChildValues(ApprovalOptionsModel tag) {
        // Children of type number or expression qualify. A String value is parsed and an empty one
        // adds nothing. A Map is wrapped in FunctionResultModel and a FunctionResultModel is used
        // as is, adding its result. Any other value adds nothing.
        BigDecimal result = new BigDecimal(0);
        if (key != null && !TextUtils.isEmpty(key)) {
            if (tag != null && tag.getChildren() != null) {
                for (ApprovalOptionsModel child : tag.getChildren()) {
                    String type = child == null ? null : child.getType();
                    if (child != null && ("number".equals(type) || "expression".equals(type))
                            && key.equals(child.propertiesPosition())) {
                        if (child.getValue() instanceof String) {
                            String val = (String) child.getValue();
                            if (!TextUtils.isEmpty(val)) {
                                // An unparsable string shows a toast, logs the message and returns
                                // the total gathered so far instead of throwing.
                                try {
                                    result = result.add(new BigDecimal((String) child.getValue()));
                                } catch (NumberFormatException e) {
                                    AppHelper.showToast("\u8ba1\u7b97\u9519\u8bef");
                                    Logger.log(ChildNumberAggregator.class, e.getMessage());
                                    return result;
                                }
                            }//数字为空时
                        }else if (child.getValue() instanceof Map){
                            FunctionResultModel model = new FunctionResultModel((Map<String ,Object>) child.getValue());
                            result = result.add(model.getResult());
                        }else if (child.getValue() instanceof FunctionResultModel){
                            result = result.add(((FunctionResultModel) child.getValue()).getResult());
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 子类单位
     */
    public String getChildUnit(ApprovalOptionsModel tag) {
        String unit = "";
        if (key != null && !TextUtils.isEmpty(key)) {
            if (tag != null && tag.getChildren() != null) {
                for (ApprovalOptionsModel child : tag.getChildren()) {
                    String type = child == null ? null : child.getType();
                    // Only number children give a unit; expression children at the same position
                    // are skipped, and the first match ends the search.
                    if (child != null && "number".equals(type)
                            && key.equals(child.propertiesPosition())) {
                        unit = child.propertiesUnit();
                        break;
                    }
                }
            }
        }

        return unit;
    }
}
