/*
 * Serializable holder for a search key, id, tab and keyword.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class ODPoiInfo implements Serializable {

    public String searchKey;
    public int id;
    public String tab;
    public String keyWord;
}
