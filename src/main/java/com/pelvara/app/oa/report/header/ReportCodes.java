/*
 * Holds integer codes for the header's two view modes, the requests for the full committed and
 * uncommitted lists, and an auxiliary request code.
 */
package com.pelvara.app.oa.report.header;

public class ReportCodes {
    public static final int MODE_MINE = 1;
    public static final int MODE_SUBORDINATE = 2;

    public static final int REPORT_COMMITTED_ALL = 1001;
    public static final int REPORT_UNCOMMITTED_ALL = 1000;

    public static final int REPORT_AUX_REQUEST = 111;

    public int defaultValue = REPORT_AUX_REQUEST;
}
