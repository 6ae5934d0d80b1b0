/*
 * Declares a single getTag method for objects exposing a string tag.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

public interface Taggable {
    public String getTag();
}
