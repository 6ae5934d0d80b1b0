/*
 * Serializable holder for one feed entry: an id plus a message object's JSON text and its type
 * string, accessed through plain getters and setters, and annotated with DoNotStrip.
 */
package com.lanritor.contact;

import java.io.Serializable;

@com.facebook.common.internal.DoNotStrip
public class ContactFeedList implements Serializable {

    private Long id;
    /**
     * 消息对象Object
     */
    public String json_text;
    /**
     * 消息对象类型
     */
    public String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson_text() {
        return json_text;
    }

    public void setJson_text(String json_text) {
        this.json_text = json_text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
