/*
 * Serializable holder for two strings, sortLetters and pinyin, each with a plain getter and
 * setter; neither is computed here, so callers must set both.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class CrmModel implements Serializable {

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    private String sortLetters;  //显示数据拼音的首字母

    public String getSortLetters() {
        return sortLetters;
    }

    private String pinyin;//拼音

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

}
