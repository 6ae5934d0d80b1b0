/*
 * Abstract row base exposing a task id, a row type and an untyped payload.
 */
package com.pelvara.app.oa.projects.statistic;

public abstract class Items<T> {


    public static abstract class Item {
        abstract public long getTaskId();

        abstract public int getType();

        abstract public Object getData();

    }

}
