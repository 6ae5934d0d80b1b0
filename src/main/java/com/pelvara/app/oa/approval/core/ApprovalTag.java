package com.pelvara.app.oa.approval.core;

/**
 * Desc:  此接口用于标记用户输入的数据是哪类，要求泛型类型为该数据的类
 **/
public interface ApprovalTag<T> {
}
