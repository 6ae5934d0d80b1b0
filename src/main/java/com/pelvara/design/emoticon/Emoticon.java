/*
 * Pairs a drawable resource id with the bracketed text code that the grid inserts and the text
 * views replace with an image.
 */
package com.pelvara.design.emoticon;

public class Emoticon {

    public int resId;
    public String text;

    public Emoticon(int resId, String text){
        this.resId = resId;
        this.text = text;
    }
}
