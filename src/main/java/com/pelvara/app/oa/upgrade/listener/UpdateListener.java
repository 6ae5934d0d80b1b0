/*
 * Callback telling whether a server-provided version requires an update or not.
 */
package com.pelvara.app.oa.upgrade.listener;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * 版本相关监听器
 */

public interface UpdateListener {

    void shouldUpdate(final ServerConfig.Version versionBean);

    void noNeedUpdate();

}
