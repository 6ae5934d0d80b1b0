/*
 * Lets a screen show and hide a loading indicator.
 */
package com.pelvara.app.oa.projects;

public interface LoadingView<T> {

    void showLoading();
    void dismissLoading();
}
