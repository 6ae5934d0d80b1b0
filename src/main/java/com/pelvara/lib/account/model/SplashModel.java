/*
 * Describes a splash screen with start and end stamps, a display duration that defaults to 5000,
 * and items that each pair an action with a URL.
 */
package com.pelvara.lib.account.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 闪屏页数据模型
 */
public class SplashModel implements Serializable {

    public long startAt;
    public long endAt;
    public long duration = 5000l;
    public ArrayList<Item> items;

    public static class Item implements Serializable {
        public String action;
        public String url;

        /**
         * Turns a null or empty url into an empty string, so callers never get null.
         */
        public String getUrl() {
            return TextUtils.isEmpty(url) ? "" : url;
        }
    }
}
