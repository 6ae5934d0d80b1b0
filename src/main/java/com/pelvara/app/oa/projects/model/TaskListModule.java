/*
 * Int codes for task list modules, held in an annotation kept only in source, so it has no effect
 * at runtime.
 */
package com.pelvara.app.oa.projects.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TaskListModule {
    int ALL = 0;
    int TODAY = 1;
    int WEEK = 2;
    int ALLOACT_ME = 4;
    int CREATE_ME = 5;
    int SCOPE_ME = 6;
    int UNDERING = 7;
    int PROJECT_TASK = 8;
}
