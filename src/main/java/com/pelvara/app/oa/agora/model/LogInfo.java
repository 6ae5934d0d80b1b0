/*
 * Keeps a channel's event log and turns each entry into a display sentence in Chinese. Each entry
 * is a LogModel holding a user id, an event type, a time and a read flag. The add methods append
 * entries and can show a toast with the generated text. getLog picks the wording by comparing the
 * user with the signed-in account and by comparing the account with the call owner from
 * AgoraCallManager. Entries are appended in call order, not sorted; LogModel's compareTo lets
 * callers sort them by time.
 */
package com.pelvara.app.oa.agora.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class LogInfo {
    // 日志动作类型
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_JOIN = 1;
    public static final int TYPE_REFUSE = 2;
    public static final int TYPE_LEAVE = 3;
    public static final int TYPE_FINISH = 4;
    public static final int TYPE_KIK_OUT = 5;
    public static final int TYPE_TIME_OUT = 6;
    public static final int TYPE_GUEST_TO_AUDIENCE = 7;
    public static final int TYPE_AUDIENCE_TO_GUEST = 8;
    public static final int TYPE_INVITE = 9;
    /**
     * No constant uses the value 10, and getLog has no branch for TYPE_REFRESH, so that type
     * produces an empty string.
     */
    public static final int TYPE_REFUSE_HAND = 11;
    public static final int TYPE_ARREARS = 12;
    public static final int TYPE_OWNER_OFFLINE = 13;
    public static final int TYPE_REFRESH = 14;

    public String tenantId;
    public String channelId;
    public List<LogModel> logs;

    public static String getLogWithTime(LogModel log) {
        return DateUtils.formatSmartDate(log.createAt) + " " + getLog(log);
    }

    public static String getLog(LogModel log) {
        return getLog(log.logType, log.userId, null);
    }

    /**
     * When users is empty, it becomes "你" if userId is the signed-in account and the contact's
     * full name otherwise. root is "你" when the signed-in account owns the call and "主持人"
     * otherwise. For example, TYPE_JOIN for another user yields that user's name followed by
     * "加入会议"; any type without a matching branch yields "".
     */
    private static String getLog(int logType, long userId, String users) {
        long currentId = StringUtils.toLong(Account.getInstance().getUserId());
        if (TextUtils.isEmpty(users)) {
            users = userId == currentId ? "你" : Contact.fromId(userId).getFullName();
        }

        String root = currentId == AgoraCallManager.getInstance().getOwnerId() ? "你" : "主持人";

        if (logType == TYPE_CREATE) {
            return root + "发起会议";
        } else if (logType == TYPE_JOIN) {
            return users + "加入会议";
        } else if (logType == TYPE_REFUSE) {
            return users + "拒绝加入会议";
        } else if (logType == TYPE_LEAVE) {
            return users + "退出会议";
        } else if (logType == TYPE_FINISH) {
            return root + "已挂断，当前会议结束";
        } else if (logType == TYPE_OWNER_OFFLINE) {
            return "主持人" + users + "已离线";
        } else if (logType == TYPE_KIK_OUT) {
            // The list variant passes a userId of 0, so for a batch this check falls through to
            // the host form that uses the joined names.
            return currentId == userId ? "你已被主持人移出会议" : (root + "将" + users + "移出会议");
        } else if (logType == TYPE_TIME_OUT) {
            return users + "未接通";
        } else if (logType == TYPE_GUEST_TO_AUDIENCE) {
            return root + "将" + users + "切换为观众";
        } else if (logType == TYPE_AUDIENCE_TO_GUEST) {
            return root + "将" + users + "切换为嘉宾";
        } else if (logType == TYPE_ARREARS) {
            return "您已欠费，自动退出会议";
        } else if (logType == TYPE_INVITE) {
            return root + "邀请" + users + "加入会议";
        } else if (logType == TYPE_REFUSE_HAND) {
            return root + "拒绝了" + users + "的举手请求";
        }
        return "";
    }

    /**
     * Does nothing when logs is null; otherwise every existing entry is marked read.
     */
    public void read() {
        if (logs == null) {
            return;
        }
        for (LogModel model : logs) {
            model.isRead = true;
        }
    }

    public void add(long userId, int logType, long createAt) {
        add(userId, logType, createAt, true);
    }

    /**
     * logs must be non-null, because a null list throws a NullPointerException here; the toast
     * text comes from the single-entry getLog.
     */
    public void add(long userId, int logType, long createAt, boolean show) {
        LogModel log = new LogModel(userId, logType, createAt);
        logs.add(log);

        if (show) {
            AppHelper.showToast(getLog(log));
        }
    }

    public void add(List<Long> userIdList, int logType, long createAt) {
        add(userIdList, logType, createAt, true);
    }

    /**
     * Returns early on a null or empty id list or a null logs. One entry is created per id, all
     * with the same createAt. The names are joined with "、" and the trailing separator is removed,
     * so ids for A and B give "A、B、" and then "A、B".
     */
    public void add(List<Long> userIdList, int logType, long createAt, boolean show) {
        if (userIdList == null || userIdList.isEmpty() || logs == null) {
            return;
        }
        List<String> userList = new ArrayList<>();
        for (Long userId : userIdList) {
            LogModel log = new LogModel(userId, logType, createAt);
            logs.add(log);
            userList.add(Contact.fromId(userId).getFullName());
        }

        String users = "";
        for (String user : userList) {
            users += user + "、";
        }

        if (show) {
            AppHelper.showToast(getLog(logType, 0, users.substring(0, users.length() - 1)));
        }
    }

    /**
     * An entry's read flag starts false. compareTo orders entries by createAt in ascending order,
     * so sorting puts the oldest first.
     */
    public static class LogModel implements Comparable<LogModel> {
        public long userId;
        public int logType;
        public long createAt;
        public boolean isRead;

        public LogModel(long userId, int logType, long createAt) {
            this.createAt = createAt;
            this.userId = userId;
            this.logType = logType;
            isRead = false;
        }

        @Override
        public int compareTo(@NonNull LogModel another) {
            return Long.valueOf(createAt).compareTo(another.createAt);
        }
    }
}
