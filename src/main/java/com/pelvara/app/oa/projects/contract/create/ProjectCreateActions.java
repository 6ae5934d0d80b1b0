package com.pelvara.app.oa.projects.contract.create;

import android.support.annotation.NonNull;

/**
 * 项目的创建、修改和以某项目为模板新建子项目
 */
public interface ProjectCreateActions {

    void loadProject(@NonNull long projectId);

    /**
     * @param json 项目的 JSON
     */
    void createProject(String json);

    void updateProject(@NonNull long projectId, @NonNull String json);

    void createSubProject(@NonNull long projectId, @NonNull String json);

    long getBeginDate();

    long getDueDate();

    void detachView();
}
