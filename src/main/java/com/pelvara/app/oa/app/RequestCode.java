package com.pelvara.app.oa.app;

/**
 * 通过onActivityResult回来的requestCode集合类
 */
public class RequestCode {
    /**
     * Request codes for onActivityResult; each must stay unique among the screens that share them.
     */
    public static final int REQUEST_PROJECT_OWNER = 0x1000;
    public static final int REQUEST_PROJECT_VISIBLE = 0x1001;
    public static final int REQUEST_PROJECT_EDIT_TASK = 0x1002;
    public static final int REQUEST_PROJECT_TASK_COMMENT = 0x1004;
    public static final int EDIT_TITLE_REQUEST_CODE = 0x1006;
    public static final int EDIT_CONTENT_REQUEST_CODE = 0x1007;
    public static final int EDIT_PRIORITY_REQUEST_CODE = 0x1008;
    public static final int TASK_SELECT_PROJECT_REQUEST_CODE = 0x1009;

}
