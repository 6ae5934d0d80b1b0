/*
 * Serializable payload of a saved message; every field, including width, height, duration, lati
 * and longi, is held as a string, so numbers stay unparsed.
 */
package com.pelvara.app.oa.collection.model;

import java.io.Serializable;

public class CollectionMsgObject implements Serializable {

    public String title;
    public String text;
    public String duration;
    public String url;
    public String length;
    public String name;
    public String id;
    public String audioType;
    public String datetime;
    public String width;
    public String height;
    public String content;
    public String image;
    public String lati;
    public String longi;

}
