/*
 * Serializable project record with dates, background, people, custom field ids and task counts.
 * getProjectFieldValue copies the scalar field data into a cached ProjectFieldValue. The
 * convertAssociate family converts projects to and from AssociateData, with the whole model stored
 * as JSON in meta. Two models are equal exactly when they are the same class and have the same id.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectModel implements Serializable {
    private static final long serialVersionUID = 354234659428207363L;
    public long id;
    public String title;
    public String description;

    public long beginDate;
    public long dueDate;
    public int visible;
    public int bgType;
    public String bgUrl;
    public String bgMiddleUrl;
    public String bgSmallUrl;
    public String color;
    public String clientColor;
    public long ownerId;
    public String ownerTitle;
    public long groupChatId;
    public Long[] leaders;
    public Long[] participators;
    public boolean attention; // true:已关注
    public ArrayList<UserMeta> leadersInfo;
    public ArrayList<UserMeta> participatorsInfo;
    public String folderId;
    public ProjectFieldValue projectFieldValue;
    public long projectState;
    public long projectStage;
    public long projectLevel;
    public long projectCategory;
    public int userPermission;
    public boolean canEditType;
    public long type;
    public String typeName;
    public String taskProcessStat;
    public int doingTasks;
    public int doneTasks;
    public String number;

    public TaskStat taskStat;

    /**
     * Creates the cached object on first use and, on every call, overwrites its type, the four id
     * fields, firstName, userPermission and canEditType from this model. Edits made to those
     * fields on the returned object are therefore replaced on the next call unless they are copied
     * back here first. fieldItemList keeps whatever it already holds.
     */
    public ProjectFieldValue getProjectFieldValue() {
        if (projectFieldValue == null) {
            projectFieldValue = new ProjectFieldValue();
        }
        projectFieldValue.projectState = this.projectState;
        projectFieldValue.projectLevel = this.projectLevel;
        projectFieldValue.projectStage = this.projectStage;
        projectFieldValue.projectCategory = this.projectCategory;
        projectFieldValue.type = this.type;
        projectFieldValue.firstName = this.typeName;
        projectFieldValue.userPermission = this.userPermission;
        projectFieldValue.canEditType = this.canEditType;

        return projectFieldValue;
    }


    /**
     * id becomes its decimal text, and meta holds the whole model as JSON, so the reverse
     * conversion can restore every field.
     */
    public static AssociateData convertAssociate(ProjectModel projectModel) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(projectModel.id);
        associateData.title = projectModel.title;
        associateData.meta = JsonUtils.toJson(projectModel);
        return associateData;
    }

    /**
     * If meta is present, the full model is parsed from it, and then id and title from the
     * AssociateData override the values in meta. A null AssociateData gives a blank model with id
     * 0.
     */
    public static ProjectModel convertAssociate(AssociateData associateData) {
        ProjectModel projectModel = new ProjectModel();
        if (associateData != null) {
            if (associateData.meta != null) {
                projectModel = JsonUtils.fromJson(associateData.meta, ProjectModel.class);
            }
            projectModel.id = StringUtils.toLong(associateData.id);
            projectModel.title = associateData.title;
        }
        return projectModel;
    }

    /**
     * Converts each project in order; a null list gives an empty list.
     */
    public static List<AssociateData> convertAssociate(List<ProjectModel> datas) {
        List<AssociateData> result = new ArrayList<>();
        if (datas != null) {
            for (ProjectModel projectModel : datas) {
                result.add(convertAssociate(projectModel));
            }
        }
        return result;
    }

    /**
     * Needs its own name because a List<AssociateData> overload would have the same erasure as the
     * List<ProjectModel> one. A null list gives an empty list.
     */
    public static List<ProjectModel> convertAssociate2(List<AssociateData> datas) {
        List<ProjectModel> result = new ArrayList<>();
        if (datas != null) {
            for (AssociateData associateData : datas) {
                result.add(convertAssociate(associateData));
            }
        }
        return result;
    }

    /**
     * Only id is compared, and getClass must match exactly, so a subclass instance never equals a
     * ProjectModel with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProjectModel that = (ProjectModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same as
        // Long.hashCode. Example: id 1 hashes to 1, and id 4294967296 also hashes to 1.
        return (int) (id ^ (id >>> 32));
    }
}
