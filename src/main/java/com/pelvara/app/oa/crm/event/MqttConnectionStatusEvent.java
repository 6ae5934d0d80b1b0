/*
 * Carries a single MQTT connected-or-not flag, fixed by the constructor.
 */
package com.pelvara.app.oa.crm.event;

/**
 * MQTT连接
 *
 */

public class MqttConnectionStatusEvent {

    public MqttConnectionStatusEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean connected;
}
