/*
 * Builds image URL variants from a base path by appending size and format suffixes, and strips
 * those suffixes back off to recover the base. toSizeVariant reduces any variant to its base and
 * passes it to getImageUrl. The static enableWebp flag, shared by all callers, decides whether
 * format suffixes are added. Also builds a plain coloured rectangle drawable.
 */
package com.pelvara.lib.sdk.utils;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 图片相关工具类
 */

public class ImageUtil {

    public static boolean enableWebp = true;

    private static final List<String> SIZE_SUFFIXES = Arrays.asList("small", "mid", "big");

    /**
     * 根据路径和type获取图片链接
     */
    public static String getImageUrl(String path, ImageType type) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // With enableWebp on, the path "a/b" gives "a/b-raw" for normal and "a/b-small2webp" for
        // small. With it off, they give "a/b" and "a/b-small". A null type throws
        // NullPointerException at the switch.
        switch (type) {
            case IMAGE_ORIGINAL:
                return path;
            case IAMGAE_NOMARL:
                return appendSuffix(path,true);
            case IAMGAE_SMALL:
                return appendSuffix(path + "-small", false);
            case IMAGE_MID:
                return appendSuffix(path + "-mid", false);
            case IMAGE_BIG:
                return appendSuffix(path + "-big", false);
        }

        return "";
    }

    /**
     * 获取图片名称，即http/https链接中最后一个"/"之后的部分
     */
    public static String getFileName(String path){
        if(TextUtils.isEmpty(path) || path == null){
            return "";
        }
        String temp = "";
        // Only http and https links yield a name; any other path returns "".
        if(path.startsWith("http://") || path.startsWith("https://")){
            temp = path.substring(path.lastIndexOf("/") + 1);
        }
        return temp;
    }

    /**
     * 为了区分图片样式(small,mid,raw)
     */
    public static String toSizeVariant(String path, ImageType type) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] strings = path.split("/");
        String target;
        // 处理没有小图缩略图的情况和有小图的情况
        if (SIZE_SUFFIXES.contains(strings[strings.length - 1])) {
            target = path.substring(0, path.lastIndexOf("/"));
        } else {
            // A path with no "/" is treated as a bare file name with an empty prefix.
            int index = path.lastIndexOf("/") + 1;
            String prefix = path.substring(0, index);
            String variant = path.substring(index, path.length());
            // Only the last "-" inside the final segment is cut, and only when it starts a known
            // size or raw suffix.
            index = variant.lastIndexOf("-");
            // With no "-", index is -1 and suffix is the whole segment, but the cut below is
            // skipped. Example: "a/b-mid2webp" gives the suffix "mid2webp", then "mid", so the
            // variant becomes "b" and the target "a/b".
            String suffix = variant.substring(index + 1);
            if (suffix.endsWith("2webp")) {
                suffix = suffix.substring(0, suffix.length() - "2webp".length());
            }
            if (index != -1 && (SIZE_SUFFIXES.contains(suffix) || "raw".equals(suffix))) {
                variant = variant.substring(0, index);
            }
            target = prefix + variant;
        }

        return getImageUrl(target, type);
    }

    /**
     * isRaw picks "-raw" for normal images. Otherwise "2webp" is joined straight onto the size
     * suffix.
     */
    private static String appendSuffix(String path, boolean isRaw) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if(enableWebp){
            path += (isRaw? "-raw": "2webp");
        }
        return path;
    }

    public static GradientDrawable createSolidDrawable(@ColorInt int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    public enum ImageType {
        IMAGE_ORIGINAL,//原始链接
        IAMGAE_NOMARL,//普通
        IAMGAE_SMALL,//小图
        IMAGE_MID,//中图
        IMAGE_BIG//大图
    }
}
