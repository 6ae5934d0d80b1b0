/*
 * Receives connectivity and airplane-mode broadcasts and passes each one to every listener added
 * through the base class. register must be called with a Context before anything arrives. For a
 * connectivity broadcast it reads the active network; a live one is mapped to a numeric type code
 * and sent to onNetworkTypeChanged, otherwise onConnectivityChange is called. For an airplane-mode
 * broadcast it reads the current system setting and passes it as a boolean.
 */
package com.pelvara.lib.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvara.lib.sdk.listener.NetworkChangeListener;
import com.pelvara.lib.sdk.log.Logger;

public class ConnectivityReceiver extends BaseReceiver<NetworkChangeListener>{

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        // All dispatch sits in one try, so an exception from one listener ends the loop and later
        // listeners get nothing for that broadcast. The exception is only printed.
        try {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without it counts as
                // connected and the decision rests on the active network info.
                boolean connected = !noConnectivity;
                boolean isFailover = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_IS_FAILOVER, false);

                // Read once per broadcast, so every listener sees the same NetworkInfo.
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();

                for (NetworkChangeListener listener : listeners) {
                    // A live network of another type, such as Ethernet, calls neither listener
                    // method.
                    if (connected && networkInfo != null && networkInfo.isConnected()) {
                        int type = networkInfo.getType();
                        int subtype = networkInfo.getSubtype();

                        // type codes passed on: 0 for wifi, 1 to 3 for mobile networks grouped by subtype
                        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX) {
                            listener.onNetworkTypeChanged(context,
                                    0, networkInfo);
                        } else if (type == ConnectivityManager.TYPE_MOBILE) {
                            // Subtypes not named below, such as UMTS or HSPA, fall to the default
                            // branch and report 2.
                            switch (subtype) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    listener.onNetworkTypeChanged(context,
                                            3, networkInfo);
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    listener.onNetworkTypeChanged(context,
                                            1, networkInfo);
                                    break;
                                default:
                                    listener.onNetworkTypeChanged(context,
                                            2, networkInfo);
                            }
                        }
                    } else if (!connected
                            || networkInfo == null
                            || !networkInfo.isConnected()
                            || isFailover) {
                        // Reached only when the live-network test above fails, so each such
                        // broadcast reports a change. A failover that still has an active network
                        // goes to the type branch instead.
                        listener.onConnectivityChange(context);
                    }
                }
            } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                for (NetworkChangeListener listener : listeners) {
                    listener.onAirplaneModeChanged(context, isAirplaneModeOn(context));
                }
            }
        } catch (Exception e){
            Logger.printStackIfErrorEnabled(e);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, so airplane mode is then reported as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void register(Context context){
        // Both actions go to this one receiver, so onReceive tells them apart by the action
        // string.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); //注册网络广播的消息
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }
}
