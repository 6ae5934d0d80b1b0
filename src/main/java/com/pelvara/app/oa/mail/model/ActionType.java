package com.pelvara.app.oa.mail.model;

/**
 * Kind of compose screen that is opened.
 */
public enum ActionType {
    CREATE, //空白邮件
    REPLY, //回复
    REPLY_ALL, //回复全部
    FORWARD, //转发
    EDIT_DRAFT, //草稿
    EDIT_NOTE //便签邮件
}
