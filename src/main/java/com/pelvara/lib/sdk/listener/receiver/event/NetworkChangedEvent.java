/*
 * Holds a connection flag and a network type code as public mutable fields.
 */
package com.pelvara.lib.sdk.listener.receiver.event;

public class NetworkChangedEvent {

    public boolean connected;
    public int type;

    public NetworkChangedEvent(boolean connected, int type) {
        this.connected = connected;
        this.type = type;
    }
}
