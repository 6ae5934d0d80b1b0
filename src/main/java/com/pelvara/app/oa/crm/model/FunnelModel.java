/*
 * Holds one funnel stage: name, type, count, progress, amount text and percentage.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class FunnelModel implements Serializable {
    public int count;
    public String name;
    public String type;
    public int progress;
    public String stageAmount;
    public int percentage;
}
