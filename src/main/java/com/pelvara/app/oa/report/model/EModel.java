/*
 * Holds one report template element: its id, name, type and description, text property and unit,
 * required flag, weight, date type, simple text content, and two lists for options and per-option
 * content. Fields are protected and reached through plain getters and setters, and both lists
 * start as empty ArrayLists.
 */
package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.report.templates.model.BasicSelectable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EModel implements Serializable{

    /**
     * Fixed serialization id: objects written with it can be read back only by a class that
     * declares the same value, so changing it breaks reading earlier serialized forms.
     */
    private static final long serialVersionUID = -1359996189901243264L;
    protected String id;

    protected String  name;
    protected String  type;
    protected String  describe;
    protected String  simpleProperty;       // 简单性质文本
    protected String  unitText;             // 单位
    protected boolean required;
    protected int     weight;               // 权重占比
    protected int     dateType;

    protected String simpleContent; // 简单文本内容

    /**
     * Both lists start empty, but the setters below accept any list, including null, so the
     * getters can return null after a set.
     */
    protected List<BasicSelectable> compositeProperties = new ArrayList<>(); // 多种选项
    protected List<SelectItemModel>       compositeContent    = new ArrayList<>(); // 对应每一个选项的内容

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setSimpleProperty(String simpleProperty) {
        this.simpleProperty = simpleProperty;
    }

    public String getSimpleProperty() {
        return simpleProperty;
    }

    public String getSimpleContent() {
        return simpleContent;
    }

    public void setSimpleContent(String simpleContent) {
        this.simpleContent = simpleContent;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUnitText() {
        return unitText;
    }

    public boolean isRequired() {
        return required;
    }

    public int getWeight() {
        return weight;
    }

    public int getDateType() {
        return dateType;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this element's content.
     */
    public List<SelectItemModel> getCompositeContent() {
        return compositeContent;
    }

    public List<BasicSelectable> getCompositeProperties() {
        return compositeProperties;
    }

    public void setCompositeProperties(List<BasicSelectable> compositeProperties) {
        this.compositeProperties = compositeProperties;
    }

    public void setCompositeContent(List<SelectItemModel> compositeContent) {
        this.compositeContent = compositeContent;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }
}
