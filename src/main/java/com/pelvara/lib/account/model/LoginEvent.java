/*
 * Event object carrying a login outcome as one of the three LOGIN_ constants.
 */
package com.pelvara.lib.account.model;

import com.facebook.common.internal.DoNotStrip;

/**
 * 登录的事件处理
 */
@DoNotStrip
public class LoginEvent {

    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCEED = 0x01;

    /**
     * 登录取消(主动取消)
     */
    public static final int LOGIN_CANCLED = 0x02;

    /**
     * 登录失败(账号、密码错误)
     */
    public static final int LOGIN_FAILED = 0x03;


    /**
     * Set once from the constructor argument, which is not checked against the constants.
     */
    public final int loginStatus;


    public LoginEvent(int code) {
        loginStatus = code;
    }
}
