/*
 * Holds one Date, set in the constructor and only read back through getDate.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.date;

import java.util.Date;

public class FieldDateEvent {
    private Date date;

    public FieldDateEvent(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
