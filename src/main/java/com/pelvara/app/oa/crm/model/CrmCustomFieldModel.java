/*
 * Serializable description of one custom field: id, type, name, value, sort position, a required
 * flag, and an OptionList holding option and selected DictItem lists. copy builds a model whose
 * lists are new but hold the same DictItem objects.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CrmCustomFieldModel implements Serializable {
    private static final long serialVersionUID = -1927803001491265069L;

    // 字段id
    public int id;

    // 字段类型
    public int type;

    // 字段名称
    public String name;

    // 字段值
    public String value;

    // 结构排序
    public int orderIndex;

    // 是否必填
    public int required;

    /**
     * Starts as an empty OptionList, but its two lists stay null until something sets them.
     */
    public OptionList optionList = new OptionList();

    public class OptionList implements Serializable{
        private static final long serialVersionUID = -3154145300562770552L;

        public ArrayList<DictItem> optionItemList;
        public ArrayList<DictItem> selectedItemList;
    }

    /**
     * Field-by-field copy in which primitives and String references are carried over; the result
     * always gets a new OptionList, even when this model's optionList is null.
     */
    public CrmCustomFieldModel copy(){
        CrmCustomFieldModel model = new CrmCustomFieldModel();
        model.id = this.id;
        model.type = this.type;
        model.name = this.name;
        model.value = this.value;
        model.orderIndex = this.orderIndex;
        model.required = this.required;
        OptionList optionList = new OptionList();
        if(this.optionList != null){
            // a fresh OptionList has no lists yet, so copy them into new ones
            if (this.optionList.optionItemList != null) {
                optionList.optionItemList = new ArrayList<>(this.optionList.optionItemList);
            }
            if (this.optionList.selectedItemList != null) {
                optionList.selectedItemList = new ArrayList<>(this.optionList.selectedItemList);
            }
        }
        model.optionList = optionList;

        return model;
    }
}
