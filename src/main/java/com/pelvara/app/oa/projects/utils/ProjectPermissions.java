/*
 * Provides two background-flash animations that highlight a view, and a set of checks that each
 * read one bit from a user's permission flag. Each check shifts 1 left by the bit position held in
 * a ProjectUserPermission or TeamPermission constant and tests that bit in the given flag through
 * hasPermissionBit. Both flash methods build the same color animation, and one also calls back
 * when it ends.
 */
package com.pelvara.app.oa.projects.utils;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvara.lib.sdk.utils.ResultCallback;

public class ProjectPermissions {

    public static void flashBackground(View view) {
        // Animates the view's backgroundColor property between two colors. ArgbEvaluator is set
        // below so each channel is blended on its own, since plain int interpolation would pass
        // through unrelated colors.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#64FE9A8D"));
        anim.setInterpolator(new LinearInterpolator());
        // Each pass lasts 200 ms and a repeat count of 3 adds three more, so the four passes take
        // 800 ms; with REVERSE they alternate direction and end back on the first color.
        anim.setDuration(200);
        anim.setRepeatCount(3);
        anim.setRepeatMode(ObjectAnimator.REVERSE);  //设置动画重复模式
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    /**
     * 闪烁背景色,动画结束后回调
     */
    public static void flashBackgroundThen(View view, final ResultCallback callback) {
        // Builds the same flash as flashBackground, plus a listener that hands 0 to the callback
        // when the animation ends; callback is called without a null check, so it must be
        // non-null.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#64FE9A8D"));
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setRepeatCount(3);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once, when the whole repeated animation finishes, not after each pass.
                callback.callback(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.setRepeatMode(ObjectAnimator.REVERSE);  //设置动画重复模式
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    /**
     * The mask comes first and the flag second; the result is true when any mask bit is set in the
     * flag.
     */
    private static boolean hasPermissionBit(int flag, int target) {
        return (target & flag) != 0;
    }

    /**
     * 负责人权限
     */
    public static boolean hasLeaderPermission(int userFlag) {
        // With bit position 3 the mask is 8, so a flag of 10 (binary 1010) passes and a flag of 5
        // (binary 0101) fails. Java uses only the low five bits of an int shift distance, so
        // positions above 31 wrap around.
        return hasPermissionBit(1 << ProjectUserPermission.LEADER.userPermission, userFlag);
    }

    /**
     * 参与人权限
     */
    public static boolean hasParticipatorsPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.PARTICIPATORS.userPermission, userFlag);
    }

    /**
     * 关注人权限
     */
    public static boolean hasAttentionPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.ATTENTIONS.userPermission, userFlag);
    }

    /**
     * 复制项目
     */
    public static boolean hasCopyProjectPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.COPY_PROJECT.userPermission, userFlag);
    }

    /**
     * 删除项目
     */
    public static boolean hasDeleteProjectPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.DELETE_PROJECT.userPermission, userFlag);
    }

    /**
     * 查看审批详情的权限
     */
    public static boolean hasVisitApprovalPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.VISIT_APPROVAL.userPermission, userFlag);
    }

    /**
     * 归档项目
     */
    public static boolean hasArchiveProjectPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.ARCHIVE_PROJECT.userPermission, userFlag);
    }

    /**
     * 解除归档项目
     */
    public static boolean hasUnarchiveProjectPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.UNARCHIVE_PROJECT.userPermission, userFlag);
    }

    /**
     * 编辑项目
     */
    public static boolean hasUpdateProjectPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.UPDATE_PROJECT.userPermission, userFlag);
    }

    /**
     * 增加项目成员
     */
    public static boolean hasAddMembersPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.ADD_MEMBERS.userPermission, userFlag);
    }

    /**
     * 删除项目成员
     */
    public static boolean hasDeleteMembersPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.DELETE_MEMBERS.userPermission, userFlag);
    }

    /**
     * 修改项目成员
     */
    public static boolean hasUpdateProjectMembersPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.UPDATE_PROJECT_MEMBERS.userPermission, userFlag);
    }

    /**
     * 发布项目动态
     */
    public static boolean hasCreateProjectPostsPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.CREATE_PROJECTPOSTS.userPermission, userFlag);
    }

    /**
     * 进入项目网盘
     */
    public static boolean hasIntoProjectDiskPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.INTO_PROJECTDISK.userPermission, userFlag);
    }

    /**
     * 创建任务清单
     */
    public static boolean hasCreateTaskBoardPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.CREATE_TASKBOARD.userPermission, userFlag);
    }

    /**
     * 删除任务清单
     */
    public static boolean hasDeleteTaskBoardPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.DELETE_TASKBOARD.userPermission, userFlag);
    }

    /**
     * 重命名任务清单
     */
    public static boolean hasRenameTaskBoardPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.RENAME_TASKBOARD.userPermission, userFlag);
    }

    /**
     * 移动任务清单
     */
    public static boolean hasMoveTaskBoardPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.MOVE_TASKBOARD.userPermission, userFlag);
    }

    /**
     * 创建项目新任务
     */
    public static boolean hasCreateProjectTaskPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.CREATE_PROJECTTASK.userPermission, userFlag);
    }

    /**
     * 移动任务清单中的任务
     */
    public static boolean hasMoveTaskInTaskBoardPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.MOVE_TASKINTASKBOARD.userPermission, userFlag);
    }

    /**
     * 退出项目
     */
    public static boolean hasQuitProjectPermission(int userFlag) {
        return hasPermissionBit(1 << ProjectUserPermission.QUIT_PROJECT.userPermission, userFlag);
    }

    /**
     * 保存，删除客户
     */
    public static boolean hasCustomerPermission(int userFlag) {
        // Passes when the user holds either the save bit or the delete bit; both are not needed.
        return hasPermissionBit(1 << ProjectUserPermission.SAVE_CUSTOMERS.userPermission, userFlag)
                || hasPermissionBit(1 << ProjectUserPermission.DELETE_CUSTOMERS.userPermission, userFlag);
    }


    //团队成员相关的权限
    /**
     * 增加团队成员的权限
     */
    public static boolean hasTeamAddMemberPermission(int userFlag) {
        // Team checks use TeamPermission bit positions but test the same kind of int flag.
        return hasPermissionBit(1 << TeamPermission.ADD_TEAMMEMBERS.teamPermission, userFlag);
    }

    /**
     * 移除团队成员的权限
     */
    public static boolean hasTeamRemoveMemberPermission(int userFlag) {
        return hasPermissionBit(1 << TeamPermission.REMOVE_TEAMMEMBERS.teamPermission, userFlag);
    }

    /**
     * 更改团队成员身份的权限
     */
    public static boolean hasTeamUpdateMemberSidePermission(int userFlag) {
        return hasPermissionBit(1 << TeamPermission.UPDATE_TEAMMEMBERSIDE.teamPermission, userFlag);
    }

    /**
     * 退出团队的权限
     */
    public static boolean hasTeamQuitPermission(int userFlag) {
        return hasPermissionBit(1 << TeamPermission.QUIT_TEAM.teamPermission, userFlag);
    }
}
