/*
 * Loads a project type by name through ProjectApi and passes its half and full custom field lists
 * to the view; the callbacks check isDetached so that after detachView the view is left alone.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.contract.type.ProjectTypeActions;
import com.pelvara.app.oa.projects.mvp.ProjectTypeContract.ProjectTypeView;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;
import com.pelvara.app.oa.projects.statistic.ProjectApi;
import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * 项目模板管理
 */

public class ProjectTypePresenter implements ProjectTypeActions {

    /**
     * Null after detachView.
     */
    private ProjectTypeView view;
    private ProjectApi repository;

    public ProjectTypePresenter(@NonNull final ProjectTypeView view, @NonNull final ProjectApi api) {
        this.view = view;
        this.repository = api;
    }

    public boolean isDetached() {
        return this.view == null;
    }

    @Override
    public void detachView() {
        this.repository.close();
        this.view = null;
    }

    @Override
    public void loadProjectType(final String typeName) {
        // showLoading runs outside the try, so an exception from it reaches the caller.
        view.showLoading();
        try {
            repository.getProjectType(typeName, new ProjectApi.ProjectCallback<ProjectTypeBean>() {
                @Override
                public void onSuccess(ProjectTypeBean data) {
                    // The loading indicator is dismissed whether or not data arrives; the view is
                    // only filled in with data.
                    if (!isDetached()) {
                        view.dismissLoading();
                        if (data != null) {
                            view.initAutoTypeView(data.halfCustomFields, data.fullCustomFields);
                        }
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isDetached()) {
                        view.dismissLoading();
                        AppHelper.showToast(message);
                    }
                }
            });
        } catch (Exception e) {
            // An exception from starting the request is only printed, and the loading indicator
            // stays up.
            e.printStackTrace();
        }
    }
}
