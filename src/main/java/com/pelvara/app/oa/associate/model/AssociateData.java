/*
 * Serializable record of one associated item, with every field marked for Gson exposure. Equality
 * and the hash cover all five fields.
 */
package com.pelvara.app.oa.associate.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AssociateData implements Serializable {
    private static final long serialVersionUID = 6448971017454612099L;

    @Expose
    public String type;
    @Expose
    public String id;
    @Expose
    public String title;
    @Expose
    public String meta;
    @Expose
    public Boolean showMeta = false;

    /**
     * Two items are equal only when id, title, type, meta and showMeta all match, with null
     * matching only null. Toggling showMeta therefore changes both equality and the hash, which
     * matters for items held in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AssociateData) {
            AssociateData data = (AssociateData) obj;
            if (id == null && data.id != null) return false;
            if (id != null && !id.equals(data.id)) return false;

            if (title == null && data.title != null) return false;
            if (title != null && !title.equals(data.title)) return false;

            if (type == null && data.type != null) return false;
            if (type != null && !type.equals(data.type)) return false;

            if (meta == null && data.meta != null) return false;
            if (meta != null && !meta.equals(data.meta)) return false;

            if (showMeta == null && data.showMeta != null) return false;
            if (showMeta != null && !showMeta.equals(data.showMeta)) return false;

            result = true;
        }
        return result;
    }

    /**
     * Combines the same five fields as equals with factor 31, using 0 for null, so equal items
     * always hash alike.
     */
    @Override
    public int hashCode() {
        int h = id != null ? id.hashCode() : 0;
        h = 31 * h + (title != null ? title.hashCode() : 0);
        h = 31 * h + (type != null ? type.hashCode() : 0);
        h = 31 * h + (meta != null ? meta.hashCode() : 0);
        h = 31 * h + (showMeta != null ? showMeta.hashCode() : 0);
        return h;
    }
}
