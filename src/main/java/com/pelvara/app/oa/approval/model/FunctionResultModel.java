/*
 * Holds the numeric result of a form function and the expression text it came from, built either
 * directly or from a map of raw values.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.log.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * 表单Function的运算结果 result
 */
public class FunctionResultModel implements Serializable {

    @Expose
    private String exp = "";
    @Expose
    public BigDecimal result;

    public BigDecimal getResult() {
        return result;
    }

    public FunctionResultModel setResult(BigDecimal result) {
        this.result = result;
        return this;
    }

    public String getExp() {
        return exp;
    }

    public FunctionResultModel setExp(String exp) {
        this.exp = exp;
        return this;
    }

    public FunctionResultModel(BigDecimal result) {
        this.result = result;
    }

    /**
     * The "result" entry must be a non-null String. It is trimmed and parsed, so " 12.50 " becomes
     * 12.50, while unparseable text such as "abc" falls back to 0 and is logged. Without the key,
     * result stays null.
     */
    public FunctionResultModel(Map result) {
        if(result.containsKey("result")) {
            try {
                this.result = new BigDecimal(((String) result.get("result"))
                        .trim());
            } catch (NumberFormatException e) {
                this.result = new BigDecimal("0");
                Logger.error(FunctionResultModel.class, e.getMessage());
            }
        }
        if(result.containsKey("exp")) {
            this.exp = (String) result.get("exp");
        }
    }
}
