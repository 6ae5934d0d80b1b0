/*
 * Serializable holder for three independent booleans, each false until its setter is called. No
 * rule ties apply, pay and open together.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤追踪特权model
 */

public class FieldPermission implements Serializable {
    /**
     * 是否已申请外勤追踪权限
     */
    private boolean apply;

    /**
     * 是否已支付
     */
    private boolean pay;

    /**
     * 是否已开启追踪
     */
    private boolean open;

    /**
     * The getters use the is prefix, which bean-style tools map to the property names apply, pay
     * and open.
     */
    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
