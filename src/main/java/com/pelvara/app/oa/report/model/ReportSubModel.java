/*
 * Holds two lists of strings, subordinates and subordinateGroups, with no behavior of its own.
 */
package com.pelvara.app.oa.report.model;

import java.io.Serializable;
import java.util.List;

public class ReportSubModel implements Serializable {

    public List<String> subordinates;
    public List<String> subordinateGroups;

}
