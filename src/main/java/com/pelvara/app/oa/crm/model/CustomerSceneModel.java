/*
 * Holds a saved customer scene: id, name, default flag and its condition as a JSON object.
 */
package com.pelvara.app.oa.crm.model;

import org.json.JSONObject;

public class CustomerSceneModel {
    public long id;
    public String name;
    public int isDefault;
    public JSONObject condition;
}
