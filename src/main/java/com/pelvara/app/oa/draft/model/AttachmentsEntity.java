/*
 * Holds one attachment's id, version, name, length, type and image URL, each marked @Expose, and
 * can be Java-serialized.
 */
package com.pelvara.app.oa.draft.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AttachmentsEntity implements Serializable {
    @Expose
    public String id;
    @Expose
    public String version;
    @Expose
    public String name;
    @Expose
    public long length;
    @Expose
    public String type;
    @Expose
    public String imageUrl;


}
