package com.pelvara.app.oa.crm.event;

/**
 * 修改选择的部门或者人员范围
 */

public class EBChangeSelectRange {
}
