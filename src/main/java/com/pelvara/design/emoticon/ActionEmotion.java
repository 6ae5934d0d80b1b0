/*
 * Describes one action emotion: a drawable resource, a key and a description. The key is stored
 * with the hz_action_emotion prefix. The GIF asset URL is built from that prefixed name, and
 * getKey recovers the key by stripping the prefix.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ActionEmotion {
    Context context;
    private int resId;
    private String resourceName;
    private String description;
    private boolean enabled = true;
    private String note = "";

    private static String assetBasePath =
            "asset:///action_emotions/buildin_emotions/";

    public ActionEmotion(Context context, int resId, String key, String description) {
        this.enabled = true;
        this.context = context;
        this.resId = resId;
        // For key k1 the stored name is hz_action_emotionk1, and getGifUrl appends that name plus
        // .gif to assetBasePath.
        this.resourceName = "hz_action_emotion" + key;
        this.description = description;
    }

    public String getGifUrl() {
        return assetBasePath + resourceName + ".gif";
    }


    /**
     * Decodes the drawable again on every call and returns null when enabled is false.
     */
    public Bitmap getBitmap() {
        if (this.enabled) {
            return BitmapFactory.decodeResource(context.getResources(), this.resId);
        } else {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * Builds the same URL as getGifUrl without needing an instance.
     */
    public static String getGifUrlFor(String key) {
        return assetBasePath + toResourceName(key) + ".gif";
    }

    private static String toResourceName(String key) {
        return "hz_action_emotion" + key;
    }

    /**
     * Removes exactly as many leading characters as the prefix has, so the name must start with
     * that prefix.
     */
    private static String stripPrefix(String resourceName) {
        return resourceName.substring("hz_action_emotion".length());
    }

    public String getKey() {
        return stripPrefix(this.resourceName);
    }
}
