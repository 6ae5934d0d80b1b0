package com.qiyu.wbg;

import android.content.Context;

/**
 * Looks resource ids up by name (Resources.getIdentifier), so that code shared between modules
 * can name an animation, drawable or app resource without referring to the app's R class.
 * A name that is not found gives 0.
 */
public class AnimUtils {

    public static Context getContext() {
        return ContextHolder.getContext();
    }

    /**
     * The package that holds the resources of the given module; every module's resources are
     * merged into the app's package.
     */
    public static String getResourcePackage(String module) {
        return getContext().getPackageName();
    }

    public static String getPackageName(String module) {
        return getResourcePackage(module);
    }

    private static int getId(String name, String type) {
        Context context = getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnimId(String name) {
        return getId(name, "anim");
    }

    public static int getAnimRes(String name) {
        return getAnimId(name);
    }

    public static int getAnimResId(String name) {
        return getAnimId(name);
    }

    public static int getIdentifier(String name) {
        return getAnimId(name);
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getDrawableRes(String name) {
        return getDrawableId(name);
    }

    public static int getAppIconId() {
        return getContext().getApplicationInfo().icon;
    }

    public static int getAppIconResId() {
        return getAppIconId();
    }

    public static int getIconRes() {
        return getAppIconId();
    }

    public static int getSmallIcon() {
        return getAppIconId();
    }

    public static int getSmallIconRes() {
        return getAppIconId();
    }

    public static int getAppNameResId() {
        return getContext().getApplicationInfo().labelRes;
    }
}
