package com.pelvara.app.oa.approval.core;

/**
 * Desc: View 标记类，标记View的数据类型，方便对数据做统一处理
 **/
public interface ApprovalMarker {
}
