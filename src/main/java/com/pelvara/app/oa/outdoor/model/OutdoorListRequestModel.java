/*
 * Serializable bag of public query fields (ints for paging, strings, Long id lists and long range
 * bounds) with no logic of its own.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class OutdoorListRequestModel implements Serializable {
    public int length;
    public int offset;
    public int limit;
    public String region;
    public String title;
    public int type;
    public List<Long> dpt;
    public long customer;
    public List<Long> visitors;
    public long start;
    public long end;
    public String tags;
    public long outdoorType;
}
