package com.pelvara.app.oa.upgrade.listener;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * MQTT服务器监听器
 */

public interface MqttListener {

    /**
     * 获取MQTT信息回调
     */
    public void mqtt(final ServerConfig.Mqtt mqtt);

}
