/*
 * An image sent in a chat, with its time, size strings, storage id and selection flag. sort orders
 * a list newest-first, and getUrl turns imgId into a full address through ServerEnv.buildQiniuUrl.
 */
package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.account.session.ServerEnv;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImgItem {
    public long time;

    public String chatId;
    public String sourceId;
    public String width;
    public String height;
    public String length;
    public String imgId;

    public boolean isSelected;

    /**
     * Sorts in place by time, descending. Long.compare gives the sign without the overflow that
     * subtracting two longs could cause.
     */
    public static void sort(List<ImgItem> list){
        Collections.sort(list, new Comparator<ImgItem>() {
            @Override
            public int compare(ImgItem o1, ImgItem o2) {
                return Long.compare(o2.time, o1.time);
            }
        });
    }

    public String getUrl(){
        return ServerEnv.buildQiniuUrl(imgId);
    }
}
