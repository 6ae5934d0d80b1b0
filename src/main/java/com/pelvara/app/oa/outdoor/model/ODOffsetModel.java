/*
 * Serializable response wrapper with a status code, an error message and a list of intervals.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class ODOffsetModel implements Serializable {

    public int code;
    public String errmsg;
    public List<ODOffsetChildModel> intervals;

}
