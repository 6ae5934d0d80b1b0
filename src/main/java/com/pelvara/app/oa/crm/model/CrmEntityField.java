/*
 * Mutable, serializable holder for one form field: its name, description and value, a required
 * flag, input settings such as type, maximum length and minimum lines, and an optional CrmModel.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class CrmEntityField implements Serializable {

    public String name;       // 类别
    public String desc;       // 客户
    public String value;
    public boolean required;
    public int inputType;
    public int maxLength;
    public String time;           // 时间
    public CrmModel model;
    public String paramsValue; // 联系人字段携带客户值
    public int minLines;
    public boolean singleLine; //内容是否为单行显示
    public boolean fromPhoneSet; //是否是从系统通信录拿到的首个手机号

}
