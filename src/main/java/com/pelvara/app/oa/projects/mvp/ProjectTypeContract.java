/*
 * Pairs the project category picker with its presenter: the view shows common groups beside a
 * foldable list of all types, and the presenter filters by keyword.
 */
package com.pelvara.app.oa.projects.mvp;

import com.pelvara.app.oa.projects.LoadingView;
import com.pelvara.app.oa.projects.SelectCallback;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;

import java.util.List;

public interface ProjectTypeContract {
    /**
     * view
     */
    interface ProjectTypeView extends LoadingView<ProjectTypeActions> {

        //初始化：常用分类和全部分类折叠列表
        void initAutoTypeView(List<ProjectTypeModel> groups, List<ProjectTypeModel> allTypes);
    }

    interface ProjectTypeActions extends SelectCallback {

        void searchProjectType(String keyword); //项目分类关键词搜索
    }
}
