package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

/**
 * Serializable overtime span whose start and end dates are kept as strings.
 */
public class OverTimeItem implements Serializable {
    public String startDate;
    public String endDate;
}
