/*
 * Serializable entry of a selection list holding an id, a title, an optional description and an
 * image URL.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * 多选/单选列表的一项：id、标题、描述和头像地址
 */
public class MutiSelectModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String desc;
    private String url;

    public MutiSelectModel() {
    }

    public MutiSelectModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * desc has no setter, so this constructor is the only way to give it a value.
     */
    public MutiSelectModel(String id, String title, String desc) {
        this(id, title);
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
