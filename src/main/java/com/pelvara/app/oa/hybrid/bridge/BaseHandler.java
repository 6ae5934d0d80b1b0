/*
 * Base for bridge handlers: each subclass declares its JSON payload type as the generic argument,
 * and the bridge parses a page's call into that type and passes it to handle together with a
 * ResponseCallback. Handlers whose work finishes later, after an activity result or a permission
 * prompt, park the callback on an internal stack and take it back when the result arrives. The
 * bridge forwards those results only while a callback is parked. The lifecycle hooks do nothing
 * unless overridden.
 */
package com.pelvara.app.oa.hybrid.bridge;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.design.app.BaseActivity;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;

public abstract class BaseHandler<T> {

    /**
     * Request codes for activity results and permission prompts. They must stay distinct because
     * the bridge hands each result to every handler with a parked callback, so each handler has to
     * pick out its own code.
     */
    protected int RC_CAMERA = 1;
    protected int RC_CHOOSE_FILE = 1001;
    protected int RC_AUDIO = 1002;
    protected int RC_GET_LOCATION = 1003;

    protected int RC_SCHEMA = 1006;

    protected int RC_CREATE_SCRIPT = 1010;
    protected int RC_CODE_SCAN = 1011;

    protected int RC_PERMISSION_CAMERA = 2000;
    protected int RC_PERMISSION_RECORD = 2001;
    protected int RC_PERMISSION_READ_STORAGE = 2002;
    protected int RC_PERMISSION_WRITE_STORAGE = 2003;
    protected int RC_PERMISSION_LOCATION = 2004;

    protected BaseHybridFragment mFragment;
    protected BaseActivity mActivity;

    protected final String TAG;
    protected Type dataType;

    private LinkedList<ResponseCallback> mUnhandledCallback;

    public BaseHandler(BaseHybridFragment fragment) {
        mFragment = fragment;
        // The fragment's activity must be a BaseActivity or this cast throws; subclasses use it to
        // build dialogs and check permissions.
        mActivity = (BaseActivity) fragment.getActivity();

        TAG = getClass().getSimpleName();

        // Reads T from the direct superclass: AlbumHandler extends
        // BaseHandler<AlbumHandler.Params>, which gives AlbumHandler.Params. A raw subclass, or a
        // subclass of a concrete handler, has a non-parameterized superclass and is rejected here.
        Type superClass = getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) {
            throw new IllegalArgumentException("BaseHandler must have a GenericType!");
        }
        dataType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    /**
     * 保存一个待回调的 {@link ResponseCallback}
     * <p/>
     * 操作完成后用它通知给js web
     */
    public void pushCallback(ResponseCallback callback) {
        if (mUnhandledCallback == null) {
            mUnhandledCallback = new LinkedList<>();
        }
        // push adds at the head, so popCallback returns the newest callback and getOldest the
        // first one pushed; pushing A then B, pop gives B and getOldest gives A.
        mUnhandledCallback.push(callback);
    }

    /**
     * 获取一个没有被使用的 {@link ResponseCallback}
     * <p/>
     * 用于结果通知
     */
    public ResponseCallback popCallback() {
        ResponseCallback callback = null;
        // Returns null when nothing is parked, including before the first push.
        if (mUnhandledCallback != null && !mUnhandledCallback.isEmpty()) {
            callback = mUnhandledCallback.pop();
        }
        return callback;
    }

    /**
     * 获取最老的 {@link ResponseCallback}
     */
    public ResponseCallback getOldest() {
        ResponseCallback callback = null;
        if (mUnhandledCallback != null && !mUnhandledCallback.isEmpty()) {
            callback = mUnhandledCallback.removeLast();
        }
        return callback;
    }

    public boolean hasUnhandledCallback() {
        boolean has = false;
        if (mUnhandledCallback != null && !mUnhandledCallback.isEmpty()) {
            has = true;
        }
        return has;
    }

    public void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    /**
     * 处理方法
     *
     * @param webView  web view
     * @param data     js 传递到native的参数数据
     * @param callback 用于回调给js web的回调函数
     * @param action   调用的 handler 名
     */
    protected abstract void handle(WebView webView, T data, ResponseCallback callback, String action);
}
