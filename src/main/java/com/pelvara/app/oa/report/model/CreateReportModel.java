package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;

import java.util.List;

/**
 * Description: Model for creating or modifying a report.
 */
public class CreateReportModel extends BasicCreateModel {
    /**
     * 工作日报／周报／月报将被传输的字段。
     */
    public String       reportDate;
    /**
     * Serialized as a JSON number by CreateReportModelTypeAdapter. reportToIds is omitted from the
     * JSON when null.
     */
    public int          type;
    public List<Long>   reportToIds;               //接收人

    public String                 receiptRequired; //是否需要回执
    public String                 templateId;
    public List<ElementModel>     templateFormattedContent;

    public String conferenceId;                    // 会议id
}
