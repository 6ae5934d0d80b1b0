/*
 * Builds image URLs by appending a size suffix and, while the static useWebp flag is true, a
 * format suffix. resizeImageUrl strips one earlier suffix from a URL and passes the base to
 * getImageUrl, so a URL for one size can be turned into another. useWebp is read on every call, so
 * changing it affects all later URLs.
 */
package com.pelvara.design.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ImageUtil {

    /**
     * Last path segments that resizeImageUrl treats as a size marker and removes together with
     * their slash.
     */
    private static final List<String> SUFFIXES = Arrays.asList("small", "mid", "big");

    public static boolean useWebp = true;//默认追加格式后缀


    public enum ImageType {
        //原图
        IMAGE_ORIGINAL,
        //普通
        IAMGAE_NOMARL,
        //小图
        IAMGAE_SMALL,
        //中图
        IMAGE_MID,
        //大图
        IMAGE_BIG,
    }


    /**
     * 按图片类型拼接尺寸后缀，useWebp 为 true 时再追加格式后缀
     * 普通：地址 + "-raw"
     * 小图/中图/大图：地址 + "-small"/"-mid"/"-big" + "2webp"
     *
     * @param type
     * @return 空地址时返回 ""
     */
    public static String getImageUrl(String url, ImageType type) {
        if (TextUtils.isEmpty(url))
            return "";
        switch (type) {
            case IMAGE_ORIGINAL:
                return url;
            case IAMGAE_NOMARL:
                return appendFormatSuffix(url, true);
            case IAMGAE_SMALL:
                // With useWebp false only the size part is added, so "a/b" becomes "a/b-small".
                return appendFormatSuffix(url + "-small", false);
            case IMAGE_MID:
                return appendFormatSuffix(url + "-mid", false);
            case IMAGE_BIG:
                return appendFormatSuffix(url + "-big", false);
        }
        return "";
    }

    /**
     * 返回重新的图片地址
     *
     * @param url
     * @param type
     * @return
     */
    public static String resizeImageUrl(String url, ImageType type) {
        if (url == null || TextUtils.isEmpty(url)) {
            return "";
        }

        String originalUrl;
        String[] urlSplit = url.split("/");
        // For example, "a/b/small" becomes "a/b". Otherwise everything from the last '-' in the
        // last path segment is dropped, so "a/b-mid2webp" becomes "a/b".
        if (SUFFIXES.contains(urlSplit[urlSplit.length - 1])) {
            originalUrl = url.substring(0, url.lastIndexOf("/"));
        } else {
            int dashIndex = url.lastIndexOf("-");
            // Only a dash after the last slash counts: "a-x/b" is kept whole, while "a/my-pic"
            // becomes "a/my".
            if (dashIndex > url.lastIndexOf("/")) {
                originalUrl = url.substring(0, dashIndex);
            } else {
                originalUrl = url;
            }
        }

        return getImageUrl(originalUrl, type);
    }


    /**
     * isCommon selects "-raw" for the normal type and "2webp" for the sized types.
     */
    private static String appendFormatSuffix(String url, boolean isCommon) {
        if (url == null || TextUtils.isEmpty(url)) {
            return "";
        }
        if (useWebp) {
            if (isCommon)
                url += "-raw";
            else
                url += "2webp";
        }
        return url;
    }

}
