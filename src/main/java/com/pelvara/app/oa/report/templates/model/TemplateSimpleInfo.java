package com.pelvara.app.oa.report.templates.model;

import java.io.Serializable;

/**
 * Id, type and name of a report template, enough to title a page and ask for its reports.
 */
public class TemplateSimpleInfo implements Serializable {
    private String id;
    private int type;
    private String name;

    public TemplateSimpleInfo(String id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
