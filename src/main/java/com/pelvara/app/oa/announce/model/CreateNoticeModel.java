/*
 * Create request that adds contentType, receiptRequired and publicPeriodUntil; setRichText stores
 * 1 for true and 0 for false.
 */
package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;

public class CreateNoticeModel extends BasicCreateModel {
    public int contentType; // 0 普通文字 1 富文本
    public String receiptRequired; // 是否需要回执
    public Long publicPeriodUntil;

    public void setRichText(boolean richText) {
        this.contentType = richText ? 1 : 0;
    }
}
