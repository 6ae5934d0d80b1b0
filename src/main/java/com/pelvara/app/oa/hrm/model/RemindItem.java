/*
 * Serializable reminder about one user. It holds int codes for its kind, processing style,
 * receiver kind and status, taken from the constants below. It also keeps ids and names of the
 * reminded, receiving and finishing users, plus long dates.
 */
package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

public class RemindItem implements Serializable {

    //remind_type 1转正，2离职
    public static final int REMIND_TYPE_REGULARIZATION = 1;
    public static final int REMIND_TYPE_LEAVE = 2;

    //remind_process_type 1通知，2审批，3自动
    public static final int REMIND_PROCESS_TYPE_ALERT = 1;
    public static final int REMIND_PROCESS_TYPE_CHANGE = 2;
    public static final int REMIND_PROCESS_TYPE_AUTO = 3;

    //receive_type 1人员审批，2管理员审批
    public static final int RECEIVE_TYPE_USER = 1;
    public static final int RECEIVE_TYPE_ADMIN = 2;

    //remind_status 1未处理，2已处理
    public static final int REMIND_STATUS_TODO = 1;
    public static final int REMIND_STATUS_DONE = 2;

    public long id;
    /**
     * A new item is a regularization reminder until remindType is set to something else.
     */
    public int remindType = REMIND_TYPE_REGULARIZATION;
    /**
     * A plain int with no default, so it starts at 0, which matches none of the process type
     * constants.
     */
    public int type;
    public long remindDate;
    public String remindUserName;
    public String wmAvatar;
    public int status;
    public long receiveUserId;
    public String receiveUserName;
    public long finishUserId;
    public String finishUserName;
    public long remindUserId;//添加参数的userId 可以用这个获取用户信息
    public String remindUserAvatar;
    public String remindUserDepartment;
    public String remindUserJobTitle;
    public long remindUserRegularDate;//转正日期
    /**
     * Starts at 0, outside both RECEIVE_TYPE values, until it is assigned.
     */
    public int receiveType;
    public long updateTime;
    public long remindUserJoinAt;// 入职日期
}
