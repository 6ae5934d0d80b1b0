/*
 * Editable copy of a project's type, stage, state, level and category ids, along with its extra
 * field items, type name and permission data. ProjectModel fills it through getProjectFieldValue.
 * The string-keyed getter and setter let callers address the four id fields by name.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectFieldValue implements Serializable {
    public static class ItemValue implements Serializable {
        public long id;
        public int type;
        public String value;
    }

    public long type;
    public long projectStage;
    public long projectState;
    public long projectLevel;
    public long projectCategory;
    public List<ItemValue> fieldItemList;
    public String firstName;
    public int userPermission;
    public boolean canEditType;


    /**
     * Zeroes type and the four id fields, empties fieldItemList in place if it exists, and sets
     * firstName to "" rather than null. userPermission and canEditType are left unchanged.
     */
    public void clear() {
        this.type = this.projectStage = this.projectState
                = this.projectLevel = this.projectCategory = 0L;
        if (fieldItemList != null) {
            fieldItemList.clear();
        }
        firstName = "";
    }

    /**
     * Recognizes only the four keys "projectState", "projectLevel", "projectStage" and
     * "projectCategory". Any other key, including null or "type", returns 0.
     */
    public long getValueByFiledType(String fieldType) {
        long value = 0L;
        if ("projectState".equals(fieldType)) {
            value = projectState;
        } else if ("projectLevel".equals(fieldType)) {
            value = projectLevel;
        } else if ("projectStage".equals(fieldType)) {
            value = projectStage;
        } else if ("projectCategory".equals(fieldType)) {
            value = projectCategory;
        }
        return value;
    }

    /**
     * Uses the same four keys as the getter; any other key leaves every field unchanged.
     */
    public void setValueByFiledType(String fieldType, long filedValue) {
        if ("projectState".equals(fieldType)) {
            projectState = filedValue;
        } else if ("projectLevel".equals(fieldType)) {
            projectLevel = filedValue;
        } else if ("projectStage".equals(fieldType)) {
            projectStage = filedValue;
        } else if ("projectCategory".equals(fieldType)) {
            projectCategory = filedValue;
        }
    }
}
