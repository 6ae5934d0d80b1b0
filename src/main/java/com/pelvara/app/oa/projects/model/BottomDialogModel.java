/*
 * Serializable holder of an image id, a title and an int state; newInstance copies its three
 * arguments into a new object.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class BottomDialogModel implements Serializable{

    public int imgId;
    public String title;
    public int state;
    public static BottomDialogModel newInstance(int imgId,String title,int state){
        BottomDialogModel model=new BottomDialogModel();
        model.imgId=imgId;
        model.title=title;
        model.state=state;
        return model;
    }
}
