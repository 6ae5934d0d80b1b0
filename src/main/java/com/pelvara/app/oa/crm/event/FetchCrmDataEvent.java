package com.pelvara.app.oa.crm.event;

/**
 * 获取数据成功，刷新关闭需要等待的页面
 */

public class FetchCrmDataEvent {
}
