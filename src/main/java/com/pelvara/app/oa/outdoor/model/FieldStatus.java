package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤追踪状态model
 */

public class FieldStatus implements Serializable{
    // 用户设置的团队数
    public int fieldcount = 0;
    // 外勤是否开启
    public boolean isOpened;
    // 外勤追踪是否在组织汇报关系中
    public boolean isInFieldList;
}
