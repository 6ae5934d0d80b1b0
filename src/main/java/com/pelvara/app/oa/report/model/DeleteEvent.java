/*
 * Carries the id and type of a deleted item, both stored as given.
 */
package com.pelvara.app.oa.report.model;

import com.facebook.common.internal.DoNotStrip;

@DoNotStrip
public class DeleteEvent {

    public String id;
    public String type;

    public DeleteEvent(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
