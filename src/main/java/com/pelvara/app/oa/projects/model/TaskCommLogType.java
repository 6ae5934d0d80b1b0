package com.pelvara.app.oa.projects.model;

/**
 * 1.――51 任务附件 （任务有新附件）
 * 2.――52 任务图片 （任务有新图片）
 * 3.――53 任务标题修改成功 （任务标题被修改了）
 * 4.――54 任务描述被修改 （任务描述被修改了）
 * 5.――55 任务负责人添加成功 （有新负责人，修改负责人）
 * 6.――56 任务截止时间修改成功 （修改或删除任务截止时间）
 * 7.――57 任务优先级设置成功 （任务修改，删除优先级）
 * 8.――58 任务需要签收 （任务修改签收）
 * 9.――59 任务分配, 被分配到项目
 * 10.――405 客户关联
 */
public interface TaskCommLogType {
    int TASK_LOG_FILES = 51;
    int TASK_LOG_IMAGES = 52;
    int TASK_LOG_TITLE = 53;
    int TASK_LOG_CONTENT = 54;
    int TASK_LOG_PRINCIPAL = 55;
    int TASK_LOG_DUE_DATE = 56;
    int TASK_LOG_PRIORITY = 57;
    int TASK_LOG_RECEIPT = 58;
    int PROJECT_TASK = 59;

    /**
     * Kept apart from the 51 to 59 range; customer linking uses code 405.
     */
    int TASK_LOG_CRM_CUSTOMER = 405;

}
