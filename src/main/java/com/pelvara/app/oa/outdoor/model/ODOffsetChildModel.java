/*
 * Serializable record of one interval: id, start and stop strings, interval type and two integer
 * offsets.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class ODOffsetChildModel implements Serializable{

    public long id;
    public String start;
    public String stop;
    public String interval_type;
    public int start_offset;
    public int stop_offset;
}
