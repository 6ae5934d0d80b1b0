/*
 * One scope entry with an id, name and type.
 */
package com.pelvara.app.oa.networkdisk.model;

public class ScopeItem {
    public String scopeId;
    public String scopeName;
    public String scopeType;
}
