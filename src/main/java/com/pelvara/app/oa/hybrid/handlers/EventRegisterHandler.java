/*
 * Lets the page subscribe to lifecycle and connectivity events, which are delivered as JavaScript
 * calls rather than callback responses. handle is reached under both "addEventListener" and
 * "removeEventListener". It flips two flags for "active" and "inactive", and registers or
 * unregisters a connectivity BroadcastReceiver for "networkSwitch". onResume and onStop check the
 * flags, and the receiver turns each connectivity broadcast into a type string. All three send
 * their event through dispatchEvent, which runs a script in the fragment's WebView. onDestroy
 * unregisters a receiver that is still held.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 事件注册
 *
 */
public class EventRegisterHandler extends BaseHandler<EventRegisterHandler.Params> {

    /**
     * These event names are what the page sends as eventName.
     */
    public static final String EVENT_ACTIVE = "active";
    public static final String EVENT_inactive = "inactive";
    public static final String EVENT_network = "networkSwitch";
    /**
     * Non-null only while a receiver is registered with the activity. It prevents a second
     * registration and tells the remove path what to unregister.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Set by adding "active" and cleared by removing it; onResume checks it on every resume.
     */
    private boolean isMonitorOnResume;
    private boolean isMonitorOnStop;

    public EventRegisterHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WebView webView, Params params, final ResponseCallback callback, String functionName) {
        // Neither branch answers the callback; subscribing and unsubscribing send no response.
        // Event names other than the three constants fall through both switches with no effect.
        if ("addEventListener".equals(functionName)) {
            switch (params.eventName) {
                case EVENT_ACTIVE:
                    isMonitorOnResume = true;
                    break;
                case EVENT_inactive:
                    isMonitorOnStop = true;
                    break;
                case EVENT_network:
                    // Repeated add calls keep a single receiver instead of stacking duplicates.
                    if (mNetworkReceiver == null)
                        monitorNetWork(mActivity);
                    break;
            }
        } else if ("removeEventListener".equals(functionName)) {
            switch (params.eventName) {
                case EVENT_ACTIVE:
                    isMonitorOnResume = false;
                    break;
                case EVENT_inactive:
                    isMonitorOnStop = false;
                    break;
                case EVENT_network:
                    if (mNetworkReceiver != null) {
                        // monitorNetWork registered the receiver on mActivity, so it is
                        // unregistered from the same context.
                        mActivity.unregisterReceiver(mNetworkReceiver);
                        mNetworkReceiver = null;
                    }
                    break;
            }
        }
    }

    private void monitorNetWork(final Context context) {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = "unknown";
                // Network class codes map 1 to "2g", 2 to "3g", 3 to "4g" and 5 to "wifi". Any
                // other code keeps "unknown". NetworkHandler uses the same mapping.
                switch (NetworkUtils.getNetworkClass(context)) {
                    case 1:
                        status = "2g";
                        break;
                    case 2:
                        status = "3g";
                        break;
                    case 3:
                        status = "4g";
                        break;
                    case 5:
                        status = "wifi";
                        break;
                }
                JSONObject jsonObject = new JSONObject();
                JsonUtils2.putObject(jsonObject,"type",status);
                dispatchEvent(EVENT_network,jsonObject.toString());
            }
        };
        context.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void dispatchEvent(String eventName, String params) {
        // For example, dispatchEvent("networkSwitch", "{\"type\":\"4g\"}") builds
        // javascript:qy.dispatchNativeEvent('networkSwitch', '{"type":"4g"}'). A null or empty
        // params, as the active and inactive events pass, becomes '{}'.
        String script = String.format("javascript:qy.dispatchNativeEvent('%s', '%s');", eventName, TextUtils.isEmpty(params) ? "{}" : params);
        // Runs in the fragment's current WebView, not in the one that was passed to handle.
        HybridUtils.evaluateScript(mFragment.getWebView(), script, null);
    }


    @Override
    public void onResume() {
        // Fires on every resume while the subscription lasts, not only once.
        if (isMonitorOnResume)
            dispatchEvent(EVENT_ACTIVE, null);
    }

    @Override
    public void onStop() {
        if (isMonitorOnStop)
            dispatchEvent(EVENT_inactive, null);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver if the page never removed its networkSwitch listener.
        if (mNetworkReceiver != null) mActivity.unregisterReceiver(mNetworkReceiver);
    }

    /**
     * eventName chooses one of the three EVENT_ constants in handle.
     */
    class Params {
        String eventName;
    }
}
