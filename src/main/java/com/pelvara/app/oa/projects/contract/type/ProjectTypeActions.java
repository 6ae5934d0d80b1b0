package com.pelvara.app.oa.projects.contract.type;

/**
 * 项目类型：按类型加载该类型的字段
 */
public interface ProjectTypeActions {

    void loadProjectType(String typeName);

    void detachView();
}
