/*
 * Holds the id and title of a linked vote; both fields carry @Expose so Gson keeps them when it is
 * set to serialize exposed fields only.
 */
package com.pelvara.app.oa.associate.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 关联的投票
 */
public class VoteModel implements Serializable {
    @Expose
    private String id;
    @Expose
    private String title;

    public VoteModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
