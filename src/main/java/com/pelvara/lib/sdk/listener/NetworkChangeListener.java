package com.pelvara.lib.sdk.listener;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * Callbacks made by ConnectivityReceiver. type is 0 for wifi or WiMAX, and 1 to 3 for mobile
 * subtypes.
 */
public interface NetworkChangeListener {

    /**
     * 网络连接发生变化
     *
     * @param context the context
     */
    void onConnectivityChange(Context context);

    /**
     * 网络类型发生改变
     *
     * @param context
     * @param type     网络类型
     * @param networkInfo
     */
    void onNetworkTypeChanged(Context context, int type, NetworkInfo networkInfo);

    /**
     * 飞行模式状态发生改变
     *
     * @param context
     * @param enabled
     */
    void onAirplaneModeChanged(Context context, boolean enabled);
}
