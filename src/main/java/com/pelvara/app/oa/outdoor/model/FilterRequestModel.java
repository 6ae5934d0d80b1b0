/*
 * Request holding an int array of viewRoles, null until assigned.
 */
package com.pelvara.app.oa.outdoor.model;

public class FilterRequestModel {
    public int[] viewRoles;
}
