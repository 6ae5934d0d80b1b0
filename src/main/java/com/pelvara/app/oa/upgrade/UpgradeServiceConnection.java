/*
 * Passes a DownloadListener to UpgradeService once the bind completes, and drops its own reference
 * when the service disconnects. UpgradeManager swaps the listener through setListener before
 * rebinding.
 */
package com.pelvara.app.oa.upgrade;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvara.app.oa.upgrade.listener.DownloadListener;
import com.pelvara.lib.sdk.log.Logger;

public class UpgradeServiceConnection implements ServiceConnection {
    private DownloadListener listener;

    public UpgradeServiceConnection(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast only works when the binder is UpgradeService's in-process UpgradeBinder; any
        // other binder type throws ClassCastException.
        Logger.debug("UpgradeServiceConnection", "onServiceConnected");
        ((UpgradeService.UpgradeBinder) service).getService().setListener(listener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug("UpgradeServiceConnection", "onServiceDisconnected");
        listener = null;
    }

    void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
