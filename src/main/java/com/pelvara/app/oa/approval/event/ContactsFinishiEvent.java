package com.pelvara.app.oa.approval.event;

/**
 * Desc:  联系人选择完成的事件
 **/
public class ContactsFinishiEvent {
}
