/*
 * Serializable model holding a list of PicBean entries. Each entry holds a string id, an int type,
 * three URL strings and two color strings.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class PicModel implements Serializable{
    public List<PicBean> bgInfos;
    public static class PicBean implements Serializable{

        public String bgid;
        public int bgType;
        public String bgUrl;
        public String bgMiddleUrl;
        public String bgSmallUrl;
        public String color;
        public String clientColor;
    }
}
