/*
 * Adds an int content code, for which isRichText is true only at 1, and an optional
 * publicPeriodUntil.
 */
package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;

public class AnnouncementDetailModel extends BasicDetailModel {

    public int contentType; // 0 普通文字 1 富文本
    public Long publicPeriodUntil;

    public boolean isRichText() {
        return contentType == 1;
    }
}
