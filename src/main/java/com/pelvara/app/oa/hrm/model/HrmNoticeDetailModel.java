package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable notice details: title, content, department, job title, receiver names, and long
 * timestamps for creation, joining and regularTime.
 */
public class HrmNoticeDetailModel implements Serializable {
    public String title;
    public String department;
    public String regularName;
    public long regularTime;
    public String jobTitle;
    public long joinAtTime;
    public List<String> receiverNames;
    public String content;
    public long createTime;
}
