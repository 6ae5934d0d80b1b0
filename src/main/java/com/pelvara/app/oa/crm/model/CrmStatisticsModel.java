/*
 * Serializable pair of ints, a statistic value and its index, with no behaviour.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class CrmStatisticsModel implements Serializable {
    // 统计值
    public int statistics;
    // 索引
    public int index;
}
