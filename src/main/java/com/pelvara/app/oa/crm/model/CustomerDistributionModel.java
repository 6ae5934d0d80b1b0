/*
 * Serializable name-and-count pair; the no-argument constructor leaves name null and count zero,
 * and the two-argument constructor takes the name first.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class CustomerDistributionModel implements Serializable {
    public int count;
    public String name;

    public CustomerDistributionModel() {
    }

    public CustomerDistributionModel(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
