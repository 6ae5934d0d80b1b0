package com.qiyu.wbg;

/**
 * Resource ids by name for code outside the app module; the same lookup as {@link AnimUtils}.
 */
public class ResourceHelper {

    public static int getAnimId(String name) {
        return AnimUtils.getAnimId(name);
    }
}
