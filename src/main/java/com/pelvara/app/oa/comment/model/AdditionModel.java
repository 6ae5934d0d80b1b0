/*
 * Holds one parsed entry of a comment's addition array, filled by Comment.parsingObj.
 */
package com.pelvara.app.oa.comment.model;

import com.lanritor.file.model.CommonFileModel;

public class AdditionModel {
    public int type;
    public int from;
    public int len;
    public CommonFileModel link;
    public String content;
}
