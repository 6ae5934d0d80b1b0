/*
 * Field-less signal that likes or comments changed; only its type matters.
 */
package com.pelvara.app.oa.crm.event;

/**
 * Description：  点赞、评论更改事件
 */

public class OnCrmCommentChangeEvent {
    public OnCrmCommentChangeEvent() {
    }
}
