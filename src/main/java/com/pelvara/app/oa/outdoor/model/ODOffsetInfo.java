/*
 * Serializable holder for a time string with its interval type, type and offset.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class ODOffsetInfo implements Serializable {

    public String time;
    public String interval_type;
    public int type;
    public int offset;

}
