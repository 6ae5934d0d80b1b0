/*
 * Calls a third-party SDK through reflection, so the app runs whether or not that SDK is on the
 * class path. Each public entry looks up the SDK class by name, resolves a static method once and
 * caches it in a static field, then invokes it with a null receiver. findClass, getMethod and
 * invoke log failures and return null instead of throwing, so a missing class or method turns the
 * call into a no-op.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;

import com.pelvara.lib.sdk.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectUtil {

    private static final String TAG = ReflectUtil.class.getSimpleName();

    /**
     * Cached after the first successful lookup. A failed lookup leaves the field null, and the
     * lookup is tried again on the next call.
     */
    private static Method sDIOpenSDK_Method_registerApp;
    private static Method sDIOpenSDK_Method_showDDPage;

    public static void openDidi(Context context, HashMap<String, String> address) {
        // The class is looked up by name on every call; only the method is cached.
        Class<?> txApiClass = findClass("com.sdu.didi.openapi.DIOpenSDK");
        if (txApiClass != null) {
            if (sDIOpenSDK_Method_showDDPage == null) {
                sDIOpenSDK_Method_showDDPage = getMethod(txApiClass, "showDDPage",
                        new Class[]{Context.class, HashMap.class});
            }
            if (sDIOpenSDK_Method_showDDPage != null) {
                // The null receiver means the target must be static; calling an instance method
                // this way throws inside invoke, where the exception is logged.
                invoke(sDIOpenSDK_Method_showDDPage, null, context, address);
            }
        }
    }

    public static void initDidi(Context context, String appKey, String appSecret) {
        Class<?> txApiClass = findClass("com.sdu.didi.openapi.DIOpenSDK");
        if (txApiClass != null) {
            if (sDIOpenSDK_Method_registerApp == null) {
                sDIOpenSDK_Method_registerApp = getMethod(txApiClass, "registerApp",
                        new Class[]{Context.class, String.class, String.class});
            }
            if (sDIOpenSDK_Method_registerApp != null) {
                invoke(sDIOpenSDK_Method_registerApp, null, context, appKey, appSecret);
            }
        }
    }

    /**
     * find class
     *
     * @param clazz
     * @return
     */
    public static Class<?> findClass(String clazz) {
        Class<?> cls = null;
        try {
            cls = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            Logger.error(e);
        }

        return cls;
    }

    /**
     * get Method
     *
     * @param tClass        class to look up
     * @param methodName    method name
     * @param parameterType parameter kind
     * @return
     */
    public static Method getMethod(Class<?> tClass, String methodName, Class<?>[] parameterType) {
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included; setAccessible then
            // skips access checks on each invoke.
            method = tClass.getMethod(methodName, parameterType);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Logger.error(e);
        }

        return method;
    }

    /**
     * call method
     *
     * @param method
     * @param object
     * @param args
     * @param <T>
     * @return
     */
    public static <T> T invoke(Method method, Object object, Object... args) {
        Object result = null;
        try {
            // Any exception, including one thrown by the target and wrapped in
            // InvocationTargetException, is logged and yields null.
            result = method.invoke(object, args);
        } catch (Exception e) {
            Logger.error(e);
        }
        // The cast to T is unchecked, so a wrong type surfaces as a ClassCastException at the
        // caller's assignment rather than here.
        return (T) result;
    }
}
