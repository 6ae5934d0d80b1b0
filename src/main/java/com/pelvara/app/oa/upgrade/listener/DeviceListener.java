/*
 * Callback that receives the device settings part of a server config.
 */
package com.pelvara.app.oa.upgrade.listener;

import com.pelvara.app.oa.work.model.ServerConfig;

public interface DeviceListener {

    /**
     * 处理Device
     *
     * @param device device相关信息
     */
    public void device(final ServerConfig.Device device);

}
