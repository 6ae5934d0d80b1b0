/*
 * Holds a single uuid string in a public field.
 */
package com.pelvara.app.oa.app;

public class OnMsgError {

    public String uuid;
}
