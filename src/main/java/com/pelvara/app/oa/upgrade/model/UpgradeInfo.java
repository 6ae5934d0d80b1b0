/*
 * Serializable holder pairing a server version with a notification flag; each setter returns this
 * so calls chain, as in new UpgradeInfo().version(v).showNotification(true).
 */
package com.pelvara.app.oa.upgrade.model;

import com.pelvara.app.oa.work.model.ServerConfig;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

    public ServerConfig.Version version;
    public boolean showNotification;

    public UpgradeInfo version(final ServerConfig.Version version) {
        this.version = version;
        return this;
    }

    public UpgradeInfo showNotification(final boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

}
