/*
 * Reads a task's per-user permission flags, where each action is tested by one bit. From them it
 * derives which status action a swipe performs and whether the task counts as finished. It also
 * gathers a task's visibility scope as de-duplicated contacts and as display text, and checks
 * whether a user liked the task.
 */
package com.pelvara.app.oa.projects.utils;

import android.text.TextUtils;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 任务权限
 * The task's userPermission from the server is a bit set, one bit for each action below, in the
 * same form as ProjectPermissions reads a project's flags.
 */
public class TaskPermissionUtils {

    //任务权限位
    private static final int COMPLETE_TASK = 1;   //完成任务
    private static final int CANCEL_TASK = 2;     //取消完成
    private static final int ACCEPT_TASK = 3;     //接受任务
    private static final int REJECT_TASK = 4;     //拒绝任务
    private static final int EDIT_TASK = 5;       //编辑任务
    private static final int CREATE_TASK = 6;     //创建子任务

    //状态操作，与 project/projects/tasks/status 的 action 对应
    public static final int ACTION_COMPLETE = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_ACCEPT = 3;
    public static final int ACTION_REJECT = 4;

    private static boolean hasPermissionBit(int bit, int userFlag) {
        // Each constant is a bit index, not a mask: COMPLETE_TASK 1 tests value 2 and EDIT_TASK 5
        // tests 32, so a flag of 34 allows completing and editing only.
        return (userFlag & (1 << bit)) != 0;
    }

    public static boolean canComplete(int userFlag) {
        return hasPermissionBit(COMPLETE_TASK, userFlag);
    }

    public static boolean canCancel(int userFlag) {
        return hasPermissionBit(CANCEL_TASK, userFlag);
    }

    public static boolean canAccept(int userFlag) {
        return hasPermissionBit(ACCEPT_TASK, userFlag);
    }

    public static boolean canReject(int userFlag) {
        return hasPermissionBit(REJECT_TASK, userFlag);
    }

    public static boolean canEdit(int userFlag) {
        return hasPermissionBit(EDIT_TASK, userFlag);
    }

    public static boolean canEdit(TaskDetail detail) {
        // A null detail has no permissions.
        return detail != null && canEdit(detail.getUserPermission());
    }

    public static boolean hasEditPermission(int userFlag) {
        // Same result as canEdit(int).
        return canEdit(userFlag);
    }

    public static boolean hasCreateTaskPermission(int userFlag) {
        return hasPermissionBit(CREATE_TASK, userFlag);
    }

    /**
     * 滑动后改变任务状态的操作；没有可做的操作时返回 -1
     */
    public static int getStatusAction(int userFlag) {
        // Checked in a fixed order where the first match wins: a flag of 20 (bits 2 and 4) allows
        // cancel and reject and yields ACTION_CANCEL.
        if (canComplete(userFlag)) {
            return ACTION_COMPLETE;
        } else if (canAccept(userFlag)) {
            return ACTION_ACCEPT;
        } else if (canCancel(userFlag)) {
            return ACTION_CANCEL;
        } else if (canReject(userFlag)) {
            return ACTION_REJECT;
        }
        return -1;
    }

    /**
     * 滑动时能改变状态的任务才会从列表中移除
     */
    public static boolean canRemoveOnSwipe(int userFlag) {
        return getStatusAction(userFlag) != -1;
    }

    /**
     * 当前用户已完成（可取消完成）的任务
     */
    public static boolean isFinished(TaskDetail detail) {
        // Finished is inferred from the cancel bit, not from a status field.
        return detail != null && canCancel(detail.getUserPermission());
    }

    public static boolean isLiked(TaskDetail detail, String userId) {
        // Liked means some liker's createdById equals userId; an empty userId never matches.
        if (detail == null || detail.likeList == null || TextUtils.isEmpty(userId)) {
            return false;
        }
        for (BasicDetailModel.Liker liker : detail.likeList) {
            if (liker != null && TextUtils.equals(liker.createdById, userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 任务可见范围的人员：userScope、scope、atScope、atUser 的并集
     */
    public static List<Contact> getScopeContacts(TaskDetail detail) {
        List<Contact> contacts = new ArrayList<>();
        if (detail == null) {
            return contacts;
        }
        // The insertion-ordered set drops repeated ids and keeps first-seen order across the four
        // sources: userScope [1,2] and scope [2,3] give 1, 2, 3.
        Set<Long> ids = new LinkedHashSet<>();
        addIds(ids, detail.userScope);
        addIds(ids, detail.scope);
        addIds(ids, detail.atScope);
        if (detail.atUser != null) {
            ids.addAll(detail.atUser);
        }
        for (Long id : ids) {
            // addIds can put a null id into the set; it is skipped here, and ids whose contact
            // fails isValidContact are dropped too.
            if (id == null) {
                continue;
            }
            Contact contact = Contact.fromId(id);
            if (Contact.isValidContact(contact)) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * 可见范围的显示文字，人员名称以顿号分隔
     */
    public static StringBuilder getScope(TaskDetail detail) {
        StringBuilder builder = new StringBuilder();
        for (Contact contact : getScopeContacts(detail)) {
            // The separator goes before every name except the first; no contacts or a null detail
            // give an empty builder.
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(contact.getFullName());
        }
        return builder;
    }

    private static void addIds(Set<Long> ids, Long[] array) {
        if (array != null) {
            for (Long id : array) {
                ids.add(id);
            }
        }
    }
}
