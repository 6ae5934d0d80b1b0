/*
 * Describes one custom project field: its key and name, whether it is required, its sort position,
 * its input kind, its status, the dictionary and option lists, the server's current value and the
 * user's selection. DictType maps the numeric type codes to names. isShowArrow reports which kinds
 * use a selector.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目类型model
 */
public class ProjectTypeModel implements Serializable {
    public long id;
    public String keyName;
    public String name;
    public int required;
    public int secIndex;//排序
    public int type;//1 单行文本 2数字 3 时间（dictList有值）4 选择（dictList有值） 5多选（dictList有值）6人员选择
    public int level;//标记是可以获取某个类型做下一个
    public List<DictModel> dictList;//二级数据
    public List<DictModel> optionList;//返回单选项的值
    public String selectValue;//接口返回的当前选中的数据
    public int status;

    /**
     * Starts as an empty list, so code that adds selections needs no null check unless the field
     * is reassigned.
     */
    public List<DictModel> selectData = new ArrayList<>();//选择的数据

    /**
     * True for types 4, 5 and 6 only. Date (3) gives false even though it uses dictList.
     */
    public boolean isShowArrow() {
        return type == DictType.SINGLE.type || type == DictType.MUTIL.type || type == DictType.MEMBER.type;
    }

    public enum DictType {
        TEXT(1),
        NUMBER(2),
        DATE(3),
        SINGLE(4), //单选
        MUTIL(5),
        MEMBER(6);

        public int type;

        DictType(int type) {
            this.type = type;
        }
    }
}
